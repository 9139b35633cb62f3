/*
 * Edits the stored history template for one language, split into general, lifestyle and dental
 * text areas shown as three tabs. The language comes from the "lang_code" extra, or from
 * DateUtils.applyLanguage when the intent has no extras. The stored record for that language is
 * loaded; if none exists, a new CustomHistory is filled with the localized template strings.
 * Saving writes the trimmed text through saveCustomHistory and closes the screen, and finish
 * always reports result code 10 with an empty intent, whether the user saved or cancelled.
 */
package com.cyvenia.DentalRecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.model.CustomHistory;

public class CustomHistoryActivity extends BaseActivity {

    private static final int RESULT_HISTORY_SAVED = 10;

    EditText generalField;
    EditText lifestyleField;
    EditText dentalField;

    TabHost tabHost;

    int historyId = 0;
    CustomHistory history = new CustomHistory();
    /**
     * Replaced in onCreate on both branches, so this default only stands until then.
     */
    String langCode = "en"; // Default

    /**
     * Localized starting text loaded in onCreate and used only when no history exists yet for the
     * language.
     */
    String generalTemplate = "";
    String lifestyleTemplate = "";
    String dentalTemplate = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.custom_history_activity;
    }

    public void saveHistory() {
        // Update values in the object to save
        history.setGeneral(generalField.getText().toString().trim());
        history.setLifestyle(lifestyleField.getText().toString().trim());
        history.setDental(dentalField.getText().toString().trim());

        // Validate data
        boolean ok = true;

        // Only an unsaved history needs general text; a record with a positive id may be saved
        // with that section empty.
        if (history.getGeneral().equals("") && history.getId() <= 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message),
                    Toast.LENGTH_SHORT).show();
            ok = false;
        }

        if (ok) {
            // Save the entry
            DatabaseHelper db = new DatabaseHelper(this);
            historyId = (int) db.saveCustomHistory(history);
            db.closeDatabase();

            // Closes the screen only after a save; on failed validation the user stays on the
            // form.
            finish();
        }
    }

    public void cancel() {
        finish();
    }

    @Override
    public void finish() {
        setResult(RESULT_HISTORY_SAVED, new Intent());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the language code to apply
        DateUtils.applyLanguage(getApplication().getApplicationContext());

        // Inflate the layout and set up the toolbar
        setContentView(getLayoutResId());
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Get fields to show
        generalField = (EditText) findViewById(R.id.et_general);
        lifestyleField = (EditText) findViewById(R.id.et_lifestyle);
        dentalField = (EditText) findViewById(R.id.et_dental);

        // Fill the templates for history sections
        generalTemplate = getResources().getString(R.string.history_template_general_info);
        lifestyleTemplate = getResources().getString(R.string.history_template_lifestyle_info);
        dentalTemplate = getResources().getString(R.string.history_template_dental_info);

        // Get the parameters
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString returns null when the key is absent, which skips the database lookup
            // below.
            langCode = extras.getString("lang_code");
        } else {
            langCode = DateUtils.applyLanguage(this);
        }

        // Load custom history objects for editing
        if (langCode != null && langCode.length() > 0) {
            DatabaseHelper db = new DatabaseHelper(this);
            history = db.getCustomHistoryByLanguage(langCode);
            // No stored record for this language, so a new one is built with the template text and
            // the language code it will be saved under.
            if (history == null) {
                // Create new object with all the fields initialized
                history = new CustomHistory();
                history.setLangCode(langCode);
                // Put the template
                history.setGeneral(generalTemplate);
                history.setLifestyle(lifestyleTemplate);
                history.setDental(dentalTemplate);
            }
            db.closeDatabase();
        }

        // Set the fields values
        generalField.setText(history.getGeneral());
        lifestyleField.setText(history.getLifestyle());
        dentalField.setText(history.getDental());

        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();

        // Each tab uses its localized label as both tag and indicator, and shows the matching
        // EditText by id as its content.
        TabHost.TabSpec generalSpec = tabHost.newTabSpec(getResources().getString(R.string.field_history_general_info));
        generalSpec.setContent(R.id.et_general);
        generalSpec.setIndicator(getResources().getString(R.string.field_history_general_info));
        tabHost.addTab(generalSpec);

        TabHost.TabSpec lifestyleSpec = tabHost.newTabSpec(getResources().getString(R.string.field_history_lifestyle_info));
        lifestyleSpec.setContent(R.id.et_lifestyle);
        lifestyleSpec.setIndicator(getResources().getString(R.string.field_history_lifestyle_info));
        tabHost.addTab(lifestyleSpec);

        TabHost.TabSpec dentalSpec = tabHost.newTabSpec(getResources().getString(R.string.field_history_dental_info));
        dentalSpec.setContent(R.id.et_dental);
        dentalSpec.setIndicator(getResources().getString(R.string.field_history_dental_info));
        tabHost.addTab(dentalSpec);

        // Styles each tab's title by looking up the android.R.id.title view inside its indicator.
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            TextView tv = ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title));
            tv.setTextSize(12);
            tv.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        // Puts the caret at the start so the top of a long template is visible first.
        generalField.setSelection(0, 0);
        lifestyleField.setSelection(0, 0);
        dentalField.setSelection(0, 0);

        actionBar.setSubtitle(getResources().getString(R.string.common_bt_edit_template) + " :: "
                + DateUtils.getLanguageName(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_generic_cancel_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean result = false;
        int id = item.getItemId();

        // Cancel or Save buttons
        switch (id) {
            case R.id.action_bt_cancel:
                cancel();
                result = true;
                break;
            case R.id.action_bt_save:
                saveHistory();
                result = true;
                break;
            default:
                // Nothing to do
                break;
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the keyboard closed whenever the screen becomes visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
