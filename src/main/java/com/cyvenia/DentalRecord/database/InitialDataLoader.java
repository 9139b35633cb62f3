/*
 * Fills the task and specialty tables from string-array resources when they are empty. Each seed
 * method opens its own DatabaseHelper, inserts only when the table has no rows, counts inserts
 * that return a positive value, and closes the database before returning that count. Calling them
 * again on populated tables adds nothing and returns 0.
 */
package com.cyvenia.DentalRecord.database;

import android.content.Context;

import com.cyvenia.DentalRecord.R;
import com.cyvenia.DentalRecord.model.Specialty;
import com.cyvenia.DentalRecord.model.Task;

public class InitialDataLoader {
    Context context;

    public InitialDataLoader(Context context) {
        this.context = context;
    }

    public int seedTasks() {
        int seededCount = 0;
        String[] tasks = context.getResources().getStringArray(R.array.options_init_tasks);
        DatabaseHelper db = new DatabaseHelper(context);

        if (db.countRows("task") == 0) {
            for (String task : tasks) {
                // Each entry is split on ';' and must have at least two parts or the indexing
                // throws. The first two parts go into the task, with an empty string and 0.0 for
                // the rest.
                String[] parts = task.split(";");
                if (db.saveTask(new Task(0, parts[0], parts[1], "", +0.00)) > 0) seededCount++;
            }
        }

        db.closeDatabase();

        return seededCount;
    }

    public int seedSpecialties() {
        int seededCount = 0;
        String[] specialties = context.getResources().getStringArray(R.array.options_init_specialties);
        DatabaseHelper db = new DatabaseHelper(context);

        if (db.countRows("specialist") == 0) {
            for (String specialty : specialties) {
                if (db.saveSpecialty(new Specialty(0, specialty)) > 0) seededCount++;
            }
        }

        db.closeDatabase();

        return seededCount;
    }
}
