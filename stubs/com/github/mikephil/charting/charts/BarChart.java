// Stand-in for the MPAndroidChart v2 BarChart: one bar per entry, in the data set's colours in turn, with its
// value over it and the x labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected void drawEntries(Canvas canvas, RectF plot, float slot, float min, float max) {
        BarDataSet dataSet = data.getDataSet();
        float zeroY = valueY(0f, plot, min, max);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            BarEntry entry = dataSet.getYVals().get(i);
            float left = plot.left + slot * entry.getXIndex();
            float y = valueY(entry.getVal(), plot, min, max);
            paint.setColor(dataSet.getColor(i));
            canvas.drawRect(left + slot * 0.1f, Math.min(y, zeroY), left + slot * 0.9f, Math.max(y, zeroY), paint);
            drawValue(canvas, entry.getVal(), left + slot / 2, y, dataSet.getValueTextSize());
        }
    }
}
