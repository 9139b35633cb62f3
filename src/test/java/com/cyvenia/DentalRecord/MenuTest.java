/*
 * Tests the main menu grid and its licence gate. Grid positions 0 to 6 open sections; 7 and 8 stay
 * locked, with a toast, dimmed tiles and a LITE label, unless the licence check passes. A licence
 * needs both the store installer package and a pro purchase with the matching second value, set up
 * before the menu opens. A licensed state also hides the ad banner on other screens. The rate
 * prompt is driven by seeding the apprater preferences before each menu start.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.idle;
import static com.cyvenia.DentalRecord.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.cyvenia.DentalRecord.base.LicenseManager;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main menu: sections, pro lock, pro upgrade through the billing stand-in, ad banner, rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Purchases built with PRO_SKU plus ".token" as their second value unlock the pro sections;
     * "forged" does not.
     */
    private static final String PRO_SKU = "com.cyvenia.dental_record.pro_upgrade";
    /**
     * One day in milliseconds, 86,400,000, used to backdate the first launch.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    private void storeInstall() {
        // Makes the package manager report the store package as installer, one of the two
        // conditions for a licence.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    private MenuActivity openMenu() {
        return start(MenuActivity.class, null);
    }

    /**
     * Clicks a tile by position and returns the class name of the activity it started, or null
     * when nothing started, as with a locked tile.
     */
    private static String tap(MenuActivity menu, int position) {
        GridView grid = (GridView) menu.findViewById(R.id.gv_options);
        grid.performItemClick(grid.getChildAt(position), position, position);
        android.content.Intent next = shadowOf(menu).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String version(MenuActivity menu) {
        return ((TextView) menu.findViewById(R.id.tv_version)).getText().toString();
    }

    private void assertProLocked(MenuActivity menu) {
        // Positions 7 and 8 are the history template and statistics tiles. Toasts are reset before
        // each tap so the check sees that tile's own toast.
        for (int position : new int[] {7, 8}) {
            ShadowToast.reset();
            assertNull(tap(menu, position));
            assertEquals(app.getString(R.string.available_option_only_in_pro), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("LITE", version(menu));
    }

    @Test
    public void gridOpensTheSevenSectionsAndLocksHistoryTemplateAndStatistics() {
        MenuActivity menu = openMenu();
        Class<?>[] sections = {ClinicActivity.class, SpecialistActivity.class, PatientActivity.class,
                AppointmentActivity.class, SpecialtyActivity.class, TaskActivity.class, BackupActivity.class};
        for (int position = 0; position < sections.length; position++) {
            assertEquals(sections[position].getName(), tap(menu, position));
        }
        assertProLocked(menu);
        GridView grid = (GridView) menu.findViewById(R.id.gv_options);
        // Open tiles draw at full alpha, locked ones at 0.7.
        assertEquals(1f, grid.getChildAt(6).getAlpha(), 0f);
        assertEquals(0.7f, grid.getChildAt(7).getAlpha(), 0f);
        assertEquals(0.7f, grid.getChildAt(8).getAlpha(), 0f);
    }

    @Test
    public void proUpgradeThroughTheStandInEndsUnpaidAndKeepsTheLock() {
        storeInstall();
        MenuActivity menu = openMenu();
        // With a store install but no recorded purchase, the upgrade flow ends with no toast and
        // no licence.
        shadowOf(menu).clickMenuItem(R.id.action_pro_upgrade);
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(LicenseManager.getInstance().isLicensed(menu));
        assertProLocked(menu);
    }

    @Test
    public void verifiedProPurchaseOnAStoreInstallUnlocksTheProSections() {
        storeInstall();
        // The purchase is recorded before the menu opens, so the menu already shows PRO once it
        // starts.
        IabHelper.addTestPurchase(new Purchase(PRO_SKU, PRO_SKU + ".token"));
        MenuActivity menu = openMenu();
        assertEquals("PRO", version(menu));
        assertEquals(CustomHistoryActivity.class.getName(), tap(menu, 7));
        assertEquals(StatisticActivity.class.getName(), tap(menu, 8));
        assertEquals(1f, ((GridView) menu.findViewById(R.id.gv_options)).getChildAt(8).getAlpha(), 0f);
    }

    @Test
    public void licenceNeedsBothAStoreInstallAndTheRightPayload() {
        // First a correct purchase without the store installer, then the store installer with a
        // forged second value; both menus stay locked.
        IabHelper.addTestPurchase(new Purchase(PRO_SKU, PRO_SKU + ".token"));
        assertProLocked(openMenu());
        storeInstall();
        IabHelper.addTestPurchase(new Purchase(PRO_SKU, "forged"));
        assertProLocked(openMenu());
    }

    @Test
    public void adBannerShowsWhileLiteAndIsGoneWhenLicensed() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PatientActivity.class, AppointmentActivity.class)) {
            Activity lite = Robolectric.buildActivity(screen).setup().get();
            // Without a licence each screen shows its ads container holding an AdView.
            assertEquals(View.VISIBLE, lite.findViewById(R.id.LinearLayoutAds).getVisibility());
            assertTrue(lite.findViewById(R.id.ad) instanceof AdView);
        }
        storeInstall();
        IabHelper.addTestPurchase(new Purchase(PRO_SKU, PRO_SKU + ".token"));
        // Opening the menu once with a valid purchase is enough for screens built afterwards to
        // hide the ads container.
        openMenu();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PatientActivity.class, AppointmentActivity.class)) {
            Activity pro = Robolectric.buildActivity(screen).setup().get();
            assertEquals(View.GONE, pro.findViewById(R.id.LinearLayoutAds).getVisibility());
        }
    }

    private SharedPreferences rater(long launches, long daysAgo) {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        // Backdates the first launch by whole days, e.g. rater(14, 8) stores 14 launches and a
        // date 8 days ago.
        rater.edit().putLong("launch_count", launches).putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).apply();
        return rater;
    }

    @Test
    public void ratePromptComesAfterFifteenLaunchesAndSevenDaysAndLaterStartsOver() {
        // Each menu start adds one launch: 13 stored gives 14 launches over 8 days, and 14 gives
        // 15 over 6 days, so neither shows a dialog.
        rater(13, 8);
        openMenu();
        rater(14, 6);
        openMenu();
        assertNull(ShadowDialog.getLatestDialog());
        SharedPreferences prefs = rater(14, 8);
        // 14 stored plus this start makes 15 launches over 8 days, which meets both limits and
        // shows the prompt.
        openMenu();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button resets the counters: launch_count to 1 and date_firstlaunch to 0.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, prefs.getLong("launch_count", -1));
        assertEquals(0, prefs.getLong("date_firstlaunch", -1));
        openMenu();
        // The next start counts to 2 and shows no new dialog; the latest one is still the
        // dismissed one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(2, prefs.getLong("launch_count", -1));
    }

    @Test
    public void neverStopsTheRatePromptForGood() {
        SharedPreferences prefs = rater(14, 8);
        openMenu();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button sets dontshowagain, after which even 30 launches over 30 days bring
        // no new dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        rater(30, 30);
        openMenu();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
