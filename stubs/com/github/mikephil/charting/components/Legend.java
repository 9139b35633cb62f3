// Stand-in for the MPAndroidChart v2 Legend: whether and how the data set's label is written above the chart.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;
    private float textSize = 10f;
    private float formSize = 8f;
    private boolean wordWrapEnabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // The label is always written above the chart, centred.
    public void setPosition(LegendPosition position) {
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    // The size of the colour square before the label; 0 leaves the label alone.
    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }

    public enum LegendPosition {
        ABOVE_CHART_CENTER
    }
}
