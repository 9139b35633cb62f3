/*
 * Holds compile-time constants for the app: identity strings, debug flags, the ad unit id and the
 * platform line separator. IS_TEST_MODE follows IS_DEBUG, so switching the debug flag also
 * switches test mode.
 */
package com.cyvenia.DentalRecord.base;

public class AppConfig {
    public static final String PACKAGE_NAME="com.cyvenia.DentalRecord";
    public static final String APP_NAME="Dental Record";
    public static final String VERSION = "v1.7";
    public static final String BUILD_DATE = "2018/03";
    public static final boolean IS_DEBUG = true;
    public static final boolean IS_TEST_MODE = IS_DEBUG;
    public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String STORE_NAME = "GOOGLE PLAY";
    public static final String APP_TAG = "DentalRecord";
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
