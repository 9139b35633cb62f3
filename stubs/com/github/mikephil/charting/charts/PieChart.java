// Stand-in for the MPAndroidChart v2 PieChart: one slice per entry in the data set's colours in turn, each with
// its x label and value, and the centre text in the white hole in the middle.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    private String centerText = "";
    private float centerTextSize = 12f;

    public PieChart(Context context) {
        super(context);
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        PieDataSet dataSet = data.getDataSet();
        float total = 0f;
        for (Entry entry : dataSet.getYVals()) {
            total += entry.getVal();
        }
        float radius = Math.min(area.width(), area.height()) / 2;
        float centerX = area.centerX();
        float centerY = area.centerY();
        RectF circle = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // Slices go clockwise from the top.
        float angle = -90f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            Entry entry = dataSet.getYVals().get(i);
            float sweep = total > 0 ? 360f * entry.getVal() / total : 0f;
            paint.setColor(dataSet.getColor(i));
            canvas.drawArc(circle, angle, sweep, true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            float x = centerX + (float) Math.cos(middle) * radius * 0.75f;
            float y = centerY + (float) Math.sin(middle) * radius * 0.75f;
            Paint text = labelPaint(dataSet.getValueTextSize(), Color.BLACK);
            canvas.drawText(data.getXVals().get(entry.getXIndex()), x, y, text);
            canvas.drawText(format(entry.getVal()), x, y + text.getFontSpacing(), text);
            angle += sweep;
        }

        // The hole is always white and half the radius, which matches MPAndroidChart's defaults,
        // but the library lets both be changed and this stub does not.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, radius / 2, paint);
        StaticLayout text = textBlock(centerText, radius, dp(centerTextSize), Color.BLACK);
        drawTextBlock(canvas, text, centerX, centerY - text.getHeight() / 2f);
    }
}
