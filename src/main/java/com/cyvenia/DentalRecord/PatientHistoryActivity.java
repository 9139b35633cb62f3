/*
 * Edits one patient's medical history in a tabbed form: a main tab with number, exam date, height
 * and weight, plus three free-text tabs. onCreate first loads the template texts for the current
 * language, then the history of the patient passed as "patient_id", or a new history tied to that
 * patient. Empty text sections are filled with their templates for editing. saveHistory reverses
 * this, storing as empty any section still equal to its template, then saves and closes the
 * screen. finish always returns the patient id to the caller.
 */
package com.cyvenia.DentalRecord;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.model.CustomHistory;
import com.cyvenia.DentalRecord.model.MedicalHistory;
import com.cyvenia.DentalRecord.model.Patient;

import java.util.Calendar;
import java.util.Date;

public class PatientHistoryActivity extends BaseActivity {
    /**
     * Has the same value as PatientFormActivity's request code, so the result code set in finish
     * passes that screen's check.
     */
    private static final int REQUEST_CODE_HISTORY = 10;

    EditText numberField;
    EditText dateField;
    EditText heightField;
    EditText weightField;
    EditText generalInfoField;
    EditText lifestyleInfoField;
    EditText dentalInfoField;
    ImageButton datePickerButton;
    // VARIABLES
    int savedId = 0;
    int patientId = 0;
    Patient patient = new Patient();
    MedicalHistory history = new MedicalHistory();
    /**
     * The three template texts start empty and stay empty when no custom history is found. They
     * are used both to prefill empty sections and to spot sections left untouched.
     */
    String defaultGeneralInfo = "";
    String defaultLifestyleInfo = "";
    String defaultDentalInfo = "";
    TabHost tabHost;

    /**
     * Method invoked on click to set the date picker value in the field
     *
     * @param datePicker
     * @param field
     */
    private void applyPickedDate(DatePicker datePicker, EditText field) {
        field.setText(DateUtils.formatDatePicker(datePicker, DateUtils.getDateFormat(this)));
        // The text shows the user's format, and the tag keeps the fixed format FORMAT_YMD that
        // saveHistory stores.
        field.setTag(DateUtils.formatDatePicker(datePicker, DateUtils.DateFormats.FORMAT_YMD));
    }

