// Stand-in for the MPAndroidChart v2 ChartData: the x labels and the one data set a chart shows.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<D extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    private final D dataSet;

    public ChartData(List<String> xVals, D dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public D getDataSet() {
        return dataSet;
    }
}
