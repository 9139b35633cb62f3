/*
 * Decides whether the app counts as licensed by comparing a long stored in private
 * SharedPreferences with a value derived at run time. That value comes from encrypting a token
 * with DesCipher, taking its CRC32 and scrambling the result with mixLong. activate stores the
 * value only when given the right seed and when the package manager reports an installer, and
 * isLicensed checks both conditions again. resetLicense writes 0, which isLicensed always rejects.
 * getInstance hands out one shared instance.
 */
package com.cyvenia.DentalRecord.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvenia.DentalRecord.database.DebugHelper;
import com.cyvenia.DentalRecord.database.DesCipher;

import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class LicenseManager {

    // Constants
    // Sum of the check values
    public static final int SEED_VALUE = 39;

    private long mixLong(long a) {
        long[] l = { 2, 3, 5, 7, 11, 13, 17 };
        // Combines remainders of a by the first seven primes with fixed offsets; the result
        // depends only on a, so the same input always gives the same mixed value.
        long total1 = (a % l[0]) + 31 + a % l[1] - 157 + a % l[2] * 173 + a + a % l[3];
        long total2 = a % l[4] + 31 - 157 + a % l[5] - ((a % 3) == 0 ? -1 : 1) * (157 - 173 * a);
        return Math.abs(31 * ((a % 2) == 0 ? 1 : -1) * (a % l[6]) + total1 + total2);
    }

    private long crc32Of(String a) {
        // getBytes uses the platform default charset, and CRC32 yields a value from 0 to 2^32-1 in
        // the low bits of the long.
        byte[] bytes = a.getBytes();
        Checksum cs = new CRC32();
        cs.update(bytes, 0, bytes.length);
        return cs.getValue();
    }

    // Singleton instance
    private static LicenseManager instance = null;

    private LicenseManager() {
    }

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    // Key Components
    public static String[] getKeyParts() {
        return new String[] { "KEY_PART_PLACEHOLDER_00",
                "KEY_PART_PLACEHOLDER_01", "KEY_PART_PLACEHOLDER_02",
                "KEY_PART_PLACEHOLDER_03",
                "KEY_PART_PLACEHOLDER_04",
                "KEY_PART_PLACEHOLDER_05",
                "KEY_PART_PLACEHOLDER_06",
                "KEY_PART_PLACEHOLDER_07",
                "KEY_PART_PLACEHOLDER_08",
                "KEY_PART_PLACEHOLDER_09",
                "KEY_PART_PLACEHOLDER_10",
                "KEY_PART_PLACEHOLDER_11",
                "KEY_PART_PLACEHOLDER_12",
                "KEY_PART_PLACEHOLDER_13",
                "KEY_PART_PLACEHOLDER_14",
                "KEY_PART_PLACEHOLDER_15"
        };
    }

    public static int[] getCheckValues() {
        return new int[] { 0, 4, 8, 12, 15 };
    }

    // Returns the value that is needed for the correct key
    private long computeExpectedKey() {
        // Recomputed on every call rather than cached; activate stores this value, and isLicensed
        // compares the stored value against a freshly computed one.
        long expected_value = crc32Of(new DesCipher().encrypt(BillingActivity.Skus.TOKEN_KEYS[1], KeyProvider.getKey()));
        expected_value = mixLong(expected_value);
        return expected_value;
    }

    // Statuses
    private boolean isSideLoaded2(Context ctx) {
        boolean response = false;
        try {
            Context context = ctx;
            String ourInstaller = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // A null or blank installer name counts as sideloaded; if the lookup throws, the error
            // is logged and false is returned.
            response = (ourInstaller == null || ourInstaller.trim().equals(""));
        }
        catch (Exception reason){
            DebugHelper.logMessage("Error: isSideLoaded()");
        }
        return response;
    }

    private boolean isInstalledFromStore(Context ctx) {
        return !isSideLoaded2(ctx);
    }

    private SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName()+".prefs", Context.MODE_PRIVATE);
    }

    private long getStoredKey(Context ctx) {
        return getPrefs(ctx).getLong("conf_app", 0);
    }

    public void logSideLoadStatus(Context ctx) {
        DebugHelper.logMessage("Debug / SideLoaded? : "+(isSideLoaded2(ctx) ? "YES" : "NO"));
    }

    public void activate(Context ctx, int seed) {
        int[] seed_values = getCheckValues();
        int seed_value = 0;
        // The check values sum to 0+4+8+12+15 = 39, matching SEED_VALUE, so activate writes the
        // key only for seed 39.
        for (int i : seed_values) {
            seed_value += i;
        }

        if (seed == seed_value && seed > 0 && isInstalledFromStore(ctx)) {
            final SharedPreferences.Editor prefs = getPrefs(ctx).edit();
            prefs.putLong("conf_app", computeExpectedKey());
            prefs.apply();
        }
    }

    public void resetLicense(Context ctx) {
        final SharedPreferences.Editor prefs = getPrefs(ctx).edit();
        prefs.putLong("conf_app", 0);
        prefs.apply();
        DebugHelper.logMessage("Info: Reset Lic");
    }

    public boolean isLicensed(Context ctx) {
        long stored_key = getStoredKey(ctx);
        // The stored_key > 0 test means both the preference default and the 0 written by
        // resetLicense fail, even if the expected key were 0.
        return isInstalledFromStore(ctx) && computeExpectedKey() == stored_key && stored_key > 0;
    }
}
