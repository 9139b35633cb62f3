/*
 * Shows the specialty records from the database as a list and lets the user add one from an input
 * field, rename one through a text dialog, delete one after a confirmation, and export the names
 * as a PDF table. Every change opens a DatabaseHelper, writes, closes it and then calls
 * refreshList, which re-reads all specialties and swaps in a new SpecialtyAdapter. The adapter
 * field is shared state: the report rows are read from it, so the PDF holds what the list
 * currently shows. The list is first filled in onStart, not onCreate.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.model.Specialty;
import com.cyvenia.DentalRecord.pdf.PdfExporter;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.util.List;
import java.util.Map;

public class SpecialtyActivity extends BaseActivity {

    /**
     * Both codes are 10: finish() returns 10, and onActivityResult only refreshes when the result
     * code and request code are both 10 and the returned intent carries an "id" extra.
     */
    private static final int RESULT_CODE = 10;
    private static final int REQUEST_CODE = 10;
    TextView inputField;
    ImageButton addButton;
    ImageButton editButton;
    ImageButton deleteButton;
    ListView listView;
    SpecialtyAdapter adapter;
    /**
     * Set in addSpecialty from the value saveSpecialty returns, cast to int.
     */
    int lastInsertedId = 0;

    /**
     * Backs the list with maps read by the keys "specialty_id" and "specialty_name"; the id string
     * is parsed as an int for item ids and for the row buttons' tags.
     */
    public class SpecialtyAdapter extends BaseAdapter {
        List<Map<String, String>> items;
        Context context;

        public SpecialtyAdapter(Context context, List<Map<String, String>> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Integer.parseInt throws NumberFormatException if the stored id is not a decimal
            // integer.
            return Integer.parseInt(items.get(position).get("specialty_id"));
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;

            // A new row is inflated only when the list offers no recycled view; its ViewHolder is
            // kept in the view tag, so later binds skip the findViewById calls for the two text
            // fields.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                // With a null parent, the row root's own layout params are not applied, which is
                // why the InflateParams lint warning is suppressed.
                view = inflater.inflate(R.layout.specialty_list_row, null);
                viewHolder = new ViewHolder();
                viewHolder.idText = view.findViewById(R.id.specialty_id);
                viewHolder.nameText = view.findViewById(R.id.specialty_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Map<String, String> item = items.get(position);
            viewHolder.idText.setText(item.get("specialty_id"));
            viewHolder.nameText.setText(item.get("specialty_name"));

            // The buttons are looked up and re-tagged on every bind, so a recycled row acts on the
            // id of the item it now shows. The activity fields end up pointing at the buttons of
            // the last row bound.
            editButton = view.findViewById(R.id.btn_edit);
            editButton.setTag(Integer.parseInt(item.get("specialty_id")));
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id comes from the tag, not from the position, so the click stays tied to
                    // the record's database id.
                    showEditDialog(Integer.parseInt(view.getTag().toString()));
                }
            });

            deleteButton = view.findViewById(R.id.btn_delete);
            deleteButton.setTag(Integer.parseInt(item.get("specialty_id")));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(Integer.parseInt(view.getTag().toString()));
                }
            });

            return view;
        }

        public Map<String, String> getSpecialty(int position) {
            return items.get(position);
        }

        public class ViewHolder {
            TextView idText;
            TextView nameText;
        }
    }

    /**
     * Reads the current name to prefill the dialog and closes the database before showing it. On
     * confirm the record is loaded again by id, renamed and passed to saveSpecialty. Unlike
     * addSpecialty the text is not trimmed, so only a fully empty string gets the toast; a name of
     * spaces is saved.
     */
    private void showEditDialog(final int id) {
        DatabaseHelper db = new DatabaseHelper(SpecialtyActivity.this);
        Specialty specialty = db.getSpecialty(id);
        String name = specialty.getName();
        db.closeDatabase();

        EditTextDialog dialog = new EditTextDialog(SpecialtyActivity.this,
                getResources().getString(R.string.common_bt_edit),
                new EditTextDialog.OnTextConfirmedListener() {
                    @Override
                    public void onConfirmed(String newName) {
                        if (newName.isEmpty()) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    getResources().getString(R.string.dialog_validation_message),
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else {
                            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                            Specialty specialty = db.getSpecialty(id);
                            specialty.setName(newName);
                            db.saveSpecialty(specialty);
                            db.closeDatabase();
                            refreshList();
                        }
                    }
                }
        );
        dialog.show(name);
    }

    private void exportReport() {
        // PDFBox-Android needs its resource loader initialised before any PDF is built.
        PDFBoxResourceLoader.init(getApplicationContext());
        PdfExporter pdfExporter = new PdfExporter(getApplicationContext());
        String[] headers = getReportHeaders();
        String[][] data = buildReportRows();
        // The table has a single column under the specialty header and is written as "report.pdf".
        pdfExporter.saveTable(pdfExporter.createTable(headers, data), "report.pdf");
    }

    /**
     * Only the positive button deletes; the negative one just cancels the dialog, leaving the
     * record and the list untouched.
     */
    private void confirmDelete(final int id) {
        String title = getResources().getString(R.string.dialog_del_title);
        String message = getResources().getString(R.string.dialog_del_message_specialty);
        String positiveButton = getResources().getString(R.string.common_bt_ok);
        String negativeButton = getResources().getString(R.string.common_bt_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(SpecialtyActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_info_outline_grey600_36dp);
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSpecialty(id);
            }
        });
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void deleteSpecialty(int id) {
        DatabaseHelper db = new DatabaseHelper(SpecialtyActivity.this);
        db.deleteSpecialty(id);
        db.closeDatabase();
        refreshList();
    }

    private String[] getReportHeaders() {
        return new String[]{getResources().getString(R.string.action_specialty)};
    }

    /**
     * Builds one single-cell row per adapter item, so three listed specialties give a 3x1 array of
     * names; an empty list gives zero rows.
     */
    private String[][] buildReportRows() {
        int rowCount = adapter.getCount();
        String[][] data = new String[rowCount][];

        for (int i = 0; i < rowCount; i++) {
            Map<String, String> specialtyItem = adapter.getSpecialty(i);
            data[i] = new String[]{specialtyItem.get("specialty_name")};
        }

        return data;
    }

    private void addSpecialty() {

        Boolean success = true;
        inputField = findViewById(R.id.et_add);

        Specialty specialty = new Specialty();
        // The name is trimmed first, so an input of "  " becomes "" and fails the check below, and
        // nothing is saved.
        specialty.setName(inputField.getText().toString().trim());

        // Validation
        if (specialty.getName().equals("")) {
            success = false;
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.dialog_validation_message),
                    Toast.LENGTH_SHORT
            ).show();
        }

        // If all fields OK: save
        if (success) {

            // On success the field is cleared and the list rebuilt so the new record shows at
            // once.
            DatabaseHelper db = new DatabaseHelper(SpecialtyActivity.this);
            lastInsertedId = (int) db.saveSpecialty(specialty);
            db.closeDatabase();

            // Clear inputs
            inputField.setText("");

            // Refresh list
            refreshList();
        }
    }

    /**
     * Rebinds the add button each time and builds a fresh adapter from a full database read
     * instead of updating the old one. Any exception from setChoiceMode is ignored so the adapter
     * is still set.
     */
    private void refreshList() {

        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSpecialty();
            }
        });

        DatabaseHelper db = new DatabaseHelper(SpecialtyActivity.this);
        List<Specialty> specialties = db.getAllSpecialties();
        List<Map<String, String>> items = db.toSpecialtyMaps(specialties);
        db.closeDatabase();

        listView = findViewById(android.R.id.list);

        adapter = new SpecialtyAdapter(this, items);
        try { listView.setChoiceMode(ListView.CHOICE_MODE_NONE); } catch (Exception ignored) {}
        listView.setAdapter(adapter);

        setAdjustResizeInput();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.specialty_activity;
    }

    @Override
    public void finish() {
        // The result carries an empty intent with code 10.
        Intent data = new Intent();

        setResult(RESULT_CODE, data);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_CODE && requestCode == REQUEST_CODE && data.hasExtra("id")) {
            refreshList();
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

        // Runs before setContentView, so whatever language setting it applies is in place when the
        // layout is inflated.
        DateUtils.applyLanguage(getApplication().getApplicationContext());

        setContentView(getLayoutResId());

        setupDefaultToolbar();

        // actionBar is used only after setupDefaultToolbar has run.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_pdf, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the PDF action is handled here; every other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.action_view_pdf:
                exportReport();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on each start makes the list reflect database changes made while the screen
        // was hidden.
        refreshList();
    }
}
