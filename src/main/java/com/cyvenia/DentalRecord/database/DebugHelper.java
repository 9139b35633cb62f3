/*
 * Holds static helpers: logging methods whose bodies are empty, so calls to them do nothing;
 * checks of the device's API level; and a check of whether the app was built debuggable.
 */
package com.cyvenia.DentalRecord.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DebugHelper {
    /*CONSTANTS*/
    public static final boolean VERBOSE_LOGGING = false;
    public static final boolean DEBUG_TRACING = false;

    public static final String TAG = "DebugHelper";

    /*CONSTRUCTOR*/
    private DebugHelper() {
    }

    /*METHODS*/
    public static void logMessage(String message) {
    }

    public static void logTagged(String tag, String message) {
    }

    /**
     * JELLY_BEAN is API 16, KITKAT 19, LOLLIPOP 21 and M 23; each check is true at that level or
     * above.
     */
    public static boolean hasJellyBean() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appinfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            // The flags are masked with the debuggable bit and compared to zero. Any exception,
            // such as a missing package, leaves the result false.
            debuggable = 0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {
        }

        return debuggable;
    }

    public static boolean hasKitKat() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
