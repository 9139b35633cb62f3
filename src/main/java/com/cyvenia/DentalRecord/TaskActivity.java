/*
 * Lists tasks from the database with a search box and opens TaskFormActivity to add or edit a
 * task. The list is rebuilt by loadTasks in onStart, after a search, after a delete, and when the
 * form returns with an id. A long press opens a context menu that puts the task id in the group
 * id, which onContextItemSelected reads back to edit or confirm a delete. The menu action writes a
 * PDF table of the rows currently in the adapter, so the report follows the last search.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.pdf.PdfExporter;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.util.List;
import java.util.Map;

public class TaskActivity extends BaseActivity {

    //region Attributes
    private static final int REQUEST_TASK = 10;
    private static final int RESULT_TASK = 10;
    ListView taskList;					// The list view
    TaskAdapter adapter;				// The list view adapter
    ImageButton addButton; 			// Add button
    TextView searchField;			// Search query
    ImageButton searchButton;
    //endregion

    //region UI & Paint
    @Override
    protected int getLayoutResId() {
        return R.layout.task_activity;
    }
    //endregion

    private void openTaskForm(int id) {
        // An id of 0 opens an empty form for a new task; a positive id makes the form load that
        // task.
        Intent intent = new Intent(getApplicationContext(), TaskFormActivity.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, REQUEST_TASK);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Reattaches all listeners and builds a new adapter on every call, so calling it repeatedly
     * replaces the previous list instead of adding to it.
     */
    private void loadTasks(String query) {
        DatabaseHelper db = new DatabaseHelper(this);

        // Searching mechanism
        searchField = (EditText) findViewById(R.id.et_search);
        searchButton = (ImageButton) findViewById(R.id.btn_search);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        // Add button
        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTaskForm(0);
            }
        });

        // Fetch data and build list
        List<Map<String, String>> result =  db.toTaskMaps(db.searchTasks(query));
        // The rows are already copied into maps, so the database is closed before the adapter is
        // built.
        db.closeDatabase();
        taskList = (ListView) findViewById(android.R.id.list);
        // Needed for the long-press context menu built in onCreateContextMenu.
        registerForContextMenu(taskList);

        adapter = new TaskAdapter(this, result);

        // Disable the choice mode
        try { taskList.setChoiceMode(AbsListView.CHOICE_MODE_NONE); } catch (Exception ex) {}

        // On click of the task
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                view.setSelected(false);
                // The id here comes from TaskAdapter.getItemId, which is the row's task_id parsed
                // as an integer, not its position.
                openTaskForm((int) id);
            }
        });

        taskList.setAdapter(adapter);
        setAdjustResizeInput();
    }

    private String[] getReportHeaders() {
        String[] titles = {
                getResources().getString(R.string.field_task_code),
                getResources().getString(R.string.action_task),
                getResources().getString(R.string.field_task_cost)
        };
        return titles;
    }

    /**
     * Reads from the adapter, so the report has only the tasks the last search returned. For
     * example, a task with code A1 and cost 50 gives the row "[A1]", its name, and "50".
     */
    private String[][] getReportRows() {
        int size = adapter.getCount();
        String[][] content = new String[size][];

        for (int i = 0; i < size; i++) {
            Map<String, String> task = adapter.getTaskAt(i);
            String[] row = {
                    String.format("[%s]", task.get("task_code")),
                    task.get("task_name"),
                    task.get("task_cost")
            };

            content[i] = row;
        }
        return content;
    }

    private void generatePdfReport() {
        // PDFBox needs its resources loaded before PdfExporter is created.
        PDFBoxResourceLoader.init(getApplicationContext());
        PdfExporter report = new PdfExporter(getApplicationContext());

        // Uses the fixed name report.pdf each time, so a new report takes the place of the
        // previous one under that name.
        report.saveTable(report.createTable(getReportHeaders(), getReportRows()), "report.pdf");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_pdf, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_view_pdf:
                generatePdfReport();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void confirmDelete(final int taskId) {
        String title = getResources().getString(R.string.dialog_del_title);
        String message =  getResources().getString(R.string.dialog_del_message_warning);
        String yes = getResources().getString(R.string.common_bt_ok);
        String no = getResources().getString(R.string.common_bt_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_info_outline_grey600_36dp);

        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes only after OK; reloadTasks then rebuilds the list without a search
                // filter.
                deleteTask(taskId);
            }
        });

        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void deleteTask(int taskId) {
        DatabaseHelper db = new DatabaseHelper(this);
        db.deleteTask(taskId);
        db.closeDatabase();

        reloadTasks();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TaskFormActivity sets code 10 and the id extra on every exit, so the list reloads even
        // after a cancel.
        if (resultCode == RESULT_TASK && requestCode == REQUEST_TASK) {
            if (data.hasExtra("id")) {
                reloadTasks();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DateUtils.applyLanguage(getApplication().getApplicationContext());
        setContentView(getLayoutResId());

        // Set default toolbar
        setupDefaultToolbar();
        // actionBar is assumed to have been set by setupDefaultToolbar, so the two calls must stay
        // in this order.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only valid for a long press on the list registered in loadTasks, since the cast expects
        // adapter menu info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Map<String, String> task = adapter.getTaskAt(info.position);

        String title = getResources().getString(R.string.action_task);
        menu.setHeaderTitle(title + ": " + task.get("task_name"));
        // The task id goes in the group id so onContextItemSelected can recover it. Item ids 1 and
        // 2 mean edit and delete there.
        menu.add(Integer.parseInt(task.get("task_id")), 1, 1, R.string.common_bt_edit);
        menu.add(Integer.parseInt(task.get("task_id")), 2, 2, R.string.common_bt_delete);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the screen, including after the form closes, so any search text
        // stops filtering the list.
        reloadTasks();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        int taskId = item.getGroupId();
        switch (item.getItemId()) {
            case 1:
                openTaskForm(taskId);
                return true;
            case 2:
                confirmDelete(taskId);
                return true;
            default:
                return false;
        }
    }

    private void performSearch() {
        searchField = (EditText) findViewById(R.id.et_search);
        String query = searchField.getText().toString();

        // Errors from hiding the keyboard are ignored so the search still runs.
        try { getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); } catch (Exception ex) {}
        loadTasks(query);
    }

    private void reloadTasks() {
        loadTasks("");
    }

    //region Adapter
    public class TaskAdapter extends BaseAdapter {
        Context context;
        List<Map<String, String>> items;

        public TaskAdapter(Context context, List<Map<String, String>> items) {
            this.context = context;
            this.items = items;
        }

        public Map<String, String> getTaskAt(int position) {
            return items.get(position);
        }

        public class TaskViewHolder {
            TextView idText;
            TextView nameText;
            TextView costText;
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
            // Parses task_id for every row; a missing or non-numeric value throws
            // NumberFormatException.
            return Integer.parseInt(items.get(position).get("task_id"));
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskViewHolder holder = null;

            // A new row is inflated only when no recycled view is given. Otherwise the holder
            // stored in the tag is reused so findViewById is not called again.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.task_list_row, null);

                holder = new TaskViewHolder();
                holder.idText = (TextView) convertView.findViewById(R.id.task_id);
                holder.nameText = (TextView) convertView.findViewById(R.id.task_name);
                holder.costText = (TextView) convertView.findViewById(R.id.task_cost);

                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }

            Map<String, String> task = items.get(position);

            holder.idText.setText(task.get("task_id"));
            // For example, code A1 and name Cleaning are shown as "[A1] Cleaning".
            holder.nameText.setText(String.format("[%s] %s", task.get("task_code"), task.get("task_name")));
            holder.costText.setText(task.get("task_cost"));

            return convertView;
        }
    }
    //endregion
}
