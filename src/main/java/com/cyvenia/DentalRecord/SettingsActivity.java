/*
 * Builds the settings screen: on first creation it adds the list fragment, plus the about fragment
 * when the layout has a detail pane; showDetailFragment() covers the list with the about page.
 */
package com.cyvenia.DentalRecord;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyvenia.DentalRecord.base.BaseActivity;
import com.cyvenia.DentalRecord.database.DateUtils;

/**
 * Hosts the settings list, and the about page beside it on large landscape screens
 * (layout-sw600dp-land holds the detail container).
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DateUtils.applyLanguage(getApplication().getApplicationContext());
        setContentView(getLayoutResId());
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragments itself, so adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, new SettingsListFragment());
            if (findViewById(R.id.detail_container) != null) {
                transaction.add(R.id.detail_container, new AboutFragment());
            }
            transaction.commit();
        }
    }

    /**
     * Replaces the list in the main container and records it on the back stack, so Back returns to
     * the list.
     */
    public void showDetailFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new AboutFragment())
                .addToBackStack(null)
                .commit();
    }
}
