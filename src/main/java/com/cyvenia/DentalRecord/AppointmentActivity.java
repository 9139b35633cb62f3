package com.cyvenia.DentalRecord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvenia.DentalRecord.base.AdsActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.database.SpinnerItems;
import com.cyvenia.DentalRecord.model.Appointment;
import com.cyvenia.DentalRecord.pdf.PdfExporter;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.util.List;
import java.util.Map;

/**
 * Appointments list activity.
 */
public class AppointmentActivity extends AdsActivity {

    private static final int RESULT_CODE_FORM = 10;
    private static final int REQUEST_CODE_FORM = 10;
    ListView listView;
    AppointmentListAdapter adapter;
    MenuItem orderByMenuItem;
    int orderId = 0;
    Spinner clinicSpinner;
    SpinnerItems clinicHelper = new SpinnerItems(this);
    Spinner specialistSpinner;
    SpinnerItems specialistHelper = new SpinnerItems(this);
    TextView searchInput;
    ImageButton searchButton;
    ImageButton addButton;


    /**
     * The add button passes id 0. Clinic and specialist filters are forwarded only when positive,
     * so the form can start with the current selection.
     */
    private void openAppointmentForm(int appointmentId) {
        Intent intent = new Intent(getApplicationContext(), AppointmentFormActivity.class);
        intent.putExtra("id", appointmentId);
        int clinicId = clinicHelper.getIntValueAt(clinicSpinner.getSelectedItemPosition());
        if (clinicId > 0) {
            intent.putExtra("clinic_id", clinicId);
        }
        int specialistId = specialistHelper.getIntValueAt(specialistSpinner.getSelectedItemPosition());
        if (specialistId > 0) {
            intent.putExtra("specialist_id", specialistId);
        }
        startActivityForResult(intent, REQUEST_CODE_FORM);
    }

