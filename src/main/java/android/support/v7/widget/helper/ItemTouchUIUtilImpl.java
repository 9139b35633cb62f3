/*
 * Draws a list item being dragged or swiped by shifting its view by the given offsets, then undoes
 * the shift. BaseImpl only sets and clears translation. Api21Impl first lifts the view one unit
 * above its highest sibling's elevation, saves the old elevation in a view tag, and restores it in
 * clearView. onDraw and clearView share state through that tag, so clearView must run after a
 * gesture for the saved value to be restored and dropped.
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemTouchUIUtilImpl {

    static class Api21Impl extends BaseImpl {
        Api21Impl() {
        }

        /** Returns the highest elevation among the other children of the list. */
        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            int childCount = recyclerView.getChildCount();
            // Starting at zero keeps the result at least 0, so with no other children the dragged
            // view gets elevation 1.
            float max = 0.0f;
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != itemView) {
                    float elevation = ViewCompat.getElevation(child);
                    if (elevation > max) {
                        max = elevation;
                    }
                }
            }
            return max;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                // Saving only while the tag is empty lifts the view once per gesture; e.g.
                // siblings at 2 and 4 give 5, kept on later frames.
                if (originalElevation == null) {
                    originalElevation = Float.valueOf(ViewCompat.getElevation(view));
                    ViewCompat.setElevation(view, 1.0f + findMaxElevation(recyclerView, view));
                    view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(View view) {
            Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                ViewCompat.setElevation(view, ((Float) tag).floatValue());
            }
            // Clearing the tag lets the next gesture save a fresh elevation.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }
    }

    static class BaseImpl implements ItemTouchUIUtil {
        BaseImpl() {
        }

        @Override
        public void clearView(View view) {
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
        }

        @Override
        public void onSelected(View view) {
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Offsets are relative to the layout position, so clearView resets both to zero.
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }
    }

    ItemTouchUIUtilImpl() {
    }
}
