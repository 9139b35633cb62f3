// Stand-in for the MPAndroidChart v2 YAxis: the settings the statistics screen gives the right axis, which it
// switches off; the stand-in charts draw no right axis.
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;
    private float axisMinValue = 0f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }
}
