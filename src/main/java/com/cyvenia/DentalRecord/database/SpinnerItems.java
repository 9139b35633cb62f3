package com.cyvenia.DentalRecord.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvenia.DentalRecord.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Custom data structure to handle spinner list values stored in the database and list labels
 * (shown in screen).
 * Database data must be retrieved in the first two fields, first the value, second the label shown.
 */

public class SpinnerItems {
    // Values stored in the database
    private String[] values;

    // Values shown in the app screen
    private String[] labels;

    // Current Android context
    private Context context;

    // Alignment for text
    public enum Alignment { LEFT, CENTER, RIGHT }

    public SpinnerItems(Context context) {
        values = new String[0];
        labels = new String[0];
        this.context = context;
    }

    /**
     * With null values the labels array doubles as the values, so both fields refer to the same
     * array.
     */
    public SpinnerItems(Context context, String[] values, String[] labels) {
        this.context = context;
        this.labels = labels;
        if (values != null) {
            this.values = values;
        } else {
            this.values = labels;
        }
    }

    /** Get item array index by value */
    public int indexOfValue(int value) {
        // Matches on the decimal text of value. Returns -1 when no item has that value.
        return Arrays.asList(values).indexOf(String.valueOf(value));
    }

    /** Load items from an SQL query. Returns the number of items added */
    public int loadFromDatabase(String sql) {
        return loadItems(sql, "");
    }

    /** Load items from SQL and add a first item. Returns the number of items added */
    public int loadItems(String sql, String firstItem) {
        // Open database
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            count = cursor.getCount();
            // One extra slot is reserved for the leading item before the rows are copied.
            if (!firstItem.equals("")) { count ++; }
            values = new String[count];
            labels = new String[count];
            int idx = 0;
            if (!firstItem.equals("")) {
                values[0] = "0";
                labels[0] = firstItem;
                idx = 1;
            }
            if (cursor.moveToFirst()) {
                do {
                    values[idx] = cursor.getString(0);
                    labels[idx] = cursor.getString(1);
                    idx++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Close database
        dbHelper.closeDatabase();
        return count;
    }

    /** Create default adapter for Spinner control */
    public ArrayAdapter<String> createAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
            android.R.layout.simple_spinner_dropdown_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** Create aligned adapter for Spinner control */
    public AlignedArrayAdapter createAlignedAdapter(SpinnerItems.Alignment alignment) {
        return new AlignedArrayAdapter(context, labels, alignment);
    }

    /** Obtain the number of spinner items */
    public int size() {
        return values.length;
    }

    /** Return integer item value using label array position */
    public int getIntValueAt(int position) {
        int iresult = 0;
        // Out-of-range positions return 0, the same value given to the leading item. A non-numeric
        // value throws NumberFormatException.
        if (position >= 0 && position < values.length) {
            iresult = Integer.parseInt(values[position]);
        }
        return iresult;
    }

    /** Return string values array */
    public String[] getValues() {
        return values;
    }

    /** Return string labels array */
    public String[] getLabels() {
        return labels;
    }

    /** Custom adapter based on ArrayAdapter allowing horizontal text alignment */
    public static class AlignedArrayAdapter extends ArrayAdapter {
        private ArrayList<String> items;
        private LayoutInflater inflater;
        Context context;
        Alignment alignment = Alignment.LEFT;

        public AlignedArrayAdapter(Context context, ArrayList<String> items, Alignment alignment) {
            super(context, R.layout.spinner_text_layout, items);
            this.context = context;
            this.alignment = alignment;
            this.items = items;
            this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public AlignedArrayAdapter(Context context, String[] items, Alignment alignment) {
            super(context, R.layout.spinner_text_layout, items);
            this.context = context;
            this.alignment = alignment;
            this.items = new ArrayList<>(Arrays.asList(items));
            this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /** Obtain an item */
        public String getItemAt(int position) {
            return items.get(position);
        }

        /** Add an item */
        public void addItem(String item) {
            items.add(item);
            notifyDataSetChanged();
        }

        /** @see ArrayAdapter#getCount() */
        public int getCount() {
            return items.size();
        }

        /** @see ArrayAdapter#getDropDownView(int, View, ViewGroup) */
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // Drop-down rows reuse the same layout and alignment as the closed spinner.
            return getView(position, view, parent);
        }

        /** @see ArrayAdapter#getItem(int) */
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /** @see ArrayAdapter#getItemId(int) */
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when items are added.
            return position;
        }

        /** @see ArrayAdapter#getView(int, View, ViewGroup) */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // attachToRoot is false because the spinner attaches the returned row itself.
                convertView = inflater.inflate(R.layout.spinner_text_layout, parent, false);
            }
            TextView label = convertView.findViewById(R.id.text_for_spinner);
            label.setText(this.items.get(position));
            // Gravity is reset on every call because convertView may be a recycled row.
            switch(alignment) {
            case LEFT:
                label.setGravity(Gravity.START);
                break;

            case CENTER:
                label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                break;

            case RIGHT:
                label.setGravity(Gravity.END);
                break;
            }
            return convertView;
        }
    }
}
