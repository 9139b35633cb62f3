// Stand-in for the MPAndroidChart v2 Chart base class: what the bar, line and pie charts share. It keeps the data
// it is given, draws the legend (the data set's label, above) and the description (below) around the chart's own
// drawing, and saves the drawing as a PNG.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data = null;
    protected String noDataText = "";
    private String description = "";
    private float descriptionTextSize = 10f;
    private final Legend legend = new Legend();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint blockPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionTextSize(float size) {
        descriptionTextSize = size;
    }

    public Legend getLegend() {
        return legend;
    }

    // The stand-in draws the whole chart at once, without animation.
    public void animateY(int durationMillis) {
        invalidate();
    }

    // Writes the chart as drawn now to <external storage><pathOnSD>/<title>.png; false if that failed
    // (for example before the chart has a size).
    public boolean saveToPath(String title, String pathOnSD) {
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + pathOnSD);
        folder.mkdirs();
        try {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(folder, title + ".png"))) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        area.inset(dp(8), dp(8));
        if (data == null) {
            StaticLayout text = textBlock(noDataText, area.width(), dp(12), Color.GRAY);
            drawTextBlock(canvas, text, area.centerX(), area.centerY() - text.getHeight() / 2f);
            return;
        }
        if (legend.isEnabled()) {
            area.top += drawLegend(canvas, area) + dp(4);
        }
        if (!description.isEmpty()) {
            StaticLayout text = textBlock(description, area.width(), dp(descriptionTextSize), Color.BLACK);
            drawTextBlock(canvas, text, area.centerX(), area.bottom - text.getHeight());
            area.bottom -= text.getHeight() + dp(4);
        }
        drawData(canvas, area);
    }

    // Draws the entries inside the area left free by the legend and the description.
    protected abstract void drawData(Canvas canvas, RectF area);

    // The data set's label, centred above the chart, after a square of its first colour; returns the height used.
    private float drawLegend(Canvas canvas, RectF area) {
        String label = data.getDataSet().getLabel();
        float formSize = dp(legend.getFormSize());
        float gap = formSize > 0 ? dp(4) : 0;
        blockPaint.setTextSize(dp(legend.getTextSize()));
        float width = legend.isWordWrapEnabled()
                ? area.width() - formSize - gap
                : blockPaint.measureText(label) + 1;
        StaticLayout text = textBlock(label, width, dp(legend.getTextSize()), Color.BLACK);
        float textLeft = area.centerX() + gap / 2 + formSize / 2 - width / 2;
        drawTextBlock(canvas, text, textLeft + width / 2, area.top);
        if (formSize > 0) {
            float formLeft = textLeft + text.getLineLeft(0) - gap - formSize;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(data.getDataSet().getColor(0));
            canvas.drawRect(formLeft, area.top, formLeft + formSize, area.top + formSize, paint);
        }
        return text.getHeight();
    }

    // Text wrapped to the width (and at each '\n'), centred.
    protected StaticLayout textBlock(String text, float width, float sizePx, int color) {
        TextPaint textPaint = new TextPaint(blockPaint);
        textPaint.setTextSize(sizePx);
        textPaint.setColor(color);
        return new StaticLayout(text, textPaint, Math.max(1, (int) width),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    protected void drawTextBlock(Canvas canvas, StaticLayout text, float centerX, float top) {
        canvas.save();
        canvas.translate(centerX - text.getWidth() / 2f, top);
        text.draw(canvas);
        canvas.restore();
    }

    // Sets labelPaint for one line of text centred on its x position.
    protected Paint labelPaint(float sizeDp, int color) {
        labelPaint.setTextSize(dp(sizeDp));
        labelPaint.setColor(color);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        return labelPaint;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected static String format(float value) {
        return new DecimalFormat("0.##").format(value);
    }
}
