/*
 * Lists specialists from the database with a search box and leads to the edit form, their
 * appointments, a phone call, an SMS or a PDF report. loadList is the central step: it reads the
 * search text, queries the database, wraps the resulting maps in SpecialistListAdapter and wires
 * the search, add and row-click handlers. It runs on every onStart, after a search, after a delete
 * and when the form returns a result. Each row is a map keyed by column name such as
 * specialist_id, and the context menu and the report both read the adapter built by the latest
 * load.
 */
package com.cyvenia.DentalRecord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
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
import android.widget.TextView;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.ContactIntents;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.pdf.PdfExporter;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.util.List;
import java.util.Map;

public class SpecialistActivity extends BaseActivity {

    /**
     * Request code for the specialist form; onActivityResult reloads the list only when this code
     * comes back.
     */
    private static final int REQUEST_FORM = 10;
    /**
     * Has the same value 10 as REQUEST_FORM, so a result from the appointments screen passes the
     * same request code check.
     */
    private static final int REQUEST_APPOINTMENT = 10;

    ListView listView;
    ImageButton searchButton;
    ImageButton addButton;
    TextView searchInput;
    SpecialistListAdapter adapter;

    /**
     * Adapts the specialist maps to the ListView. Each map must hold specialist_id as a parseable
     * integer, because that value becomes the row id.
     */
    public class SpecialistListAdapter extends BaseAdapter {
        Context context;
        List<Map<String, String>> specialists;

        public SpecialistListAdapter(Context context, List<Map<String, String>> specialists) {
            this.context = context;
            this.specialists = specialists;
        }

        public Map<String, String> getSpecialist(int position) {
            return specialists.get(position);
        }

        @Override
        public int getCount() {
            return this.specialists.size();
        }

        @Override
        public Object getItem(int i) {
            return specialists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the database id, which the row click listener passes to openForm. A
            // missing or non-numeric specialist_id throws NumberFormatException here.
            return Integer.parseInt(specialists.get(i).get("specialist_id"));
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Rows are recycled: a row is inflated and its text views cached in a ViewHolder only
            // when no old view is offered; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.specialist_list_row, null);
                holder = new ViewHolder();
                holder.idView = (TextView) view.findViewById(R.id.specialist_id);
                holder.nameView = (TextView) view.findViewById(R.id.specialist_name);
                holder.phoneView = (TextView) view.findViewById(R.id.specialist_phone);
                holder.specialtyView = (TextView) view.findViewById(R.id.specialist_specialty);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Map<String, String> specialist = specialists.get(position);
            holder.idView.setText(specialist.get("specialist_id"));
            holder.nameView.setText(specialist.get("specialist_name"));
            holder.phoneView.setText(specialist.get("specialist_phone"));
            holder.specialtyView.setText(specialist.get("specialist_specialty"));

            return view;
        }

        public class ViewHolder {
            TextView idView;
            TextView nameView;
            TextView phoneView;
            TextView specialtyView;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.specialist_activity;
    }

