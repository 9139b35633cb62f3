/*
 * Draws one tooth as a stack of bitmap layers: a base outline, then one overlay per marked region
 * (left, top, right, bottom, center, circle, bar, cross and break), each tinted with that region's
 * colour from the mark string held in ToothChart, and last an optional centred label. onMeasure
 * fixes viewWidth and viewHeight, and onDraw and loadBitmap use them to scale every drawable to
 * the view. The setters change state and ask for a redraw. Releases of a touch, or of the centre
 * or enter key, go to one stored click listener.
 */
package com.cyvenia.DentalRecord.dental;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cyvenia.DentalRecord.R;

public class ToothView extends View {
    private Paint paint;
    private TextPaint labelPaint;
    private String label = "";
    /**
     * Rotation in degrees applied to every layer. setToothRotation keeps it within 0..359, while
     * the XML attribute is stored as given.
     */
    private int toothRotation = 0;
    /**
     * The dispatch methods call this listener directly, because setOnClickListener is overridden
     * and does not pass the listener on to View.
     */
    private OnClickListener clickListener;
    private ToothChart toothData = new ToothChart();
    /**
     * Drawing size in pixels, set by onMeasure or setSize. Values below 1 fall back to defaultSize
     * in onDraw and loadBitmap.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Pixel size read from R.dimen.tooth_size. It is the fallback drawing size and the cap for
     * AT_MOST measuring.
     */
    int defaultSize = 0;
    int scaledDefaultSize = 0;
    /**
     * When true, a region marked #FFFFFF is drawn in #CCCCCC instead of being skipped.
     */
    boolean showWhiteAsGray = false;

    Context context;

    public ToothView(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    public ToothView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        readAttributes(attributeSet);
    }

