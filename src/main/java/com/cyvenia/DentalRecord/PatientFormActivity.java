/*
 * Shows one patient's record in an editable form, stores it, and opens the history, diagram and
 * image screens for that patient. onCreate takes the patient id from the launch extras, or from
 * this activity's shared preferences when there are no extras. If the id is positive it loads the
 * patient through DatabaseHelper, then copies every value into the views. The patientId field is
 * the shared state: savePatient replaces it with the id the database returns, onPause writes it to
 * preferences, onResume reads it back, and finish returns it to the caller under "id". The
 * birthday field keeps two copies of the date, the display text and a stored-format tag, and both
 * must stay in step.
 */
package com.cyvenia.DentalRecord;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.base.LicenseManager;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.model.Patient;

import java.util.Calendar;
import java.util.Date;

public class PatientFormActivity extends BaseActivity {
    /**
     * Serves as the request code when this form starts a child screen and as the result code in
     * finish. onActivityResult requires both values to equal it.
     */
    private static final int REQUEST_CODE_PATIENT = 10;

    EditText pidField;
    EditText ssnField;
    EditText nameField;
    EditText birthdayField;
    EditText ageField;
    Spinner genderSpinner;
    Spinner maritalStatusSpinner;
    EditText addressField;
    EditText emailField;
    EditText cellphoneField;
    EditText homePhoneField;
    EditText workPhoneField;
    EditText emergencyContactField;
    EditText emergencyPhoneField;
    EditText notesField;
    EditText chargeField;
    EditText creditField;
    EditText balanceField;
    ImageButton datePickerButton;
    // PATIENT HISTORY
    ImageButton imagesButton;
    ImageButton historyButton;
    ImageButton diagramButton;
    // VARIABLES
    int patientId = 0;
    /**
     * Starts as an empty Patient so the form has an object to read and fill when no record is
     * loaded. onCreate and savePatient replace it with the stored record.
     */
    Patient patient = new Patient();

