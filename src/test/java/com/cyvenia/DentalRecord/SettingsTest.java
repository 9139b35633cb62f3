/*
 * Robolectric tests that drive the settings screen the way a user would and then check what the
 * rest of the app reads back. Each test opens the activity either from the menu's toolbar item or
 * directly. It then picks entries in preference dialogs and compares the shown summaries with the
 * values returned by the date, currency and notation helpers. The private helpers build on each
 * other: open starts the activity, list finds the preference fragment in the container, tapRow
 * clicks a row and returns the dialog it opened, and choose clicks an entry in that dialog. Other
 * tests cover the rate, share and About buttons, the web fallback for rating, the two-pane tablet
 * layout and the language switch, which restarts the activity.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.idle;
import static com.cyvenia.DentalRecord.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.cyvenia.DentalRecord.database.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: preferences, language, rate, share and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsActivity open(Intent intent) {
        // The intent may be null, as several tests pass when the screen is opened directly rather
        // than from the menu.
        return start(SettingsActivity.class, intent);
    }

    private static SettingsListFragment list(SettingsActivity settings) {
        // The cast holds only while the list is the fragment in R.id.container; after About
        // replaces it, this would throw, so call it only while the list is shown.
        return (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static AlertDialog tapRow(SettingsActivity settings, int row) {
        ListView rows = list(settings).getListView();
        // performItemClick needs a row view, so the adapter builds one, and the row index serves
        // as both position and id. idle then runs queued main-looper work, so the preference
        // dialog exists before the latest dialog is read.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(SettingsActivity settings, int row, int entry) {
        // A click on an entry of a list preference's dialog stores that entry's value; idle lets
        // the dialog close and the summary update before anything is asserted.
        tapRow(settings, row).getListView().performItemClick(null, entry, entry);
        idle();
    }

    private static CharSequence summary(SettingsActivity settings, String key) {
        return list(settings).findPreference(key).getSummary();
    }

    @Test
    public void toolbarSettingsOpensPreferencesWhoseChangesTheAppReads() {
        // setup runs create, start and resume, so the options menu exists before its item is
        // clicked.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(menu).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = open(intent);
        // Row 0 is the language and rows 1 to 4 are date format, hour format, currency and
        // notation, as the indices used below and in the language test show.
        assertEquals(5, list(settings).getListView().getCount());
        assertEquals("MM-dd-yyyy (month-day-year)", summary(settings, "conf_app_date_format").toString());

        // Entry 1 of each list picks dd-MM-yyyy, the 24-hour format and FDI notation, which the
        // summaries below confirm.
        choose(settings, 1, 1);
        choose(settings, 2, 1);
        choose(settings, 4, 1);
        AlertDialog currency = tapRow(settings, 3);
        ((EditTextPreference) list(settings).findPreference("conf_app_currency")).getEditText().setText("EUR");
        // Text set in the preference's edit field is stored only when the positive button is
        // clicked; without that click the summary would keep its old value.
        currency.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("dd-MM-yyyy", summary(settings, "conf_app_date_format").toString());
        assertEquals("HH:mm (24h)", summary(settings, "conf_app_hour_format").toString());
        assertEquals("EUR", summary(settings, "conf_app_currency").toString());
        assertEquals("FDI", summary(settings, "conf_app_notation").toString());
        // Worked example: the stored value "2024-03-05 14:30:00" formatted with dd-MM-yyyy and
        // HH:mm gives "05-03-2024 14:30". This proves the helper reads the saved choices rather
        // than the defaults.
        assertEquals("05-03-2024 14:30", DateUtils.formatDateTime(settings, "2024-03-05 14:30:00"));
        assertEquals("EUR", DateUtils.getCurrency(settings));
        // The FDI entry, at index 1, reads back as the integer 1.
        assertEquals(1, DateUtils.getNotation(settings));
    }

    @Test
    public void rateShareAndAboutButtons() {
        SettingsActivity settings = open(null);
        settings.findViewById(R.id.btn_rate).performClick();
        // getNextStartedActivity pops the recorded intent, so each button's intent is read right
        // after its own click.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cyvenia.DentalRecord", store.getDataString());

        settings.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, and the inner ACTION_SEND intent travels in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.action_share_msg), send.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.btn_about).performClick();
        // The fragment swap is committed on the main looper, so idle runs before the container is
        // looked up.
        idle();
        Fragment about = settings.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(about instanceof AboutFragment);
        assertEquals("Thank you for using Dental Record!", ((TextView) settings.findViewById(R.id.tv_app_thanks)).getText().toString());
        // Back returns the list to the container, which shows that the About transaction was put
        // on the back stack.
        settings.onBackPressed();
        idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsListFragment);
    }

    @Test
    public void rateToastsWhenNothingOpensTheStoreOrTheWebPageElseFallsBackToTheWeb() {
        // With checkActivities on, starting an intent that nothing resolves throws. The first
        // click therefore has no handler for either link and must show the failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SettingsActivity settings = open(null);
        settings.findViewById(R.id.btn_rate).performClick();
        assertEquals(settings.getString(R.string.msg_rate_fail), ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.cyvenia.DentalRecord"));
        // Only the web address gets a resolver; the market link still fails, so the second click
        // falls back to the web intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        settings.findViewById(R.id.btn_rate).performClick();
        assertEquals(web.getDataString(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void landscapeTabletShowsAboutBesideTheListWithoutTheAboutButton() {
        // The qualifiers select a large landscape layout with a detail_container. There, About is
        // shown beside the list from the start, and its button is hidden.
        SettingsActivity settings = open(null);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof AboutFragment);
        assertTrue(list(settings) != null);
        assertEquals(View.GONE, settings.findViewById(R.id.btn_about).getVisibility());
    }

    @Test
    public void spanishRestartsSettingsAndTranslatesTheAppAndEnglishBringsItBack() {
        SettingsActivity settings = open(null);
        // Choosing entry 1 on row 0 (Spanish) finishes this activity and starts a fresh
        // SettingsActivity, so the new locale's resources load.
        choose(settings, 0, 1);
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        SettingsActivity spanish = open(restart);
        assertEquals("Español", summary(spanish, "conf_app_language").toString());
        assertEquals("Formato de fecha", list(spanish).findPreference("conf_app_date_format").getTitle().toString());
        // A newly built MenuActivity also reads the stored language, so its first grid item is in
        // Spanish.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("Clínicas", ((GridView) menu.findViewById(R.id.gv_options)).getAdapter().getItem(0));

        // Entry 0 switches back to English, which again works through a restart intent.
        choose(spanish, 0, 0);
        SettingsActivity english = open(shadowOf(spanish).getNextStartedActivity());
        assertEquals("Date format", list(english).findPreference("conf_app_date_format").getTitle().toString());
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("Clinics", ((GridView) menu.findViewById(R.id.gv_options)).getAdapter().getItem(0));
    }
}
