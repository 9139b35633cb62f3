/*
 * Base for the app's activities. setupToolbar finds the toolbar view in the layout, optionally
 * adds a padded launcher logo, installs it as the support action bar and caches a themed context
 * from it. The title and subtitle setters resolve strings through the application context and
 * write them to the current action bar, doing nothing when there is none. getContext returns the
 * themed context once a toolbar has been set up and falls back to the application context before
 * that.
 */
package com.cyvenia.DentalRecord.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyvenia.DentalRecord.R;
import com.cyvenia.DentalRecord.database.DebugHelper;

abstract public class BaseActivity extends AppCompatActivity {

    static final String TAG = "BaseActivity";
    protected Toolbar toolbar;

    protected ActionBar actionBar;
    protected Context themedContext = null;
    protected int toolbarPadding = 0;       // dp 단위입니다.

    /**
     * Subclasses supply their layout resource id here.
     */
    protected abstract int getLayoutResId();    // 추상 메서드 선언

    /**
     * The padding is stored before setup because setupToolbar reads toolbarPadding; a nonzero
     * iscustom with padding 0 therefore adds no logo.
     */
    protected void setToolbarPadding(int iscustom, int padding) {
        this.toolbarPadding = padding;
        setupToolbar(iscustom);
    }

    public void setActionBarTitle(String title) {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarSubtitle(String title) {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(title);
        }
    }

    protected void setupToolbar(int isCustom) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The logo is only added when a custom flag and a positive padding are both given;
            // setupDefaultToolbar passes 0 and skips it.
            if (isCustom != 0 && toolbarPadding > 0) {
                toolbar.setLogo(R.mipmap.ic_launcher);
                Drawable logo = toolbar.getLogo();
                // Pad the logo's ImageView inside the toolbar
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View child = toolbar.getChildAt(i);
                    if (child != null) {
                        // The exact class comparison skips ImageView subclasses; the drawable
                        // identity check then picks the view that holds the logo just set.
                        if (child.getClass() == ImageView.class) {
                            ImageView imageView = (ImageView) child;
                            if (imageView.getDrawable() == logo) {
                                float scale = getResources().getDisplayMetrics().density;
                                // Converts dp to pixels. With 8 dp at density 2.0 the padding is
                                // 16 px on every side; the cast truncates, so 3 dp at 1.5 gives 4
                                // px.
                                int paddingPixel = (int) (toolbarPadding * scale);
                                imageView.setAdjustViewBounds(true);
                                imageView.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                            }
                        }
                    }
                }
            }
            // The toolbar is registered first so that the action bar and themed context read next
            // come from this toolbar.
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            themedContext = updateThemedContext();
        } else {
            DebugHelper.logTagged(TAG, "toolbar not found");
        }
    }

    /**
     * Requires setupToolbar to have found a toolbar first; otherwise toolbar is null.
     */
    protected void setNavigationIcon(int resId) {
        toolbar.setNavigationIcon(resId);
    }

    protected void setupDefaultToolbar() {
        setupToolbar(0);
    }

    public void setActionBarSubtitleRes(int resId) {
        Context context = getApplicationContext();
        setActionBarSubtitle(context.getResources().getString(resId));
    }

    public Context getContext() {
        if (themedContext == null) {
            themedContext = getApplicationContext();
        }
        return themedContext;
    }

    /**
     * With no action bar this falls back to getContext, which keeps an existing themed context or
     * caches the application context.
     */
    public Context updateThemedContext() {
        if (actionBar != null) {
            themedContext = actionBar.getThemedContext();
        } else {
            themedContext = getContext();
        }
        return themedContext;
    }

    public void setAdjustResizeInput() {
        try {
            // Hides the soft keyboard at start and resizes the window when the keyboard shows; any
            // failure is ignored.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle(int resId) {
        Context context = getApplicationContext();
        setActionBarTitle(context.getResources().getString(resId));
    }

}