    /**
     * Method invoked on click to set the date picker value in the field
     *
     * @param datePicker
     * @param field
     */
    private void applyPickedDate(DatePicker datePicker, EditText field) {
        // The text shows the date in the user's format. The tag keeps the same date in the fixed
        // format FORMAT_YMD, which savePatient stores and showDatePicker parses back.
        field.setText(DateUtils.formatDatePicker(datePicker, DateUtils.getDateFormat(this)));
        field.setTag(DateUtils.formatDatePicker(datePicker, DateUtils.DateFormats.FORMAT_YMD));
        try {
            // Reads the tag set on the line above, so the age is computed from the fixed-format
            // date rather than from the user-format text.
            String birthday = field.getTag().toString();
            int age = DateUtils.getAgeFromDate(birthday);
            // Clamps any negative result to zero so the age field never shows a negative number.
            if (age < 0) age = 0;
            ageField.setText(String.valueOf(age));
        } catch (Exception pe) {
            // Any failure in the age calculation only shows this message. The age field keeps its
            // previous value, while the birthday text and tag already hold the new date.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_invalid_age_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method invoked on clock to set the date of picker button
     *
     * @param field
     */
    private void showDatePicker(EditText field) {
        // Parses the tag rather than the visible text, because the text follows the user's chosen
        // date format.
        String fieldValue = field.getTag().toString();
        //assigning date to default picker if don't exists a date
        if (fieldValue.equals("")) {
            // An empty tag means no birthday is stored yet, so the dialog opens on today's date.
            fieldValue = DateUtils.getCurrentDate();
        }
        //getting date to datepicker dialog
        Date dateFromString = DateUtils.parseDate(fieldValue);
        //calendar
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFromString);
        //some default values to open dialog calendar
        int initYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so no
        // adjustment is needed.
        int initMonth = calendar.get(Calendar.MONTH);
        int initDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Passes no date-set listener, so the picked date reaches the field only through the
        // accept button below. Cancelling or touching outside the dialog leaves the field
        // unchanged.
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

    /**
     * Method to check and update the buttons availability
     */
    private void updateButtonVisibility() {
        // The three child-screen buttons appear only after the patient has a database id, because
        // each of those screens is opened with that id. They are hidden for a new, unsaved
        // patient.
        int buttonVisibility = (patient.getId() > 0) ? View.VISIBLE : View.GONE;
        imagesButton.setVisibility(buttonVisibility);
        historyButton.setVisibility(buttonVisibility);
        diagramButton.setVisibility(buttonVisibility);

        // Without a license the images button stays visible but is dimmed; openImages then refuses
        // it with a message.
        if (!LicenseManager.getInstance().isLicensed(this)) {
            imagesButton.setAlpha(0.7f);
        }
    }

    /**
     * Method to open activity to see all patient history information
     */
    private void openHistory() {
        Intent intent = new Intent(getApplicationContext(), PatientHistoryActivity.class);
        // Sends the patientId field. After a load or a successful save it equals patient.getId().
        intent.putExtra("patient_id", patientId);
        startActivityForResult(intent, REQUEST_CODE_PATIENT);
    }

    /**
     * Method to open activity to see all patient odontogram information
     */
    private void openDiagram() {
        Intent intent = new Intent(getApplicationContext(), PatientDiagramActivity.class);
        intent.putExtra("patient_id", patientId);
        startActivityForResult(intent, REQUEST_CODE_PATIENT);
    }

    /**
     * Method to open activity to see all patient images
     */
    private void openImages() {
        if (!LicenseManager.getInstance().isLicensed(this)) {
            Toast.makeText(getApplicationContext(), R.string.available_option_only_in_pro, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), PatientImagePagerActivity.class);
            intent.putExtra("patient_id", patientId);
            startActivityForResult(intent, REQUEST_CODE_PATIENT);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.patient_form_activity;
    }

    /**
     * Method to restore the patient ID value
     */
    protected void restorePatientId() {
        // Restores only when no id is set yet, so an id already taken from the launch extras is
        // not overwritten by an older stored one.
        if (patientId <= 0) {
            // The preferences file is named after this activity's class name, so the stored id is
            // kept apart from other screens' preferences.
            SharedPreferences prefs = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
            patientId = prefs.getInt("patient_id", patientId);
        }
    }

    /**
     * Method to save the patient ID value
     */
    protected void savePatientId() {
        SharedPreferences prefs = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("patient_id", patientId);
        // apply() writes the value in the background and does not report failure.
        editor.apply();
    }

    /**
     * Method to fill and store the patient data
     */
    public void savePatient() {
        //fill all values
        patient.setPid(pidField.getText().toString());
        patient.setSsn(ssnField.getText().toString());
        patient.setName(nameField.getText().toString());

        // Stores the tag, which holds the fixed FORMAT_YMD value, not the text in the user's
        // format.
        patient.setBirthday(birthdayField.getTag().toString());
        // Age is derived from the birthday and never typed, so it always parses.
        patient.setAge(Integer.parseInt(ageField.getText().toString()));
        // Spinner positions are stored directly as ids. onCreate reverses this with setSelection,
        // so the order of spinner entries must match the stored ids.
        patient.setGenderId(genderSpinner.getSelectedItemPosition());
        patient.setMaritalStatusId(maritalStatusSpinner.getSelectedItemPosition());
        patient.setAddress(addressField.getText().toString().trim());
        patient.setEmail(emailField.getText().toString().trim());
        patient.setCellPhone(cellphoneField.getText().toString().trim());
        patient.setHomePhone(homePhoneField.getText().toString().trim());
        patient.setWorkPhone(workPhoneField.getText().toString().trim());
        patient.setEmergencyContact(emergencyContactField.getText().toString().trim());
        patient.setEmergencyPhone(emergencyPhoneField.getText().toString().trim());
        patient.setNotes(notesField.getText().toString().trim());
        // An empty or non-numeric amount blocks the save below.
        boolean amountsValid = true;
        try {
            // Parsing stops at the first bad amount. For example, if charge reads "abc", credit
            // and balance are not copied either, and patient keeps their earlier values.
            patient.setCharge(Double.parseDouble(chargeField.getText().toString()));
            patient.setCredit(Double.parseDouble(creditField.getText().toString()));
            patient.setBalance(Double.parseDouble(balanceField.getText().toString()));
        } catch (NumberFormatException ex) {
            amountsValid = false;
        }
        //validate
        boolean validate = amountsValid;
        // Clears any earlier error so a name that is now filled in loses the marker.
        nameField.setError(null);
        if (patient.getName().equals("")) {
            nameField.setError(getString(R.string.dialog_validation_required));
            validate = false;
        }
        if (!validate) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message), Toast.LENGTH_SHORT).show();
        } else {
            DatabaseHelper db = new DatabaseHelper(this);
            // The returned row id becomes the form's patientId, so a newly inserted patient gets
            // its id here.
            patientId = (int) db.savePatient(patient);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_saved_message), Toast.LENGTH_SHORT).show();
            // The saved message is shown before this check. The record is reloaded only when a
            // positive id came back, otherwise the form is left as it is.
            if (patientId > 0) {
                // Reloading gives patient its stored id, which updateButtonVisibility needs to
                // show the child-screen buttons for a patient that was just inserted.
                patient = db.getPatient(patientId);
                if (patient != null && patient.getId() > 0) {
                    savePatientId();
                    //save subtitle at detail form with name
                    actionBar.setSubtitle(patient.getName() + " :: " + getResources().getString(R.string.common_bt_edit));
                    db.refreshPatient(patientId);
                    updateButtonVisibility();
                }
            }
            // Closed only after every call on db above, including refreshPatient.
            db.closeDatabase();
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
        // Always returns the current patientId under "id", even after a cancel. It is 0 for a form
        // that was never saved.
        Intent intent = new Intent();
        intent.putExtra("id", patientId);
        // Uses REQUEST_CODE_PATIENT as the result code in place of RESULT_OK, so the caller has to
        // check for this value.
        setResult(REQUEST_CODE_PATIENT, intent);//sending request code constant
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == REQUEST_CODE_PATIENT && requestCode == REQUEST_CODE_PATIENT) {
            if (intent.hasExtra("patient_id")) {
            }
        }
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
        DateUtils.applyLanguage(getApplication().getApplicationContext());
        //initializing
        setContentView(getLayoutResId());
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        //geting field values
        pidField = (EditText) findViewById(R.id.et_patient_pid);
        ssnField = (EditText) findViewById(R.id.et_patient_ssn);
        nameField = (EditText) findViewById(R.id.et_patient_name);
        birthdayField = (EditText) findViewById(R.id.et_patient_birthday);
        ageField = (EditText) findViewById(R.id.et_patient_age);
        genderSpinner = (Spinner) findViewById(R.id.sp_patient_gender_id);
        maritalStatusSpinner = (Spinner) findViewById(R.id.sp_patient_marital_status_id);
        addressField = (EditText) findViewById(R.id.et_patient_address);
        emailField = (EditText) findViewById(R.id.et_patient_email);
        cellphoneField = (EditText) findViewById(R.id.et_patient_cellphone);
        homePhoneField = (EditText) findViewById(R.id.et_patient_homephone);
        workPhoneField = (EditText) findViewById(R.id.et_patient_workphone);
        emergencyContactField = (EditText) findViewById(R.id.et_patient_emergency_contact);
        emergencyPhoneField = (EditText) findViewById(R.id.et_patient_emergency_phone);
        notesField = (EditText) findViewById(R.id.et_patient_notes);
        chargeField = (EditText) findViewById(R.id.et_patient_charge);
        creditField = (EditText) findViewById(R.id.et_patient_credit);
        balanceField = (EditText) findViewById(R.id.et_patient_balance);
        datePickerButton = (ImageButton) findViewById(R.id.btn_datepicker);
        //assigning event: on click for calendar
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(birthdayField);
            }
        });
        //history link
        historyButton = (ImageButton) findViewById(R.id.btn_history);
        //assigning event: on click for patient history button
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });
        //odontogram
        diagramButton = (ImageButton) findViewById(R.id.btn_diagram);
        //assigning event: on click for patient odontogram button
        diagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDiagram();
            }
        });
        //images
        imagesButton = (ImageButton) findViewById(R.id.btn_images);
        //assigning event: on click for patient images button
        imagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImages();
            }
        });
        //getting patient data
        Bundle bundle = getIntent().getExtras();
        // "patient_id" is read after "id", so it wins when both extras are present. Every launch
        // with extras stores the chosen id right away.
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                patientId = bundle.getInt("id");
            }
            if (bundle.containsKey("patient_id")) {
                patientId = bundle.getInt("patient_id");
            }
            savePatientId();
        } else {
            // Without extras the form falls back to the id stored when this screen last paused or
            // started.
            restorePatientId();
        }
        //filling form with loaded data
        if (patientId > 0) {
            // Loads only for a positive id. Otherwise the empty Patient from the field initializer
            // fills the form, which makes it a new-record form.
            DatabaseHelper db = new DatabaseHelper(this);
            patient = db.getPatient(patientId);
            db.closeDatabase();
        }
        //show data in form
        pidField.setText(patient.getPid());
        ssnField.setText(patient.getSsn());
        nameField.setText(patient.getName());
        //applying date format converting saved date to readable date
        String mainDate = DateUtils.formatDateString(patient.getBirthday(), DateUtils.getDateFormat(this));
        birthdayField.setText(mainDate);
        birthdayField.setTag(patient.getBirthday());
        ageField.setText(String.valueOf(patient.getAge()));
        // Age cannot be typed in. It changes only when a birthday is picked, which keeps the parse
        // in savePatient working.
        ageField.setEnabled(false);
        genderSpinner.setSelection(patient.getGenderId());
        maritalStatusSpinner.setSelection(patient.getMaritalStatusId());
        addressField.setText(patient.getAddress());
        emailField.setText(patient.getEmail());
        cellphoneField.setText(patient.getCellPhone());
        homePhoneField.setText(patient.getHomePhone());
        workPhoneField.setText(patient.getWorkPhone());
        emergencyContactField.setText(patient.getEmergencyContact());
        emergencyPhoneField.setText(patient.getEmergencyPhone());
        notesField.setText(patient.getNotes());
        // String.valueOf writes doubles such as 0.0, which Double.parseDouble in savePatient reads
        // back unchanged.
        chargeField.setText(String.valueOf(patient.getCharge()));
        creditField.setText(String.valueOf(patient.getCredit()));
        balanceField.setText(String.valueOf(patient.getBalance()));

        //assigning subtitle at detail form with name
        if (patient.getId() > 0) {
            // The " :: " subtitle marks an existing record. savePatient sets the same subtitle
            // after its first successful save.
            actionBar.setSubtitle(patient.getName() + " :: " + getResources().getString(R.string.common_bt_edit));
        } else {
            actionBar.setSubtitle(getResources().getString(R.string.common_bt_new));
        }
        updateButtonVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cancel and save items in this menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_generic_cancel_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //init super
        super.onOptionsItemSelected(item);
        //init
        switch (item.getItemId()) {
            // Both items return true after their action, so they are not passed further.
            case R.id.action_bt_cancel:
                cancel();
                return true;
            case R.id.action_bt_save:
                savePatient();
                return true;
        }
        // Any other item returns false after the base class has seen it.
        return false;
    }

    @Override
    protected void onPause() {
        // Writes the id before the screen goes to the background, so onResume or a launch without
        // extras can restore it.
        savePatientId();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restorePatientId();
    }

    /**
     * Event on start form to avoid keyboard
     */
    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard closed when the form first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
