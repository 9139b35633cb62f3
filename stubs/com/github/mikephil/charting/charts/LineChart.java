// Stand-in for the MPAndroidChart v2 LineChart: a line through one point per entry (its first colour), a circle
// on each point, the area below filled if asked, each value over its point and the x labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawEntries(Canvas canvas, RectF plot, float slot, float min, float max) {
        // Only the chart data's single data set is drawn, unlike MPAndroidChart, whose LineData
        // can hold several line data sets and draws each of them.
        LineDataSet dataSet = data.getDataSet();
        int count = dataSet.getEntryCount();
        if (count == 0) {
            return;
        }
        float[] xs = new float[count];
        float[] ys = new float[count];
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry entry = dataSet.getYVals().get(i);
            xs[i] = plot.left + slot * (entry.getXIndex() + 0.5f);
            ys[i] = valueY(entry.getVal(), plot, min, max);
            if (i == 0) {
                line.moveTo(xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        if (dataSet.isDrawFilled()) {
            float zeroY = valueY(0f, plot, min, max);
            Path filled = new Path(line);
            filled.lineTo(xs[count - 1], zeroY);
            filled.lineTo(xs[0], zeroY);
            filled.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dataSet.getColor(0));
            paint.setAlpha(60);
            canvas.drawPath(filled, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(dataSet.getLineWidth()));
        paint.setColor(dataSet.getColor(0));
        canvas.drawPath(line, paint);

        float radius = dp(dataSet.getCircleRadius());
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            paint.setColor(dataSet.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], radius, paint);
            if (dataSet.isDrawCircleHole()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(xs[i], ys[i], radius / 2, paint);
            }
            drawValue(canvas, dataSet.getYVals().get(i).getVal(), xs[i], ys[i] - radius,
                    dataSet.getValueTextSize());
        }
    }
}
