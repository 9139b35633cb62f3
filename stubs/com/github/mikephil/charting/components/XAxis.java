// Stand-in for the MPAndroidChart v2 XAxis: the settings the statistics screen gives the x axis; the stand-in
// charts always write the x labels below the bars or points.
package com.github.mikephil.charting.components;

public class XAxis {
    public void setPosition(XAxisPosition position) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }

    public enum XAxisPosition {
        BOTTOM
    }
}