    @Override
    public void finish() {
        // Reports back to the starting activity with result code 10 and an empty intent.
        setResult(REQUEST_FORM, new Intent());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The form always returns result code 10 with an id extra, so the list reloads after every
        // save or cancel from the form. The data intent is read directly, so it must not be null
        // when both codes match.
        if (resultCode == REQUEST_FORM && requestCode == REQUEST_FORM && data.hasExtra("id")) {
            loadList();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        int id = item.getItemId();
        // The context menu stores the row position as the group id, the specialist id as the item
        // id and the action as the order. The position finds the row map, and the order picks the
        // action.
        Map<String, String> specialist = adapter.getSpecialist(item.getGroupId());
        // Orders 1 to 5 match the items added in onCreateContextMenu: edit, delete, appointments,
        // call and SMS.
        switch (item.getOrder()) {
            case 1:
                openForm(id);
                return true;
            case 2:
                confirmDelete(id);
                return true;
            case 3:
                openAppointments(id);
                return true;
            case 4:
                ContactIntents.callPhone(this, specialist.get("specialist_phone"));
                return true;
            case 5:
                ContactIntents.sendSms(this, specialist.get("specialist_phone"));
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chosen language is applied before setContentView, so strings inflated from the
        // layout use it.
        DateUtils.applyLanguage(getApplication().getApplicationContext());
        setContentView(R.layout.specialist_activity);
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Map<String, String> specialist = adapter.getSpecialist(info.position);
        menu.setHeaderTitle(getResources().getString(R.string.action_specialist) + ": " + specialist.get("specialist_name"));
        // All five items share the same group and id, so only the order, from 1 to 5, tells the
        // actions apart.
        menu.add(info.position, Integer.parseInt(specialist.get("specialist_id")), 1, R.string.common_bt_edit);
        menu.add(info.position, Integer.parseInt(specialist.get("specialist_id")), 2, R.string.common_bt_delete);
        menu.add(info.position, Integer.parseInt(specialist.get("specialist_id")), 3, R.string.action_appointments);
        menu.add(info.position, Integer.parseInt(specialist.get("specialist_id")), 4, R.string.common_bt_call);
        menu.add(info.position, Integer.parseInt(specialist.get("specialist_id")), 5, R.string.common_bt_sms);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.view_pdf, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_view_pdf:
                exportReport();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading in onStart refreshes the list each time the activity becomes visible again,
        // including after returning from another screen.
        loadList();
    }

    private void openAppointments(int id) {
        Intent intent = new Intent(getApplicationContext(), AppointmentActivity.class);
        // The appointments screen receives the specialist id under the key specialist_id rather
        // than id.
        intent.putExtra("specialist_id", id);
        startActivityForResult(intent, REQUEST_APPOINTMENT);
    }

    private void exportReport() {
        // The PDFBox resource loader is initialised before the exporter is created and used.
        PDFBoxResourceLoader.init(getApplicationContext());
        PdfExporter exporter = new PdfExporter(getApplicationContext());

        String[] headers = getReportHeaders();
        // Rows come from the adapter, so the report holds only the specialists currently listed,
        // which an active search narrows.
        String[][] rows = getReportRows();
        exporter.saveTable(exporter.createTable(headers, rows), "report.pdf");
    }

    private String[] getReportHeaders() {
        return new String[]{
                getResources().getString(R.string.action_specialist),
                getResources().getString(R.string.field_specialist_phone),
                getResources().getString(R.string.field_specialist_specialty)
        };
    }

    private String[][] getReportRows() {
        int count = this.adapter.getCount();
        // One row per adapter entry, each holding name, phone and specialty in header order; an
        // empty list gives an empty rows array.
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            Map<String, String> item = this.adapter.getSpecialist(i);
            rows[i] = new String[]{
                    item.get("specialist_name"),
                    item.get("specialist_phone"),
                    item.get("specialist_specialty")
            };
        }
        return rows;
    }

    private void refresh() {
        loadList();
    }

    private void loadList() {
        // The search box may be absent, in which case the search stays as the empty string passed
        // to searchSpecialists.
        searchInput = (EditText) findViewById(R.id.et_search);
        String search = "";
        if (searchInput != null) {
            search = searchInput.getText().toString();
        }

        searchButton = (ImageButton) findViewById(R.id.btn_search);
        // Listeners are set again on each load, replacing the ones set by earlier loads.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForm(0);
            }
        });

        DatabaseHelper dh = new DatabaseHelper(this);
        List<Map<String, String>> specialist_list = dh.toSpecialistMaps(dh.searchSpecialists(search));
        // The database is closed right after reading, because the rows have already been converted
        // to maps that the adapter keeps.
        dh.closeDatabase();

        listView = (ListView) findViewById(android.R.id.list);
        registerForContextMenu(listView);
        // A new adapter is built on every load and stored in the field that the context menu and
        // report read.
        adapter = new SpecialistListAdapter(this, specialist_list);
        try {
            // Any exception from setting the choice mode is ignored so the list still loads.
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        } catch (Exception ignore) {
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                v.setSelected(false);
                // The row id is the specialist id from getItemId, while the add button passes 0,
                // which the form treats as a new record.
                openForm((int) id);
            }
        });
        listView.setAdapter(adapter);

        this.setAdjustResizeInput();
    }

    private void openForm(int id) {
        Intent intent = new Intent(getApplicationContext(), SpecialistFormActivity.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, REQUEST_FORM);
    }

    private void confirmDelete(final int id) {
        String dialog_title = getResources().getString(R.string.dialog_del_title);
        String dialog_message = getResources().getString(R.string.dialog_del_message_specialist);
        String dialog_ok = getResources().getString(R.string.common_bt_ok);
        String dialog_cancel = getResources().getString(R.string.common_bt_cancel);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SpecialistActivity.this, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(dialog_title);
        alertDialogBuilder.setMessage(dialog_message);
        alertDialogBuilder.setIcon(R.drawable.ic_info_outline_grey600_36dp);
        alertDialogBuilder.setPositiveButton(dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The specialist is deleted only after the user confirms with OK; cancel just
                // closes the dialog.
                deleteSpecialist(id);
            }
        });
        alertDialogBuilder.setNegativeButton(dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    private void deleteSpecialist(int id) {
        DatabaseHelper dh = new DatabaseHelper(this);
        dh.deleteSpecialist(id);
        dh.closeDatabase();
        // Reloading after the delete rebuilds the adapter so the removed row disappears.
        loadList();
    }
}
