// Stand-in for the MPAndroidChart v2 BarLineChartBase: what the bar and line charts share. It draws the value
// scale on the left, the zero line and one slot per x label (written below), and leaves the entries to the chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private static final float LABEL_TEXT_SIZE = 10f;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();

    public BarLineChartBase(Context context) {
        super(context);
    }

    // The stand-in draws a still chart, with no touch, drag or zoom for these to switch.
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setNoDataTextDescription(String text) {
        noDataText = text;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        List<? extends Entry> entries = data.getDataSet().getYVals();
        float min = 0f;
        float max = 0f;
        for (Entry entry : entries) {
            min = Math.min(min, entry.getVal());
            max = Math.max(max, entry.getVal());
        }
        if (max == min) {
            max = min + 1f;
        }
        Paint text = labelPaint(LABEL_TEXT_SIZE, Color.DKGRAY);
        float lineHeight = text.getFontSpacing();
        float scaleWidth = Math.max(text.measureText(format(min)), text.measureText(format(max))) + dp(4);
        // A line is kept free above for the value over the highest entry, and one below for the x labels
        // (two if a negative value is written under its entry).
        RectF plot = new RectF(area.left + scaleWidth, area.top + lineHeight, area.right,
                area.bottom - lineHeight * (min < 0 ? 2 : 1));

        text.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(format(max), plot.left - dp(2), plot.top + lineHeight / 2, text);
        canvas.drawText(format(min), plot.left - dp(2), plot.bottom, text);

        List<String> xVals = data.getXVals();
        float slot = plot.width() / Math.max(1, xVals.size());
        text.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), plot.left + slot * (i + 0.5f), area.bottom - text.descent(), text);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        float zeroY = valueY(0f, plot, min, max);
        canvas.drawLine(plot.left, zeroY, plot.right, zeroY, paint);

        drawEntries(canvas, plot, slot, min, max);
    }

    // Draws the entries, entry with x index i in the slot starting at plot.left + i * slot.
    protected abstract void drawEntries(Canvas canvas, RectF plot, float slot, float min, float max);

    protected float valueY(float value, RectF plot, float min, float max) {
        return plot.bottom - (value - min) / (max - min) * plot.height();
    }

    // The value written just above a point (or below it, for a negative value).
    protected void drawValue(Canvas canvas, float value, float x, float y, float textSizeDp) {
        Paint text = labelPaint(textSizeDp, Color.BLACK);
        canvas.drawText(format(value), x, value < 0 ? y + text.getTextSize() + dp(2) : y - dp(3), text);
    }
}
