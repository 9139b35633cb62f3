/*
 * Hides a floating view by sliding it down once the list has scrolled down past a threshold, and
 * slides it back up once the list scrolls up past the same threshold. Scroll deltas are added only
 * in the direction that would change the view's state, and show and hide both reset that running
 * total.
 */
package com.cyvenia.DentalRecord.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FabScrollListener extends RecyclerView.OnScrollListener {
    static final float SCROLL_THRESHOLD = 25f;
    int scrollDistance = 0;
    boolean fabVisible = true;
    private View fab;
    float fabTranslationY = 0f;

    public FabScrollListener(View fab, float fabTranslationY) {
        this.fab = fab;
        this.fabTranslationY = fabTranslationY;
    }

    public View getFAB() {
        return fab;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The check runs before dy is added, so it acts on earlier callbacks' total: downward
        // deltas of 10 give 10, 20, 30, and the hide fires on the fourth call, when 30 > 25.
        if (fabVisible && scrollDistance > SCROLL_THRESHOLD) {
            hide();
        }
        else if (!fabVisible && scrollDistance < -SCROLL_THRESHOLD) {
            show();
        }
        if ((fabVisible && dy > 0) || (!fabVisible && dy < 0)) {
            scrollDistance += dy;
        }
    }

    public void show() {
        getFAB().animate().translationY(fabTranslationY).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        scrollDistance = 0;
        fabVisible = true;
    }

    public void hide() {
        // The hidden position is 300 pixels below the resting offset given to the constructor.
        float hideDistance = fabTranslationY + 300;
        getFAB().animate().translationY(hideDistance).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        scrollDistance = 0;
        fabVisible = false;
    }

    public void setFAB(View fab) {
        this.fab = fab;
    }
}
