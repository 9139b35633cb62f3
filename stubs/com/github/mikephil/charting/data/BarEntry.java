// Stand-in for the MPAndroidChart v2 BarEntry: an Entry drawn as one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
