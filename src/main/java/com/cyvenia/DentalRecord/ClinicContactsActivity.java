/*
 * Lists and edits the contacts that belong to one clinic, whose id arrives in the "clinic_id"
 * intent extra. onCreate reads that id, shows the clinic name as the action bar subtitle and wires
 * the add button to saveContact. onStart, and every successful save or delete, calls loadContacts,
 * which queries the database again and installs a new ContactAdapter. Each row's popup button
 * offers call, SMS, email or delete for that row's contact, and delete asks for confirmation
 * first. Every database use opens a DatabaseHelper and closes it right after, and leaving the
 * screen always reports RESULT_OK.
 */
package com.cyvenia.DentalRecord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.ContactIntents;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.model.Clinic;
import com.cyvenia.DentalRecord.model.Contact;

import java.util.List;
import java.util.Map;

public class ClinicContactsActivity extends BaseActivity {

    ContactAdapter adapter;
    ListView listView;
    ImageButton addButton;
    ImageButton popupButton;

    /**
     * Stays 0 when no positive id is passed in, and saveContact refuses to save while it is 0.
     */
    int clinicId = 0;

    /**
     * Turns a list of string maps keyed "contact_id", "contact_name", "contact_phone" and
     * "contact_email" into list rows; the list is used as given and replaced as a whole by
     * loadContacts.
     */
    public class ContactAdapter extends BaseAdapter {
        Context context;
        List<Map<String, String>> contacts;

        public ContactAdapter(Context context, List<Map<String, String>> contacts) {
            super();
            this.context = context;
            this.contacts = contacts;
        }

        /* *********************************
         * We use the holder pattern
         * It makes the view faster and avoid finding the component
         * **********************************/

        private class ContactViewHolder {
            TextView idView;
            TextView nameView;
            TextView phoneView;
            TextView emailView;
        }

        public Map<String, String> getContact(int position) {
            return this.contacts.get(position);
        }

        @Override
        public int getCount() {
            return this.contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return this.contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Parses the stored id text, so a missing or non-numeric "contact_id" throws
            // NumberFormatException instead of returning an id.
            return Integer.parseInt(this.contacts.get(position).get("contact_id"));
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder = null;

            // A recycled row already carries its holder in the tag, so the four findViewById
            // lookups run only once per inflated row.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.clinic_contacts_list_row, null);
                holder = new ContactViewHolder();
                holder.idView = (TextView) convertView.findViewById(R.id.contact_id);
                holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
                holder.phoneView = (TextView) convertView.findViewById(R.id.contact_phone);
                holder.emailView = (TextView) convertView.findViewById(R.id.contact_email);
                convertView.setTag(holder);

            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }

            // Get the view by the position
            Map<String, String> contact = this.contacts.get(position);

            holder.idView.setText(contact.get("contact_id"));
            holder.nameView.setText(contact.get("contact_name"));
            holder.phoneView.setText(contact.get("contact_phone"));
            holder.emailView.setText(contact.get("contact_email"));

            // The row's id is stored as an Integer tag on its popup button, and the delete action
            // reads it back from the clicked view, so a recycled row always deletes the contact it
            // currently shows.
            popupButton = (ImageButton) convertView.findViewById(R.id.btn_popup);
            popupButton.setTag(Integer.parseInt(contact.get("contact_id")));

            // Copied to a final local so the click listener can capture it; phone and email are
            // read from the views at click time, so they match the row's current binding.
            final ContactViewHolder _holder = holder;

            popupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View _view) {
                    PopupMenu popup = new PopupMenu(getApplicationContext(), _view);

                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popup_contacts, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_call:
                                    ContactIntents.callPhone(ClinicContactsActivity.this, _holder.phoneView.getText().toString());
                                    break;
                                case R.id.action_sms:
                                    ContactIntents.sendSms(ClinicContactsActivity.this, _holder.phoneView.getText().toString());
                                    break;
                                case R.id.action_email:
                                    ContactIntents.sendEmail(ClinicContactsActivity.this, _holder.emailView.getText().toString());
                                    break;
                                case R.id.action_delete:
                                    // The id goes through toString and parseInt again because the
                                    // tag is held as a plain Object.
                                    ClinicContactsActivity.this.confirmDelete( Integer.parseInt(_view.getTag().toString()) );
                                    break;
                            }
                            // Every menu item counts as handled, including ids not matched above.
                            return true;
                        }
                    });

                    popup.show();
                }
            });

            return convertView;
        }
    }

    /**
     * Nothing is deleted until the positive button is pressed; cancel just closes the dialog.
     */
    private void confirmDelete(final int contactId) {
        // Load message and button captions
        final String title = getResources().getString(R.string.dialog_del_title);
        final String message = getResources().getString(R.string.dialog_del_message);
        final String captionYes = getResources().getString(R.string.common_bt_ok);
        final String captionNo = getResources().getString(R.string.common_bt_cancel);

        // Build dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_info_outline_grey600_36dp); // Message information icon

        // Add ok and cancel button
        builder.setPositiveButton(captionYes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete the entry
                deleteContact(contactId);
            }
        });

        // Cancel button
        builder.setNegativeButton(captionNo, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * The list is rebuilt afterwards so the removed contact disappears from the screen.
     */
    private void deleteContact(int contactId) {
        DatabaseHelper db = new DatabaseHelper(this);
        db.deleteContact(contactId);
        db.closeDatabase();

        loadContacts();
    }

    /**
     * Builds a new adapter from a fresh query for clinicId on each call instead of updating the
     * old one, so the list always mirrors the database after a save or delete.
     */
    private void loadContacts() {
        DatabaseHelper db = new DatabaseHelper(this);
        List<Map<String,String>> contacts = db.toContactMaps( db.getContactsByClinic(clinicId) );
        db.closeDatabase();

        listView = (ListView) findViewById(android.R.id.list);
        adapter = new ContactAdapter(this, contacts);

        // Any exception thrown while setting the choice mode is swallowed so the list still gets
        // its adapter.
        try {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        } catch (Exception ex) {
            // to suppress exception
        }

        // Override click action
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.setSelected(false);
            }
        });

        listView.setAdapter(adapter);

        setAdjustResizeInput();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.clinic_contacts_activity;
    }

    /**
     * Phone and email are trimmed but the name is stored as typed; the entry is rejected if the
     * name is empty or no clinic id was received.
     */
    public void saveContact() {
        Contact contact = new Contact();

        EditText nameField = (EditText) findViewById(R.id.et_contact_name);
        EditText phoneField = (EditText) findViewById(R.id.et_contact_phone);
        EditText emailField = (EditText) findViewById(R.id.et_contact_email);

        contact.setName(nameField.getText().toString());
        contact.setPhone(phoneField.getText().toString().trim());
        contact.setEmail(emailField.getText().toString().trim());
        contact.setClinicId(clinicId);

        // Validate data
        boolean ok = true;

        // Clears any earlier error so only the current validation result is shown.
        nameField.setError(null);
        if (contact.getName().equals("") || contact.getClinicId() == 0) {
            nameField.setError(getString(R.string.dialog_validation_required));
            ok = false;
        }

        if (ok == false) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message), Toast.LENGTH_SHORT).show();
        } else {
            // Save the entry
            DatabaseHelper db = new DatabaseHelper(this);
            db.saveContact(contact);
            db.closeDatabase();

            // clean fields
            nameField.setText("");
            phoneField.setText("");
            emailField.setText("");

            loadContacts();
        }
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent());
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

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, which leaves the screen with no
            // clinic.
            clinicId = extras.getInt("clinic_id");
            if (clinicId > 0) {
                // Load clinic name and set as the action bar subtitle
                Clinic clinic = new Clinic();
                DatabaseHelper db = new DatabaseHelper(this);
                clinic = db.getClinic(clinicId);
                db.closeDatabase();

                // The subtitle is set only when the lookup returns a clinic with a positive id.
                if (clinic.getId() > 0) {
                    actionBar.setSubtitle(clinic.getName());
                }
            }
        }

        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveContact();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading here refreshes the list each time the activity becomes visible again, for
        // example after returning to it.
        loadContacts();
    }
}
