/*
 * Edits or creates one task in a form with code, name, description and cost fields. onCreate loads
 * the task when the incoming id is positive; otherwise a new Task is used. saveTask copies and
 * checks the fields, writes valid data through DatabaseHelper and closes the screen. finish always
 * returns result 10 with an id extra, which TaskActivity uses to decide whether to reload its
 * list.
 */
package com.cyvenia.DentalRecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DatabaseHelper;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.model.Task;

public class TaskFormActivity extends BaseActivity {
    //region Attributes
    private static final int RESULT_CODE = 10;
    /**
     * Comes from the incoming intent and is then replaced by the id that saveTask returns, so
     * finish reports the saved row.
     */
    int taskId = 0;
    EditText codeInput;
    EditText nameInput;
    EditText descriptionInput;
    EditText costInput;
    /**
     * Used as-is for a new task; for an existing task it is replaced by the row from the database.
     */
    Task task = new Task();
    //endregion

    //region UI & Paint
    @Override
    protected int getLayoutResId() {
        return R.layout.task_form_activity;
    }
    //endregion

    //region Mechanics
    public void saveTask() {
        task.setCode(codeInput.getText().toString().trim());
        task.setName(nameInput.getText().toString().trim());
        task.setDescription(descriptionInput.getText().toString().trim());
        // An unparsable cost is marked invalid so the validation below flags it
        try {
            task.setCost(Double.parseDouble(costInput.getText().toString()));
        } catch (NumberFormatException ex) {
            task.setCost(-1);
        }

        boolean valid = true;

        // Errors are cleared first so a field fixed since the last attempt no longer shows an
        // error.
        codeInput.setError(null);
        nameInput.setError(null);
        costInput.setError(null);

        // === Validation ===
        if (task.getCode().equals("")) {
            codeInput.setError(getString(R.string.dialog_validation_required));
            valid = false;
        }

        if (task.getName().equals("")) {
            nameInput.setError(getString(R.string.dialog_validation_required));
            valid = false;
        }

        // Catches both a negative cost that was typed and the -1 set when parsing failed; a cost
        // of 0 passes.
        if (task.getCost() < 0) {
            costInput.setError(getString(R.string.dialog_validation_required));
            valid = false;
        }

        if (valid  == false) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message), Toast.LENGTH_SHORT).show();
        } else {
            DatabaseHelper db = new DatabaseHelper(this);
            // The returned row id is cast to int and kept so finish sends it back to the caller.
            taskId = (int) db.saveTask(task);
            db.closeDatabase();
            finish();
        }

        // Also runs after the valid branch has called finish.
        getWindow().setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
    }

    public void cancel() {
        finish();
    }
    //endregion

    @Override
    public void finish() {
        // Every exit (save, cancel or back) returns RESULT_CODE with the id extra. The id is the
        // edited task's id, or 0 for a new task that was not saved.
        Intent data = new Intent();
        data.putExtra("id", taskId);
        setResult(RESULT_CODE, data);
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

        // Re-Set default toolbar
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        codeInput = (EditText) findViewById(R.id.et_task_code);
        nameInput = (EditText) findViewById(R.id.et_task_name);
        descriptionInput = (EditText) findViewById(R.id.et_task_description);
        costInput = (EditText) findViewById(R.id.et_task_cost);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt returns 0 when the extra is missing, which leads to the new-task path below.
            taskId = extras.getInt("id");
            if (taskId > 0) {
                DatabaseHelper db = new DatabaseHelper(this);
                task = db.getTask(taskId);
                db.closeDatabase();
            }
        }

        codeInput.setText(task.getCode());
        nameInput.setText(task.getName());
        descriptionInput.setText(task.getDescription());
        // The cost is always shown as a double, so a whole number appears with a decimal part, for
        // example 5.0.
        costInput.setText(String.valueOf(task.getCost()));

        // Decides the subtitle from the loaded task's id, not from taskId.
        if (task.getId() > 0) {
            actionBar.setSubtitle(task.getName() + " :: " + getResources().getString(R.string.common_bt_edit));
        } else {
            actionBar.setSubtitle(getResources().getString(R.string.common_bt_new));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_generic_cancel_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class result is ignored; the switch alone decides the return value.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_bt_save:
                saveTask();
                return true;
            case R.id.action_bt_cancel:
                cancel();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
