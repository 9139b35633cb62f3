/*
 * Creates or edits one clinic's name, address, webpage and notes. onCreate loads the clinic when
 * the "id" extra is positive, otherwise it keeps an empty Clinic, then fills the fields and
 * subtitle. Save in the options menu checks the name, writes through DatabaseHelper.saveClinic,
 * takes the returned id as clinicId and reloads the clinic to refresh the subtitle and show the
 * contacts button. The contacts button opens ClinicContactsActivity for clinicId, and finish
 * always returns clinicId under "id", so the caller learns the id of a clinic that was just
 * created.
 */
package com.cyvenia.DentalRecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.model.Clinic;

public class ClinicFormActivity extends BaseActivity {

    /**
     * Both constants are 10, but one is a result code sent back to the caller and the other a
     * request code for the contacts screen, so they do not clash.
     */
    private static final int RESULT_CLINIC_SAVED = 10;
    private static final int REQUEST_CONTACTS = 10;

    EditText nameField;
    EditText addressField;
    EditText webpageField;
    EditText notesField;
    ImageButton contactsButton;

    int clinicId = 0;
    Clinic clinic = new Clinic();

    /**
     * Contacts need a stored clinic id, so the button stays hidden until the clinic has a positive
     * id.
     */
    private void updateContactsButton() {
        int vis = View.GONE;
        if (clinic.getId() > 0) {
            vis = View.VISIBLE;
        }
        contactsButton.setVisibility(vis);
    }

    private void openContacts() {
        Intent intent = new Intent(getApplicationContext(), ClinicContactsActivity.class);
        intent.putExtra("clinic_id", clinicId);
        startActivityForResult(intent, REQUEST_CONTACTS);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.clinic_form_activity;
    }

    public void save() {
        // The name is kept as typed while the other fields are trimmed; only an empty name fails
        // validation.
        clinic.setName(nameField.getText().toString());
        clinic.setAddress(addressField.getText().toString().trim());
        clinic.setWebpage(webpageField.getText().toString().trim());
        clinic.setNotes(notesField.getText().toString().trim());

        // Validate data
        boolean ok = true;

        nameField.setError(null);
        if (clinic.getName().equals("")) {
            nameField.setError(getString(R.string.dialog_validation_required));
            ok = false;
        }

        if (ok == false) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message), Toast.LENGTH_SHORT).show();
        } else {
            // Save the entry
            DatabaseHelper db = new DatabaseHelper(this);
            // The returned id replaces clinicId even when it is not positive; in that case no
            // message is shown and the clinic is not reloaded.
            clinicId = (int) db.saveClinic(clinic);
            if (clinicId > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_saved_message), Toast.LENGTH_SHORT).show();
                // Reload the saved clinic
                clinic = db.getClinic(clinicId);
                if (clinic != null && clinic.getId() > 0) {
                    actionBar.setSubtitle(clinic.getName() + " :: " + getResources().getString(R.string.common_bt_edit));
                    updateContactsButton();
                }
            }
            db.closeDatabase();
        }
        // The keyboard is hidden whether or not the save succeeded.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void cancel() {
        finish();
    }

    @Override
    public void finish() {

        Intent intent = new Intent();
        // Carries 0 when nothing was loaded or saved, so the caller can tell no clinic exists.
        intent.putExtra("id", clinicId);
        setResult(RESULT_CLINIC_SAVED, intent);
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

        //get the language code to apply
        DateUtils.applyLanguage( getApplication().getApplicationContext() );

        setContentView(getLayoutResId());

        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Get fields to show
        nameField = (EditText) findViewById(R.id.et_clinic_name);
        addressField = (EditText) findViewById(R.id.et_clinic_address);
        webpageField = (EditText) findViewById(R.id.et_clinic_webpage);
        notesField = (EditText) findViewById(R.id.et_clinic_notes);
        contactsButton = (ImageButton) findViewById(R.id.btn_contacts);

        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContacts();
            }
        });

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt gives 0 for a missing key, which leaves the form in new-clinic mode.
            clinicId = extras.getInt("id");
            if (clinicId > 0) {
                // Load clinic object for editing
                DatabaseHelper db = new DatabaseHelper(this);
                clinic = db.getClinic(clinicId);
                db.closeDatabase();
            }
        }

        // Set the fields values
        nameField.setText(clinic.getName());
        addressField.setText(clinic.getAddress());
        webpageField.setText(clinic.getWebpage());
        notesField.setText(clinic.getNotes());

        // Load clinic name and set as the action bar subtitle
        if (clinic.getId() > 0) {
            actionBar.setSubtitle(clinic.getName() + " :: " + getResources().getString(R.string.common_bt_edit));
        } else {
            actionBar.setSubtitle(getResources().getString(R.string.common_bt_new));
        }

        updateContactsButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_generic_cancel_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass sees the item first, but the value returned here is true only for cancel
        // and save.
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
                save();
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
        // Keeps the keyboard closed whenever the form becomes visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