    /**
     * Decodes a drawable and scales it to the view; onDraw calls it once for each layer on every
     * draw. With a 100×100 view, a 200×160 image exceeds the width, so both axes scale by 0.5 to
     * give 100×80. An 80×150 image exceeds only the height, so both scale by 100/150 to give about
     * 53×100. A 50×40 image fits, so it is stretched by 2 and 2.5 to exactly 100×100.
     */
    private Bitmap loadBitmap(int resource) {
        if (viewWidth < 1 || viewHeight < 1) {
            viewWidth = defaultSize;
            viewHeight = defaultSize;
        }

        // Decodes at the resource's own pixel size, with no density scaling, so outWidth and
        // outHeight are the real sizes that the scale factors are computed from.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inScaled = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // Clamping to 1 keeps the divisions below from dividing by zero.
        imageWidth = imageWidth > 0 ? imageWidth : 1;
        imageHeight = imageHeight > 0 ? imageHeight : 1;

        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (imageWidth > viewWidth) {
            scaleY = scaleX = (float) (viewWidth) / imageWidth;
        } else if (imageHeight > viewHeight) {
            scaleY = scaleX = (float) (viewHeight) / imageHeight;
        }
        else {
            scaleX = (float) viewWidth / imageWidth;
            scaleY = (float) viewHeight / imageHeight;
        }

        // The matrix scales first and then rotates about the origin. createBitmap sizes the result
        // to the transformed bounds. With no scaling and no rotation, the decoded bitmap is
        // returned as it is.
        if (scaleX != 1.0f || scaleY != 1.0f || toothRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            if (toothRotation != 0) {
                matrix.postRotate(toothRotation);
            }

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);
        }
        return bitmap;
    }

    private void readAttributes(AttributeSet attributeSet) {
        // Making the view clickable and focusable lets it receive the key and touch events handled
        // below.
        setClickable(true);
        setEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ToothView, 0, 0);
        defaultSize = (int) context.getResources().getDimension(R.dimen.tooth_size);

        try {
            int N = typedArray.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = typedArray.getIndex(i);
                // Only attribute index 0 (the label) and index 2 (the rotation) are read; any
                // other index is ignored.
                switch (attr) {
                    case 0:
                        label = typedArray.getString(attr);
                        break;
                    case 2:
                        toothRotation = typedArray.getInt(attr, toothRotation);
                        break;
                }
            }
        } finally {
            // Inside finally, so the TypedArray is recycled even if reading an attribute throws.
            scaledDefaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultSize, context.getResources().getDisplayMetrics());
            typedArray.recycle();
        }
    }

    /**
     * Scales the text size so that the label's larger dimension matches areaWidth. At size 28, a
     * label 40 wide and 20 high fitted to 25 gives 28 × 25 / 40 = 17.5. onDraw calls it only for a
     * non-empty label.
     */
    public float fitTextSize(TextPaint textPaint, int areaWidth) {
        Rect bounds = new Rect();
        float textSize = textPaint.getTextSize();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        // A label taller than it is wide is sized by its height.
        if (bounds.height() > bounds.width()) {
            textSize = textSize * areaWidth / bounds.height();
        }
        else if (areaWidth != bounds.width()) {
            textSize = textSize * areaWidth / bounds.width();
        }
        return textSize;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reports a click only when the centre or enter key is released. The event still goes on
        // to the base class.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every ACTION_UP fires the listener. The event still goes on to View's handling.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public String getData() {
        return toothData.getMarks();
    }

    public String getLabel() {
        return label;
    }

    public int getToothRotation() {
        return toothRotation;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before any measurement the default size is used; after that the canvas size replaces the
        // measured one.
        if (viewWidth < 1 || viewHeight < 1) {
            viewWidth = defaultSize;
            viewHeight = defaultSize;
        }
        else {
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawColor(Color.TRANSPARENT);

        // The base layer is drawn untinted. Each later layer puts its own filter on the shared
        // paint.
        paint.setColorFilter(null);
        canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_base), 0, 0, paint);

        // Every region follows the same rule. An empty value draws nothing, and #FFFFFF draws
        // nothing unless showWhiteAsGray turns it into #CCCCCC. Any other value tints that
        // region's drawable. Later layers paint over earlier ones, so this order is the stacking
        // order.
        String left = toothData.normalizeValue(toothData.getLeft());
        if (! left.equals("")) {
            if (left.equals("#FFFFFF") && showWhiteAsGray) {
                left = "#CCCCCC";
            }

            if (! left.equals("#FFFFFF")) {
                // The colour filter multiplies each RGB channel by the mark colour, so white
                // pixels of the drawable take the mark colour and black pixels stay black. The add
                // value of 1 only raises the blue channel by one.
                LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(left), 1);
                paint.setColorFilter(colorFilter);
                canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_left), 0, 0, paint);
            }
        }

        String top = toothData.normalizeValue(toothData.getTop());
        if (! top.equals("")) {
            if (top.equals("#FFFFFF") && showWhiteAsGray) {
                top = "#CCCCCC";
            }

            if (! top.equals("#FFFFFF")) {
                LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(top), 1);
                paint.setColorFilter(colorFilter);
                canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_top), 0, 0, paint);
            }
        }

        String right = toothData.normalizeValue(toothData.getRight());
        if (! right.equals("")) {
            if (right.equals("#FFFFFF") && showWhiteAsGray) {
                right = "#CCCCCC";
            }

            if (! right.equals("#FFFFFF")) {
                LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(right), 1);
                paint.setColorFilter(colorFilter);
                canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_right), 0, 0, paint);
            }
        }

        String bottom = toothData.normalizeValue(toothData.getBottom());
        if (! bottom.equals("")) {
            if (bottom.equals("#FFFFFF") && showWhiteAsGray) {
                bottom = "#CCCCCC";
            }

            if (! bottom.equals("#FFFFFF")) {
                LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(bottom), 1);
                paint.setColorFilter(colorFilter);
                canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_bottom), 0, 0, paint);
            }
        }

        String center = toothData.normalizeValue(toothData.getCenter());
        if (! center.equals("")) {
            if (center.equals("#FFFFFF") && showWhiteAsGray) {
                center = "#CCCCCC";
            }

            if (! center.equals("#FFFFFF")) {
                LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(center), 1);
                paint.setColorFilter(colorFilter);
                canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_center), 0, 0, paint);
            }
        }

        String circle = toothData.normalizeValue(toothData.getCircle());
        if (! circle.equals("")) {
            if (circle.equals("#FFFFFF") && showWhiteAsGray) {
                circle = "#CCCCCC";
            }

            if (! circle.equals("#FFFFFF")) {
                LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(circle), 1);
                paint.setColorFilter(colorFilter);
                canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_circle), 0, 0, paint);
            }
        }

        String bar = toothData.normalizeValue(toothData.getBar());
        if (! bar.equals("")) {
            if (bar.equals("#FFFFFF") && showWhiteAsGray) {
                bar = "#CCCCCC";
            }

            if (! bar.equals("#FFFFFF")) {
                LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(bar), 1);
                paint.setColorFilter(colorFilter);
                canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_bar), 0, 0, paint);
            }
        }

        String cross = toothData.normalizeValue(toothData.getCross());
        if (! cross.equals("")) {
            if (cross.equals("#FFFFFF") && showWhiteAsGray) {
                cross = "#CCCCCC";
            }

            if (! cross.equals("#FFFFFF")) {
                LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(cross), 1);
                paint.setColorFilter(colorFilter);
                canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_cross), 0, 0, paint);
            }
        }

        String _break = toothData.normalizeValue(toothData.getBreak());
        if (! _break.equals("")) {
            if (_break.equals("#FFFFFF") && showWhiteAsGray) {
                _break = "#CCCCCC";
            }

            if (!_break.equals("#FFFFFF")) {
                LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(_break), 1);
                paint.setColorFilter(colorFilter);
                // This region's layer is the ic_tooth_ray drawable.
                canvas.drawBitmap(loadBitmap(R.drawable.ic_tooth_ray), 0, 0, paint);
            }
        }

        if (! getLabel().equals("")) {
            labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setColor(Color.BLACK);
            // Starting from 28 gives fitTextSize bounds to scale from. The label is then sized to
            // a quarter of the view width.
            labelPaint.setTextSize(28);
            labelPaint.setTextSize(fitTextSize(labelPaint, viewWidth / 4));
            // Puts the baseline so that the text is centred vertically. With ascent −20, descent 6
            // and a height of 100, the baseline is 50 − (−14 / 2) = 57.
            canvas.drawText(label, viewWidth / 2, (int) (viewHeight / 2 - ((labelPaint.descent() + labelPaint.ascent()) / 2)), labelPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthTypeSpec = MeasureSpec.getMode(widthMeasureSpec);
        int heightTypeSpec = MeasureSpec.getMode(heightMeasureSpec);

        switch(widthTypeSpec) {
            case MeasureSpec.AT_MOST:
                // AT_MOST is capped at defaultSize, and EXACTLY takes the spec size.
                viewWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), defaultSize);
                break;
            case MeasureSpec.EXACTLY:
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                viewWidth = defaultSize;
                break;
        }

        switch(heightTypeSpec) {
            case MeasureSpec.AT_MOST:
                viewHeight = Math.min(MeasureSpec.getSize(heightMeasureSpec), defaultSize);
                break;
            case MeasureSpec.EXACTLY:
                viewHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                viewHeight = defaultSize;
                break;
        }

        // The chosen size stays in viewWidth and viewHeight for onDraw and loadBitmap.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setData(String data) {
        // Only a changed mark string triggers a relayout and redraw. data must not be null,
        // because equals is called on it.
        if (! data.equals(toothData.getMarks())) {
            toothData.setMarks(data);
            requestLayout();
            invalidate();
        }
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Replaces any earlier listener. Passing null stops click reports.
        clickListener = listener;
    }

    public void setShowWhiteAsGray(boolean showWhiteAsGray) {
        this.showWhiteAsGray = showWhiteAsGray;
        invalidate();
    }

    public void setSize(int size) {
        // Non-positive sizes are ignored. The next onMeasure recomputes both values from the
        // parent's specs, using defaultSize rather than this value as the AT_MOST cap and the
        // UNSPECIFIED size.
        if (size > 0) {
            viewWidth = size;
            viewHeight = size;
            requestLayout();
            invalidate();
        }
    }

    public void setToothRotation(int toothRotation) {
        // Normalises even negative input: −90 gives (−90 + 360) % 360 = 270, and 450 gives 90.
        // invalidate alone is enough, because the measured size does not depend on rotation.
        this.toothRotation = (toothRotation % 360 + 360) % 360;
        invalidate();
    }
}