    /**
     * Method invoked on clock to set the date of picker button
     *
     * @param field
     */
    private void showDatePicker(EditText field) {
        String fieldValue = field.getTag().toString();
        //assigning date to default picker if don't exists a date
        if (fieldValue.equals("")) {
            fieldValue = DateUtils.getCurrentDate();
        }
        //getting date to datepicker dialog
        Date dateFromString = DateUtils.parseDate(fieldValue);
        //calendar
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFromString);
        //some default values to open dialog calendar
        int initYear = calendar.get(Calendar.YEAR);
        int initMonth = calendar.get(Calendar.MONTH);
        int initDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, initYear, initMonth, initDay);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.setButton(datePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.common_bt_accept),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        applyPickedDate(datePickerDialog.getDatePicker(), field);
                    }
                });
        datePickerDialog.setButton(datePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.common_bt_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        datePickerDialog.show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.patient_history_activity;
    }

    /**
     * Method to fill and store the patient history data
     */
    public void saveHistory() {
        //fill all values
        history.setHistoryNumber(numberField.getText().toString());
        // Stores the tag in the fixed FORMAT_YMD form, not the displayed text.
        history.setDateLastExam(dateField.getTag().toString());
        // An empty or non-numeric height or weight blocks the save below.
        boolean measuresValid = true;
        try {
            // If height fails to parse, weight is not read either and keeps its earlier value.
            history.setHeight(Double.parseDouble(heightField.getText().toString()));
            history.setWeight(Double.parseDouble(weightField.getText().toString()));
        } catch (NumberFormatException ex) {
            measuresValid = false;
        }
        history.setGeneralInfo(generalInfoField.getText().toString().trim());
        history.setLifestyleInfo(lifestyleInfoField.getText().toString().trim());
        history.setDentalInfo(dentalInfoField.getText().toString().trim());
        //clearing info fields that still hold their default text
        if (history.getGeneralInfo().trim().equals(defaultGeneralInfo)) {
            history.setGeneralInfo("");
        }
        if (history.getLifestyleInfo().trim().equals(defaultLifestyleInfo)) {
            history.setLifestyleInfo("");
        }
        if (history.getDentalInfo().trim().equals(defaultDentalInfo)) {
            history.setDentalInfo("");
        }
        //validate
        boolean validate = measuresValid;
        // Besides the measures, fails only when the number is empty and no patient is attached. A
        // history tied to a patient saves even without a number.
        if (history.getHistoryNumber().equals("") && history.getPatientId() <= 0) {
            // A failed parse of height or weight already cleared validate above, so this check
            // only adds the number rule.
            validate = false;
        }
        if (!validate) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message), Toast.LENGTH_SHORT).show();
        } else {
            DatabaseHelper db = new DatabaseHelper(this);
            // On success the screen closes at once and sends back patient_id through finish.
            savedId = (int) db.saveMedicalHistory(history);
            db.closeDatabase();
            finish();
        }
    }

    /**
     * Method to cancel and close the current form
     */
    public void cancel() {
        finish();
    }

    /**
     * Method to finalize the current activity with the patient & result data
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        // Returns the patient id received at launch, or 0 when none was passed.
        intent.putExtra("patient_id", patientId);
        setResult(REQUEST_CODE_HISTORY, intent);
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
        //selecting language for form
        String language = DateUtils.applyLanguage(getApplication().getApplicationContext());
        //initializing
        setContentView(getLayoutResId());
        // Sets up the toolbar that the next line configures.
        setupDefaultToolbar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        //geting main activity values
        numberField = (EditText) findViewById(R.id.et_history_number);
        dateField = (EditText) findViewById(R.id.et_history_date);
        heightField = (EditText) findViewById(R.id.et_history_height);
        weightField = (EditText) findViewById(R.id.et_history_weight);
        generalInfoField = (EditText) findViewById(R.id.et_history_general_info);
        lifestyleInfoField = (EditText) findViewById(R.id.et_history_lifestyle_info);
        dentalInfoField = (EditText) findViewById(R.id.et_history_dental_info);
        datePickerButton = (ImageButton) findViewById(R.id.btn_datepicker);
        //assigning event: on click
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateField);
            }
        });
        //getting custom history
        DatabaseHelper db = new DatabaseHelper(this);
        // The templates are looked up by the language that applyLanguage returned.
        CustomHistory custom = db.getOrCreateCustomHistory(language);
        db.closeDatabase();
        // With no custom history the templates stay empty, so empty sections stay empty and
        // nothing is cleared on save.
        if (custom != null) {
            defaultGeneralInfo = custom.getGeneral();
            defaultLifestyleInfo = custom.getLifestyle();
            defaultDentalInfo = custom.getDental();
        }
        //getting patient data
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is missing, and the load below is skipped then.
            patientId = bundle.getInt("patient_id");
            if (patientId > 0) {
                db = new DatabaseHelper(this);
                // When the patient has no stored history, a new one is linked to the patient. This
                // lets saveHistory accept it even with an empty number.
                history = db.getMedicalHistoryByPatient(patientId);
                patient = db.getPatient(patientId);
                if (history == null) {
                    history = new MedicalHistory();
                    history.setPatientId(patientId);
                }
                db.closeDatabase();
            }
        }
        //filling form with loaded data
        numberField.setText(history.getHistoryNumber());
        String mainDate = DateUtils.formatDateString(history.getDateLastExam(), DateUtils.getDateFormat(this));
        dateField.setText(mainDate);
        // The tag keeps the stored date that showDatePicker parses and saveHistory stores.
        dateField.setTag(history.getDateLastExam());
        heightField.setText(String.valueOf(history.getHeight()));
        weightField.setText(String.valueOf(history.getWeight()));
        // Only sections that are empty after trimming get the template, so text the user saved
        // earlier is shown as it was.
        if (history.getGeneralInfo().trim().equals("")) history.setGeneralInfo(defaultGeneralInfo);
        if (history.getLifestyleInfo().trim().equals("")) history.setLifestyleInfo(defaultLifestyleInfo);
        if (history.getDentalInfo().trim().equals("")) history.setDentalInfo(defaultDentalInfo);
        generalInfoField.setText(history.getGeneralInfo());
        lifestyleInfoField.setText(history.getLifestyleInfo());
        dentalInfoField.setText(history.getDentalInfo());
        //editor
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // setup() must run before addTab when the TabHost is taken from the layout by id.
        tabHost.setup();
        //tab 1
        TabHost.TabSpec spec;
        spec = tabHost.newTabSpec(getResources().getString(R.string.field_history_tab1));
        spec.setContent(R.id.contenttab1);
        spec.setIndicator(getResources().getString(R.string.field_history_tab1));
        tabHost.addTab(spec);
        //tab2
        spec = tabHost.newTabSpec(getResources().getString(R.string.field_history_general_info));
        // The three text tabs use the edit fields themselves as tab content. The first tab uses a
        // container that holds the main fields.
        spec.setContent(R.id.et_history_general_info);
        spec.setIndicator(getResources().getString(R.string.field_history_general_info));
        tabHost.addTab(spec);
        //tab3
        spec = tabHost.newTabSpec(getResources().getString(R.string.field_history_lifestyle_info));
        spec.setContent(R.id.et_history_lifestyle_info);
        spec.setIndicator(getResources().getString(R.string.field_history_lifestyle_info));
        tabHost.addTab(spec);
        //tab4
        spec = tabHost.newTabSpec(getResources().getString(R.string.field_history_dental_info));
        spec.setContent(R.id.et_history_dental_info);
        spec.setIndicator(getResources().getString(R.string.field_history_dental_info));
        tabHost.addTab(spec);
        //change style to tab cells buttons
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(12);
            tv.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        //align top all tabs
        generalInfoField.setSelection(0, 0);
        lifestyleInfoField.setSelection(0, 0);
        dentalInfoField.setSelection(0, 0);
        //assigning subtitle at detail form with name
        actionBar.setSubtitle(patient.getName() + " :: " + getResources().getString(R.string.common_bt_edit));
    }

    /**
     * The cancel and save items of this menu are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_generic_cancel_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //init super
        super.onOptionsItemSelected(item);
        //init
        switch (item.getItemId()) {
            case R.id.action_bt_cancel:
                cancel();
                return true;
            // Saving closes the screen only when validation passes; otherwise a message is shown
            // and the form stays open.
            case R.id.action_bt_save:
                saveHistory();
                return true;
        }
        // Any other item returns false after the base class has seen it.
        return false;
    }

    /**
     * Event on start form to avoid keyboard
     */
    @Override
    public void onStart() {
        super.onStart();
        setAdjustResizeInput();
    }
}
