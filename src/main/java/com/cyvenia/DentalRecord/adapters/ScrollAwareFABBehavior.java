/*
 * Hides a FloatingActionButton while content inside a CoordinatorLayout scrolls down, and shows it
 * again on scrolling up. onNestedScroll picks the direction from dyConsumed and calls hideFab or
 * showFab. On API 14+ these animate scale and alpha through ViewCompat; below that they fall back
 * to slide animation resources. The isAnimating flag, set by the hide animation's listeners, stops
 * a hide from being restarted on every scroll event while one is still running.
 */
package com.cyvenia.DentalRecord.adapters;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.cyvenia.DentalRecord.R;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {


    /**
     * This two-argument constructor lets CoordinatorLayout create the behavior when it is named in
     * a layout attribute.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {

    }

    private static final Interpolator INTERPOLATOR = new android.support.v4.view.animation.FastOutSlowInInterpolator();

    private boolean isAnimating = false;

    /**
     * The equality test matches only scrolls on the vertical axis alone; other axis combinations
     * are left to the superclass's decision.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, final FloatingActionButton child,
                             View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(parent, child, directTargetChild, target,
                nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);
        // The button stays VISIBLE until the hide animation ends, so without the isAnimating check
        // each further downward scroll event would restart the hide.
        if (dyConsumed > 0 && !isAnimating && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible -> hide the FAB
            hideFab(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            showFab(child);
        }
    }


private void hideFab(final FloatingActionButton view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        // Shrinks and fades the button to zero. It becomes INVISIBLE only in onAnimationEnd; a
        // cancelled hide just clears the flag and leaves the button visible.
        ViewCompat.animate(view).scaleX(0f).scaleY(0f).alpha(0f)
                .setInterpolator(INTERPOLATOR).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                isAnimating = true;
            }

            @Override
            public void onAnimationCancel(View view) {
                isAnimating = false;
            }

            @Override
            public void onAnimationEnd(View view) {
                isAnimating = false;
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    } else {
        // Below ICS, loads the slide-out resource and forces a 200 ms duration with the shared
        // interpolator, then marks the button INVISIBLE when the animation ends.
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fab_slide_out);
        anim.setInterpolator(INTERPOLATOR);
        anim.setDuration(200L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                view.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(anim);
    }
}

    private void showFab(FloatingActionButton view) {
        // Visibility is set first so the grow-in animation can be seen. setListener(null) drops
        // the listener that hideFab left on this view's animator, so its end callback cannot hide
        // the button again.
        view.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(view).scaleX(1f).scaleY(1f).alpha(1f).setInterpolator(INTERPOLATOR).withLayer()
                    .setListener(null).start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fab_slide_in);
            anim.setDuration(200L);
            anim.setInterpolator(INTERPOLATOR);
            view.startAnimation(anim);
        }
    }

}
