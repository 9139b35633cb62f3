/*
 * Drives the history template editor end to end. Two language templates are stored, and the app
 * language preference picks which one fills the three tabs. A save then overwrites only that
 * language's template and finishes the editor. A new patient history screen afterwards starts its
 * three fields from the saved text.
 */
package com.cyvenia.DentalRecord;

import static com.cyvenia.DentalRecord.Screens.field;
import static com.cyvenia.DentalRecord.Screens.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.model.CustomHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history template (a pro section, started directly). */
@RunWith(RobolectricTestRunner.class)
public class CustomHistoryTest {

    // the three tabs show the current language's general, lifestyle and dental template each in its own field;
    // save stores them and a patient's new medical history starts from them.
    @Test
    public void tabsShowTheLanguagesTemplateAndSaveFeedsNewHistories() {
        Application app = RuntimeEnvironment.getApplication();
        // The language es selects which stored template the editor loads, and the en template must
        // come through the save unchanged.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("conf_app_language", "es").commit();
        DatabaseHelper db = new DatabaseHelper(app);
        db.saveCustomHistory(template("en", "general en", "lifestyle en", "dental en"));
        db.saveCustomHistory(template("es", "general es", "lifestyle es", "dental es"));
        CustomHistoryActivity editor = Robolectric.buildActivity(CustomHistoryActivity.class).setup().get();
        TabHost tabs = editor.findViewById(R.id.tabhost);
        int[] labels = {R.string.field_history_general_info, R.string.field_history_lifestyle_info, R.string.field_history_dental_info};
        String[] shown = {"general es", "lifestyle es", "dental es"};
        for (int i = 0; i < 3; i++) {
            // Each tab is looked up by its label, and its content view id leads to the field it
            // shows, so the check covers which field sits under which tab, not only the text.
            TabHost.TabSpec tab = shadowOf(tabs).getSpecByTag(editor.getString(labels[i]));
            assertEquals(shown[i], field(editor, shadowOf(tab).getContentViewId()).getText().toString());
        }

        field(editor, R.id.et_general).setText("Motivo:");
        field(editor, R.id.et_lifestyle).setText("Fuma:");
        field(editor, R.id.et_dental).setText("Encías:");
        shadowOf(editor).clickMenuItem(R.id.action_bt_save);
        assertTrue(editor.isFinishing());
        CustomHistory stored = db.getCustomHistoryByLanguage("es");
        // Joining the three parts with | checks them in one assertion, e.g. Motivo:|Fuma:|Encías:.
        assertEquals("Motivo:|Fuma:|Encías:", stored.getGeneral() + "|" + stored.getLifestyle() + "|" + stored.getDental());
        assertEquals("general en", db.getCustomHistoryByLanguage("en").getGeneral());

        // A newly created patient's history screen must start from the saved es template, not the
        // original one.
        Intent intent = new Intent(app, PatientHistoryActivity.class).putExtra("patient_id", patient(db, "Ann"));
        PatientHistoryActivity history = Robolectric.buildActivity(PatientHistoryActivity.class, intent).setup().get();
        assertEquals("Motivo:", field(history, R.id.et_history_general_info).getText().toString());
        assertEquals("Fuma:", field(history, R.id.et_history_lifestyle_info).getText().toString());
        assertEquals("Encías:", field(history, R.id.et_history_dental_info).getText().toString());
    }

    /**
     * Builds an unsaved template for one language code; its three texts map to the general,
     * lifestyle and dental tabs.
     */
    private static CustomHistory template(String language, String general, String lifestyle, String dental) {
        CustomHistory template = new CustomHistory();
        template.setLangCode(language);
        template.setGeneral(general);
        template.setLifestyle(lifestyle);
        template.setDental(dental);
        return template;
    }
}