    /**
     * Opens the form with id 0 for the patient of an existing appointment, keeping the current
     * filters. It does nothing when the id is not positive or no appointment is found. The
     * database is closed before the form starts.
     */
    private void openAppointmentFormForPatient(int appointmentId) {
        if (appointmentId > 0) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            Appointment appointment = dbHelper.getAppointment(appointmentId);
            dbHelper.closeDatabase();
            if (appointment != null) {
                Intent intent = new Intent(getApplicationContext(), AppointmentFormActivity.class);
                intent.putExtra("id", 0);
                int clinicId = clinicHelper.getIntValueAt(clinicSpinner.getSelectedItemPosition());
                if (clinicId > 0) {
                    intent.putExtra("clinic_id", clinicId);
                }
                int specialistId = specialistHelper.getIntValueAt(specialistSpinner.getSelectedItemPosition());
                if (specialistId > 0) {
                    intent.putExtra("specialist_id", specialistId);
                }
                intent.putExtra("patient_id", appointment.getPatientId());
                startActivityForResult(intent, REQUEST_CODE_FORM);
            }
        }
    }

    private void generateReport() {
        // PDFBox on Android needs its resource loader initialised with a context before documents
        // are built.
        PDFBoxResourceLoader.init(getApplicationContext());
        PdfExporter exporter = new PdfExporter(getApplicationContext());
        // Rows come from the adapter, so the report holds exactly the filtered and ordered list on
        // screen.
        String[] headers = getReportHeaders();
        String[][] rows = getReportRows();
        // Every export uses the same file name.
        String fileName = "report.pdf";
        exporter.saveTable(exporter.createTable(headers, rows), fileName);
    }

    /**
     * Opens the patient of the given appointment. It does nothing when the id is not positive or
     * no appointment is found.
     */
    private void openPatientForm(int appointmentId) {
        if (appointmentId > 0) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            Appointment appointment = dbHelper.getAppointment(appointmentId);
            dbHelper.closeDatabase();
            if (appointment != null) {
                Intent intent = new Intent(getApplicationContext(), PatientFormActivity.class);
                intent.putExtra("patient_id", appointment.getPatientId());
                startActivityForResult(intent, REQUEST_CODE_FORM);
            }
        }
    }

    private void confirmDelete(final int appointmentId) {
        String title = getResources().getString(R.string.dialog_del_title);
        String message = getResources().getString(R.string.dialog_del_message);
        String yesLabel = getResources().getString(R.string.common_bt_ok);
        String noLabel = getResources().getString(R.string.common_bt_cancel);
        // Build and show the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_info_outline_grey600_36dp);
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Deletion happens only from the positive button. The negative button just cancels
                // the dialog.
                deleteAppointment(appointmentId);
            }
        };
        builder.setPositiveButton(yesLabel, yesListener);
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };
        builder.setNegativeButton(noLabel, noListener);
        builder.show();
    }

    /**
     * Column order must match getReportRows: patient, specialist, then date and time.
     */
    private String[] getReportHeaders() {
        String patientHeader = getResources().getString(R.string.action_appointments) + " / ";
        patientHeader += getResources().getString(R.string.field_appointment_patient);
        String specialistHeader = getResources().getString(R.string.field_appointment_specialist);
        String dateTimeHeader = getResources().getString(R.string.field_appointment_date_time);
        String[] headers = { patientHeader, specialistHeader, dateTimeHeader };
        return headers;
    }

    private void deleteAppointment(int appointmentId) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.deleteAppointment(appointmentId);
        dbHelper.closeDatabase();
        // Reloaded so the deleted row disappears from the list.
        loadAppointments();
    }

    private String[][] getReportRows() {
        // One row per adapter entry, three columns each. An empty list gives a table with no rows.
        String[][] rows = new String[adapter.getCount()][3];
        for (int i = 0; i < rows.length; i++) {
            Map<String, String> item = adapter.getRow(i);
            rows[i][0] = item.get("appointment_patient");
            rows[i][1] = item.get("appointment_specialist");
            // Same date formatting as the list rows.
            rows[i][2] = DateUtils.formatDateTime(getApplicationContext(), item.get("appointment_date_time"));
        }
        return rows;
    }

    private void onFilterChanged() {
        loadAppointments();
    }
    private void loadAppointments() {
        // Views are looked up and click listeners set again on every load. Each setOnClickListener
        // replaces the previous listener.
        searchInput = (android.widget.EditText) findViewById(R.id.et_search);
        String searchText = "";
        if (searchInput != null) {
            searchText = searchInput.getText().toString();
        }
        searchButton = (ImageButton) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user's own search drops the patient filter.
                searchInput.setTag(0);
                onFilterChanged();
            }
        });
        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppointmentForm(0);
            }
        });
        int specialistId = specialistHelper.getIntValueAt(specialistSpinner.getSelectedItemPosition());
        int clinicId = clinicHelper.getIntValueAt(clinicSpinner.getSelectedItemPosition());
        // The tag carries a patient id set in onCreate, either the Integer 0 or a digit string;
        // toString and parseInt accept both. It is reset to 0 only by the search button, so the
        // patient filter holds for the spinners' loads and the return from the form.
        int patientId = Integer.parseInt(searchInput.getTag().toString());
        DatabaseHelper dbhelper = new DatabaseHelper(this);
        // All filters and the chosen order go into one query. The database is closed as soon as
        // the rows are mapped.
        List<Map<String, String>> items = dbhelper.toAppointmentMaps(dbhelper.searchAppointments(searchText, clinicId, specialistId, patientId, orderId));
        dbhelper.closeDatabase();
        // Obtain references to view elements.
        listView = (ListView) findViewById(android.R.id.list);
        // Enable floating context menus.
        registerForContextMenu(listView);
        // Each load builds a new adapter that replaces the previous one.
        adapter = new AppointmentListAdapter(this, items);
        try {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        } catch (Exception e) {
        }
        // Set adapter and listeners.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(false);
                // id comes from getItemId, which is the appointment_id of the row.
                openAppointmentForm((int)id);
            }
        });
        listView.setAdapter(adapter);
        setAdjustResizeInput();
    }

    /**
     * Obtains the main view layout Id.
     * @return layout Id
     */
    @Override
    protected int getLayoutResId() { return R.layout.appointment_activity; }

    /**
     * Finishes the activity.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Executes after a called activity is done and result obtained.
     * @param requestCode request code
     * @param resultCode result code
     * @param intent source intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_CODE_FORM) {
            if (requestCode == REQUEST_CODE_FORM) {
                if (intent.hasExtra("id")) {
                    loadAppointments();
                }
            }
        }
    }

    /**
     * The action to handle the event of pressing the back button.
     * Finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Executes when user selects menu options for item.
     * @param item the selected option context menu item.
     * @return true if the item was handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // Order items are added in group -1 and list items in their row position, which is 0 or
        // more, so a negative group marks an order choice. Its item id, 0 to 3, is the order; it
        // is saved so onStart restores it.
        if (item.getGroupId() < 0) {
            orderId = item.getItemId();
            DateUtils.setAppointmentOrder(this, orderId);
            loadAppointments();
        } else {
            // For list items the item id is the appointment id and the order field, 1 to 4, picks
            // the action. These codes must match onCreateContextMenu.
            int recordId = item.getItemId();
            switch (item.getOrder()) {
                case 1:
                    openAppointmentForm(recordId);
                    return true;
                case 2:
                    confirmDelete(recordId);
                    return true;
                case 3:
                    openAppointmentFormForPatient(recordId);
                    return true;
                case 4:
                    openPatientForm(recordId);
                    return true;
            }
        }
        return false;
    }

    /**
     * Executes when the activity is first created.
     * Initializes the base view elements.
     * @param savedInstanceState the saved state, if not empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DateUtils.applyLanguage(getApplication().getApplicationContext());

        setContentView(getLayoutResId());
        setupDefaultToolbar();

        // Enable the home button.
        actionBar.setDisplayHomeAsUpEnabled(true);

        int clinicId = 0;
        int specialistId = 0;
        int patientId = 0;
        String searchText = "";
        // Extras are optional. Each missing filter stays 0, and the search stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("clinic_id")) {
                clinicId = extras.getInt("clinic_id");
            }
            if (extras.containsKey("specialist_id")) {
                specialistId = extras.getInt("specialist_id");
            }
            if (extras.containsKey("patient_id")) {
                patientId = extras.getInt("patient_id");
            }
            if (extras.containsKey("search")) {
                searchText = extras.getString("search");
            }
        }

        // Initialize base elements.
        DatabaseHelper dbhelper = new DatabaseHelper(this);

        specialistSpinner = (Spinner) findViewById(R.id.sp_appointment_specialist_id);
        specialistHelper.loadItems(dbhelper.getSpecialistQuery(), "-");
        specialistSpinner.setAdapter(specialistHelper.createAdapter());
        // Only a positive id preselects an entry; otherwise the spinner keeps its default
        // selection.
        if (specialistId > 0) {
            int selectedIndex = specialistHelper.indexOfValue(specialistId);
            specialistSpinner.setSelection(selectedIndex);
        }
        specialistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onFilterChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        clinicSpinner = (Spinner) findViewById(R.id.sp_appointment_clinic_id);
        clinicHelper.loadItems(dbhelper.getClinicQuery(), "-");
        clinicSpinner.setAdapter(clinicHelper.createAdapter());
        if (clinicId > 0) {
            int selectedIndex = clinicHelper.indexOfValue(clinicId);
            clinicSpinner.setSelection(selectedIndex);
        }
        clinicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onFilterChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        searchInput = (android.widget.EditText) findViewById(R.id.et_search);
        if (searchInput != null) {
            // Tag 0 means no patient filter. The patient id is stored, as a string, only when
            // search text was also passed.
            searchInput.setTag(0);
            if (searchText != null && !searchText.equals("")) {
                searchInput.setText(searchText);
                searchInput.setTag(String.valueOf(patientId));
            }
        }
        // Closed only after both spinner queries have been loaded.
        dbhelper.closeDatabase();
        loadBannerAd();
    }

    /**
     * Executes when the contextual menu has been initialized.
     * Populate the context menu with options.
     * @param menu the menu to initialize
     * @param view the view element attached to context menu
     * @param menuInfo the context menu information
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Both the list and the toolbar are registered for context menus and are told apart by
        // simple class name. Any view not named exactly ListView gets the order menu.
        if (view.getClass().getSimpleName().equals("ListView")) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Map<String, String> item = adapter.getRow(info.position);
            menu.setHeaderTitle(getResources().getString(R.string.action_appointment));
            // Group is the row position, item id is the appointment id, and order is the action
            // code read back in onContextItemSelected.
            menu.add(info.position, Integer.parseInt(item.get("appointment_id")), 1, R.string.common_bt_edit);
            menu.add(info.position, Integer.parseInt(item.get("appointment_id")), 2, R.string.common_bt_delete);
            menu.add(info.position, Integer.parseInt(item.get("appointment_id")), 3, R.string.action_appointment_new);
            menu.add(info.position, Integer.parseInt(item.get("appointment_id")), 4, R.string.action_patient);
        } else {
            // The array needs at least four entries. Item ids 0 to 3 are the stored order values.
            String[] ordersArray = themedContext.getResources().getStringArray(R.array.options_records_order);
            menu.setHeaderTitle(getResources().getString(R.string.common_bt_order_by));
            menu.add(-1, 0, 1, ordersArray[0]);
            menu.add(-1, 1, 2, ordersArray[1]);
            menu.add(-1, 2, 3, ordersArray[2]);
            menu.add(-1, 3, 4, ordersArray[3]);
        }
    }

    /**
     * Executes when the activity menu has been inflated.
     * Get references to menu elements and adds the menu items.
     * @param menu the activity menu
     * @return the result of the superclass call
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.list, menu);
        orderByMenuItem = menu.findItem(R.id.action_order_by);
        // Registered here so the order-by action can open this view's context menu.
        registerForContextMenu(this.toolbar);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Executes when user selects one of the activity menu items.
     * @param item the selected option menu item.
     * @return true if the item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // When user requests an option, handle that event.
        switch (item.getItemId()) {
            case R.id.action_view_pdf:
                generateReport();
                break;
            case R.id.action_order_by:
                openContextMenu(this.toolbar);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * The activity was started by the application.
     * Loads the list of appointments.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The stored order is restored before every load at start.
        orderId = DateUtils.getAppointmentOrder(this);
        loadAppointments();
    }

    /**
     * Custom adapter to manage a list of appointments.
     */
    public class AppointmentListAdapter extends BaseAdapter {

        Context context;
        List<Map<String, String>> rows;

        /**
         * Constructs a new adapter instance
         * @param context the current context
         * @param rows the list of appointment rows
         */
        public AppointmentListAdapter(Context context, List<Map<String, String>> rows) {
            this.context = context;
            this.rows = rows;
        }

        /**
         * Obtains the record data represented by one row.
         * @param position the row position
         * @return the row
         */
        public Map<String, String> getRow(int position) {
            return rows.get(position);
        }

        /**
         * Provides the number of rows in the list.
         * @return the number of rows.
         */
        @Override
        public int getCount() {
            return rows.size();
        }

        /**
         * Gets the item from the list located at the parameter position.
         * @param position the row position
         * @return the row object
         */
        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        /**
         * Obtains the record identifier from the row in position.
         * @param position the row position
         * @return the row identifier
         */
        @Override
        public long getItemId(int position) {
            // appointment_id must parse as an int, or NumberFormatException is thrown.
            return Integer.parseInt(rows.get(position).get("appointment_id"));
        }

        /**
         * Provides the view for each row in the list.
         * @param position the row position
         * @param contentView the row view to use
         * @param parent the parent view
         * @return the provided view
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {

            ViewHolder holder;
            // Each row view is inflated once and reused. The holder kept in the tag avoids
            // repeated findViewById calls.
            if (contentView == null) {

                // Use the appointment row layout for every list row.
                contentView = getLayoutInflater().inflate(
                        R.layout.appointment_list_row, null);

                // Set references to the TextView elements in the list row.
                holder = new ViewHolder();
                holder.idView = ((TextView) contentView.findViewById(R.id.appointment_id));
                holder.patientView = ((TextView) contentView.findViewById(R.id.appointment_patient));
                holder.specialistView = ((TextView) contentView.findViewById(R.id.appointment_specialist));
                holder.dateTimeView = ((TextView) contentView.findViewById(R.id.appointment_date_time));
                contentView.setTag(holder);

            } else {
                // Reuse the view at each scroll move.
                holder = (ViewHolder) contentView.getTag();
            }

            Map<String, String> row = rows.get(position);
            String dateTime = row.get("appointment_date_time");
            // Formatted through DateUtils, the same way as the PDF report.
            String dateTimeValue = DateUtils.formatDateTime(getApplicationContext(), dateTime);

            // Populates each row with the correspondent appointment values.
            holder.idView.setText(row.get("appointment_id"));
            holder.patientView.setText(row.get("appointment_patient"));
            holder.specialistView.setText(row.get("appointment_specialist"));
            holder.dateTimeView.setText(dateTimeValue);

            return contentView;
        }

        public class ViewHolder {
            TextView idView;
            TextView patientView;
            TextView specialistView;
            TextView dateTimeView;
        }
    }
}
