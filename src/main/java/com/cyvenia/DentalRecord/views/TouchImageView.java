/*
 * Lets the user pinch to zoom the shown image. Every touch goes to a ScaleGestureDetector, whose
 * listener multiplies a running scale and applies it to the whole view on both axes.
 */
package com.cyvenia.DentalRecord.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView the user can pinch-zoom. */
public class TouchImageView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running product to the range 1 to 5. At 4, a factor of 1.5 would give
                // 6, which is held at 5. Pinching in never shrinks the view below its normal size.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the later events of the gesture coming to this view, and the
        // detector needs them to follow a pinch.
        return true;
    }
}
