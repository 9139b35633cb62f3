/*
 * Edits one specialist record, either new or loaded by the id passed in the "id" extra, and writes
 * it back to the database. onCreate binds the fields, loads the record when the id is positive,
 * fills the specialty spinner from the database and copies the record into the fields.
 * saveSpecialist reads the fields back into the same Specialist object, checks the name and
 * specialty, and saves. Every exit goes through finish, which returns result code 10 with the
 * current specialistId so the caller can reload.
 */
package com.cyvenia.DentalRecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.database.SpinnerItems;
import com.cyvenia.DentalRecord.model.Specialist;

public class SpecialistFormActivity extends BaseActivity {

    private static final int RESULT_CODE = 10;

    /**
     * Zero marks a new specialist; after a successful save it holds the id returned by the
     * database.
     */
    int specialistId = 0;
    Specialist specialist = new Specialist();
    /**
     * Built during field initialisation with this activity as context, before onCreate runs.
     */
    SpinnerItems specialtyAdapter = new SpinnerItems(this);
    EditText sidInput;
    EditText ssnInput;
    EditText nameInput;
    EditText phoneInput;
    EditText addressInput;
    Spinner specialtySpinner;
    EditText roomInput;
    Spinner statusSpinner;
    EditText notesInput;
    View specialtyError;

    @Override
    protected int getLayoutResId() {
        return R.layout.specialist_form_activity;
    }

    public void saveSpecialist() {
        specialist.setSid(sidInput.getText().toString());
        specialist.setSsn(ssnInput.getText().toString());
        specialist.setName(nameInput.getText().toString());
        // Phone, address and notes are trimmed, while sid, ssn, name and room are stored as typed.
        specialist.setPhone(phoneInput.getText().toString().trim());
        specialist.setAddress(addressInput.getText().toString().trim());

        // The specialty position is mapped to a specialty id through the adapter's values, but the
        // status position is stored directly as the status id, so position 2 stores status 2.
        specialist.setSpecialtyId(specialtyAdapter.getIntValueAt(specialtySpinner.getSelectedItemPosition()));
        specialist.setRoom(this.roomInput.getText().toString());
        specialist.setStatusId(statusSpinner.getSelectedItemPosition());
        specialist.setNotes(notesInput.getText().toString().trim());

        boolean is_valid = true;

        // Earlier error marks are cleared first so only the failures of this attempt show.
        nameInput.setError(null);
        specialtyError.setVisibility(View.INVISIBLE);

        // The name is checked without trimming, so a name of only spaces passes.
        if (specialist.getName().equals("")) {
            is_valid = false;
            nameInput.setError(getString(R.string.dialog_validation_required));
        }
        // A specialty value of zero or below is rejected.
        if (specialist.getSpecialtyId() <= 0) {
            is_valid = false;
            specialtyError.setVisibility(View.VISIBLE);
        }

        if (!is_valid) {
            String message = getResources().getString(R.string.dialog_validation_message);
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
            // On failure the form stays open with the marks and a toast, and nothing is written.
            return;
        }

        DatabaseHelper dh = new DatabaseHelper(this);
        // The database returns a long id, narrowed to int for the result extra.
        specialistId = (int) dh.saveSpecialist(specialist);
        dh.closeDatabase();

        finish();
    }

    public void cancel() {
        finish();
    }

    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        // A cancelled new form returns id 0, and an edited or saved form returns its id.
        // SpecialistActivity only checks that the extra exists, so it reloads in every case.
        returnIntent.putExtra("id", specialistId);
        setResult(RESULT_CODE, returnIntent);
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
        DateUtils.applyLanguage(getApplication().getApplicationContext());
        setContentView(getLayoutResId());
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        sidInput = (EditText) findViewById(R.id.et_specialist_sid);
        ssnInput = (EditText) findViewById(R.id.et_specialist_ssn);
        nameInput = (EditText) findViewById(R.id.et_specialist_name);
        phoneInput = (EditText) findViewById(R.id.et_specialist_phone);
        addressInput = (EditText) findViewById(R.id.et_specialist_address);
        specialtySpinner = (Spinner) findViewById(R.id.sp_specialist_specialty_id);
        roomInput = (EditText) findViewById(R.id.et_specialist_room);
        statusSpinner = (Spinner) findViewById(R.id.sp_specialist_status_id);
        notesInput = (EditText) findViewById(R.id.et_specialist_notes);
        specialtyError = findViewById(R.id.sp_specialist_specialty_id_error);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when the key is missing, so the form then opens as a new record.
            specialistId = extras.getInt("id");
            if (specialistId > 0) {
                DatabaseHelper dh = new DatabaseHelper(this);
                specialist = dh.getSpecialist(specialistId);
                dh.closeDatabase();
            }
        }

        DatabaseHelper dh = new DatabaseHelper(this);
        // The specialty items must be loaded, with "-" given to loadItems as a placeholder label,
        // before setSelection below can find the stored specialty.
        specialtyAdapter.loadItems(dh.getSpecialtyQuery(), "-");
        specialtySpinner.setAdapter(specialtyAdapter.createAdapter());
        specialtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        dh.closeDatabase();

        sidInput.setText(specialist.getSid());
        ssnInput.setText(specialist.getSsn());
        nameInput.setText(specialist.getName());
        phoneInput.setText(specialist.getPhone());
        addressInput.setText(specialist.getAddress());
        // The spinner is positioned at the index of the record's specialty id among the adapter
        // values, so a saved record reopens on its own specialty.
        specialtySpinner.setSelection(specialtyAdapter.indexOfValue(specialist.getSpecialtyId()));
        roomInput.setText(specialist.getRoom());
        // The stored status id is used directly as the spinner position, mirroring how
        // saveSpecialist stores it.
        statusSpinner.setSelection(specialist.getStatusId());
        notesInput.setText(specialist.getNotes());

        // Only a loaded record has an id above zero, so its subtitle shows the name with the edit
        // label; a new record gets the new label.
        if (specialist.getId() > 0) {
            actionBar.setSubtitle(specialist.getName() + " :: " + getResources().getString(R.string.common_bt_edit));
        } else {
            actionBar.setSubtitle(getResources().getString(R.string.common_bt_new));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_generic_cancel_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class sees the item first, but this method's own result decides which items
        // count as handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_bt_cancel:
                cancel();
                return true;
            case R.id.action_bt_save:
                saveSpecialist();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setAdjustResizeInput();
    }
}
