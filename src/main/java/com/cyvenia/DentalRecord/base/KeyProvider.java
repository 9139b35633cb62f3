package com.cyvenia.DentalRecord.base;

/** The fixed password LicenseManager computes its key with; it unlocks nothing by itself. */
public class KeyProvider {
    private static final String KEY = "DentalRecordKey";

    public static String getKey() {
        return KEY;
    }
}
