/*
 * Gives a support-library Fragment the behaviour of the framework PreferenceFragment by driving a
 * PreferenceManager through reflection on its non-public constructor and methods. onCreate creates
 * the manager, so addPreferencesFromResource and addPreferencesFromIntent may only run after it;
 * each inflates into the current screen and installs the result. The screen is bound to the
 * ListView with id android.R.id.list either directly in onActivityCreated or through a handler
 * message once a screen is set and the activity exists. Lifecycle callbacks forward activity
 * results, stop and destroy to the manager, and save or restore the screen's hierarchy state.
 */
package com.cyvenia.DentalRecord.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

abstract public class BasePreferenceFragment extends Fragment {
    private static final String PREFERENCES_KEY = "android:preferences";
    private static final int REQUEST_CODE = 100;

    private static final int MSG_BIND_PREFS = 1;

    /**
     * Binding goes through a message so that several screen changes before the message is handled
     * lead to a single bind; the handler runs on the looper of the thread that constructs the
     * fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_PREFS:
                    bindPreferenceScreen();
                    break;
            }
        }
    };
    /**
     * screenSet records that a non-null screen was installed and activityCreated that
     * onActivityCreated ran; a bind message is only sent when both hold.
     */
    private boolean screenSet;
    private boolean activityCreated;
    private PreferenceManager preferenceManager;


    /**
     * Posted from ensureListView and removed in onDestroyView, so it does not run after listView
     * has been cleared.
     */
    private final java.lang.Runnable focusRunnable = new java.lang.Runnable() {
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    private ListView listView;


    /**
     * Looks up a preference by its key.
     *
     * @param key preference key
     * @return the preference object, or null if the preference manager is not created yet.
     * @see Preference
     */
    public Preference findPreference(CharSequence key) {
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }


    /**
     * Each reflective helper looks up a hidden PreferenceManager member by name and parameter
     * types and rethrows any failure, including a missing method, as a RuntimeException.
     */
    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            Method dispatchActivityResultMethod = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult", int.class, int.class, Intent.class);
            dispatchActivityResultMethod.setAccessible(true);
            dispatchActivityResultMethod.invoke(preferenceManager, requestCode, resultCode, data);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }


