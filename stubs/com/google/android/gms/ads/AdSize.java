// Stand-in for the Google Mobile Ads AdSize: only the SMART_BANNER constant the ads screen holds (its value is never used).
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
