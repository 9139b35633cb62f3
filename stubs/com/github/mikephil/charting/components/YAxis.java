// Stand-in for the MPAndroidChart v2 YAxis: the settings the statistics screen gives the right axis, which it
// switches off; the stand-in charts draw no right axis.
package com.github.mikephil.charting.components;

public class YAxis {
    public void setEnabled(boolean enabled) {
    }

    public void setAxisMinValue(float min) {
    }
}