    private void setPreferenceFragment(PreferenceFragment preferenceFragment) {

        try {
            Method setFragmentMethod = PreferenceManager.class.getDeclaredMethod("setFragment", PreferenceFragment.class);
            setFragmentMethod.setAccessible(true);
            setFragmentMethod.invoke(preferenceManager, preferenceFragment);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The hidden setPreferences returns whether the screen changed; only then, and with a non-null
     * screen, is a bind scheduled, so installing the same screen again binds nothing.
     */
    private void setPreferenceScreenInternal(PreferenceScreen preferenceScreen) {
        boolean result = false;

        try {
            Method setPreferencesMethod = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            setPreferencesMethod.setAccessible(true);
            result = (Boolean) setPreferencesMethod.invoke(preferenceManager, preferenceScreen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


        if (result && preferenceScreen != null) {
            screenSet = true;
            if (activityCreated) {
                sendBindMessage();
            }
        }
    }

    /**
     * Goes through getListView, which throws IllegalStateException if the fragment has no view
     * yet.
     */
    private void bindPreferenceScreen() {
        PreferenceScreen preferenceScreen = getPreferenceScreenInternal();
        if (preferenceScreen != null) {
            preferenceScreen.bind(getListView());
        }
    }

    /**
     * Caches the list on first use; the fragment's view must exist, so this only works between
     * onCreateView and onDestroyView.
     */
    private void ensureListView() {
        if (listView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        View rawListView = root.findViewById(android.R.id.list);
        // instanceof is also false for null, so a layout without android.R.id.list fails here with
        // the not-a-ListView message.
        if (!(rawListView instanceof ListView)) {
            throw new RuntimeException("Content has view with id attribute 'android.R.id.list' that is not a ListView class");
        }

        listView = (ListView) rawListView;
        if (listView == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        handler.post(focusRunnable);
    }

    /**
     * No message is sent when a bind is already queued, so at most one is pending.
     */
    private void sendBindMessage() {
        if (!handler.hasMessages(MSG_BIND_PREFS)) {
            Message msg = handler.obtainMessage(MSG_BIND_PREFS);
            msg.sendToTarget();
        }
    }

    private void checkPreferenceManager() {
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
    }

    /**
     * Builds the manager with the host activity and REQUEST_CODE through the hidden constructor;
     * getActivity must be non-null, which holds from onCreate onward.
     */
    private PreferenceManager createPreferenceManager() {
        PreferenceManager preferenceManager = null;
        try {
            Constructor cons = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            cons.setAccessible(true);
            preferenceManager = (PreferenceManager) cons.newInstance(getActivity(), REQUEST_CODE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return preferenceManager;
    }

    private PreferenceScreen getPreferenceScreenInternal() {
        try {

            Method getPreferenceScreenMethod = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            getPreferenceScreenMethod.setAccessible(true);
            return (PreferenceScreen) getPreferenceScreenMethod.invoke(preferenceManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void dispatchDestroy() {

        try {
            Method dispatchActivityDestroyMethod = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");

            dispatchActivityDestroyMethod.setAccessible(true);
            dispatchActivityDestroyMethod.invoke(preferenceManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    private void dispatchStop() {
        try {
            Method dispatchActivityStopMethod = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            dispatchActivityStopMethod.setAccessible(true);
            dispatchActivityStopMethod.invoke(preferenceManager);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Public wrapper around the hidden inflateFromResource; the manager must already exist.
     */
    public PreferenceScreen inflateFromResource(Context context, int resId, PreferenceScreen rootPreferences) {

        try {
            Method inflateFromResourceMethod = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            inflateFromResourceMethod.setAccessible(true);

            return (PreferenceScreen) inflateFromResourceMethod.invoke(preferenceManager, context, resId, rootPreferences);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }

    public PreferenceScreen inflateFromIntent(Intent queryIntent, PreferenceScreen rootPreferences) {
        try {
            Method inflateFromIntentMethod = PreferenceManager.class.getDeclaredMethod("inflateFromIntent", Intent.class, PreferenceScreen.class);
            inflateFromIntentMethod.setAccessible(true);

            return (PreferenceScreen) inflateFromIntentMethod.invoke(preferenceManager, queryIntent, rootPreferences);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public void addPreferencesFromResource(int preferencesResId) {
        checkPreferenceManager();

        // Passing the current screen as the root adds the new preferences to it, so repeated calls
        // extend one hierarchy instead of replacing it.
        setPreferenceScreenInternal(inflateFromResource(getActivity(), preferencesResId, getPreferenceScreenInternal()));
    }


    public void addPreferencesFromIntent(Intent intent) {
        checkPreferenceManager();

        setPreferenceScreenInternal(inflateFromIntent(intent, getPreferenceScreenInternal()));
    }


    public ListView getListView() {
        ensureListView();
        return listView;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetching the list here fails early if the layout from getLayoutResId lacks a ListView
        // with id android.R.id.list.
        final ListView lv = getListView();
        lv.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        // Screens added during onCreate were not bound yet because activityCreated was still
        // false, so they are bound directly here.
        if (screenSet) {
            bindPreferenceScreen();
        }

        activityCreated = true;
        // State saved under PREFERENCES_KEY is restored only when a screen has already been
        // re-added; with no screen it is dropped.
        if (savedInstanceState != null) {
            Bundle container = savedInstanceState.getBundle(PREFERENCES_KEY);
            if (container != null) {
                PreferenceScreen screen = getPreferenceScreenInternal();
                if (screen != null) {
                    screen.restoreHierarchyState(container);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = createPreferenceManager();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass layout must contain a ListView with id android.R.id.list for getListView to
        // succeed.
        View layout = inflater.inflate(getLayoutResId(), container, false);
        return layout;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatchDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing listView and the pending callbacks keeps queued work off the old view;
        // ensureListView looks the list up again for a new view.
        listView = null;
        handler.removeCallbacks(focusRunnable);
        handler.removeMessages(MSG_BIND_PREFS);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Screen state is nested in its own bundle so that onActivityCreated can find it by
        // PREFERENCES_KEY.
        PreferenceScreen screen = getPreferenceScreenInternal();
        if (screen != null) {
            Bundle container = new Bundle();
            screen.saveHierarchyState(container);
            outState.putBundle(PREFERENCES_KEY, container);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchStop();
    }

    protected abstract int getLayoutResId();
}
