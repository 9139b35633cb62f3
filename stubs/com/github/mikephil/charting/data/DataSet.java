// Stand-in for the MPAndroidChart v2 DataSet: the entries of one series with its label, colours and value text size,
// shared by the bar, line and pie data sets.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<E extends Entry> {
    private final List<E> yVals;
    private final String label;
    protected int[] colors = new int[]{Color.GRAY};
    private float valueTextSize = 10f;

    public DataSet(List<E> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<E> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    // The colours are used in turn, one per entry.
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
