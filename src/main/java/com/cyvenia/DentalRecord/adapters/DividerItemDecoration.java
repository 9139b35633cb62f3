/*
 * Draws a divider drawable from the theme's listDivider attribute after each visible RecyclerView
 * child, as a strip under it in VERTICAL mode or to its right in HORIZONTAL mode. getItemOffsets
 * reserves dividerHeight of space per item, and onDraw paints into that space, so both read the
 * same orientation and thickness.
 */
package com.cyvenia.DentalRecord.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Draws the theme's list divider between RecyclerView items
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Drawable divider;

    private int orientation;

    private int dividerHeight = 1;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads the theme's listDivider drawable; the TypedArray is recycled at once because only
        // the drawable is kept.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
        // Replaces the default of 1 with the drawable's own height, which sets the thickness in
        // both orientations; setDividerHeight can override it later.
        dividerHeight = divider.getIntrinsicHeight();
    }

    /**
     * Only HORIZONTAL or VERTICAL pass; any other value throws, including when the constructor
     * calls this.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
                              RecyclerView parent) {
        if (orientation == VERTICAL) {
            // Adds dividerHeight below each item in vertical lists, or to its right in horizontal
            // ones, so the divider drawn in onDraw has room and does not overlap the next child.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    public void setDividerHeight(int height){
        dividerHeight = height;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The strip starts just past the child's bottom margin. For example, bottom 100,
            // bottomMargin 8 and height 2 give a strip from y 108 to 110 across the padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;

            divider.setBounds(left, top, right, bottom);

            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // In horizontal mode dividerHeight is used as the strip's width, starting after the
            // child's right margin and spanning the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;

            divider.setBounds(left, top, right, bottom);

            divider.draw(c);
        }


    }

}
