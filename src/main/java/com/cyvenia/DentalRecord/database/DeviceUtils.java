/*
 * Reads screen traits from the current resource configuration, so each answer follows the present
 * orientation and size.
 */
package com.cyvenia.DentalRecord.database;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    /** Same test as the two-pane layout-sw600dp layouts. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        // Landscape and portrait can both be false when the configuration reports an undefined
        // orientation.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLargeScreen(Context context) {
        // Masking keeps only the size bits; large and xlarge screens both pass the test.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
