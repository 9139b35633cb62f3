package com.cyvenia.DentalRecord.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class SavedInstanceFragment extends Fragment {

    private static final String TAG = "SavedInstanceFragment";
    private Bundle pendingBundle = null;

    // #How to deal with screen orientation changes

    public static final SavedInstanceFragment getInstance(FragmentManager fragmentManager) {
        SavedInstanceFragment fragment = (SavedInstanceFragment) fragmentManager.findFragmentByTag(TAG);

        //If the Fragment is non-null, then it is currently being
        //retained across a configuration change.
        if (fragment == null) {
            fragment = new SavedInstanceFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    // happens when (is being) created:
    public SavedInstanceFragment() {
        setRetainInstance(true);
    }

    public Bundle consumeBundle() {
        Bundle response = pendingBundle; pendingBundle = null;
        return response;
    }

    public SavedInstanceFragment storeBundle(Bundle aBundle) {
        if (pendingBundle == null) pendingBundle = aBundle;
        else pendingBundle.putAll(aBundle);
        return this;
    }
}
