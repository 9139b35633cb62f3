/*
 * Builds the settings screen from the preferences XML and keeps each preference's summary showing
 * its current choice. onCreate loads the preferences and sets each summary from the stored value.
 * It then attaches change listeners that rewrite the summary from the incoming value or, for the
 * language, restart the host activity. onCreateView inflates the layout that holds the rate, share
 * and about buttons, and hides the about button when the screen is wide enough for two panes.
 */
package com.cyvenia.DentalRecord;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cyvenia.DentalRecord.base.BasePreferenceFragment;
import com.cyvenia.DentalRecord.database.AppRater;
import com.cyvenia.DentalRecord.database.DateUtils;

public class SettingsListFragment extends BasePreferenceFragment {

    ImageButton btnAbout;
    ImageButton btnShare;
    ImageButton btnRate;

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_list_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded from XML before findPreference below can return any of
        // them.
        addPreferencesFromResource(R.xml.preferences);

        // language options
        ListPreference lpref = (ListPreference) findPreference("conf_app_language");
        // Before any change, the summary shows the entry label of the value already stored.
        lpref.setSummary(lpref.getEntry());
        lpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Finishing the activity and starting it again with its own intent rebuilds the
                // screen in the newly chosen language. Returning true lets the new value be
                // stored.
                getActivity().finish();
                startActivity(getActivity().getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                return true;
            }
        });

        // date format options
        lpref = (ListPreference) findPreference("conf_app_date_format");
        lpref.setSummary(lpref.getEntry());
        lpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener runs before the new value is stored, so the summary is built from
                // newValue, which the list delivers as a string holding a format index.
                preference.setSummary(DateUtils.DateFormats.getDateFormatLabel(getActivity(), Integer.parseInt((String) newValue)));
                return true;
            }
        });

        // hour format options
        lpref = (ListPreference) findPreference("conf_app_hour_format");
        lpref.setSummary(lpref.getEntry());
        lpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(DateUtils.HourFormats.getHourFormatRaw(getActivity(), Integer.parseInt((String) newValue)));
                return true;
            }
        });

        // currency options
        EditTextPreference epref = (EditTextPreference) findPreference("conf_app_currency");
        // The currency is free text, so the summary shows it as typed rather than an entry label.
        epref.setSummary(epref.getText());
        epref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });

        // notation options
        lpref = (ListPreference) findPreference("conf_app_notation");
        lpref.setSummary(lpref.getEntry());
        lpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is a string index into the notation labels, so "1" shows the
                // second label of options_notation.
                preference.setSummary(getActivity().getApplicationContext().getResources().getStringArray(R.array.options_notation)[Integer.parseInt(newValue.toString())]);
                return true;
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_list_fragment, container, false);

        btnRate = (ImageButton) view.findViewById(R.id.btn_rate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.openStore(getActivity());
            }
        });

        btnShare = (ImageButton) view.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.shareApp(getActivity());
            }
        });

        btnAbout = (ImageButton) view.findViewById(R.id.btn_about);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsActivity) getActivity()).showDetailFragment();
            }
        });

        Configuration config = getResources().getConfiguration();
        // Two panes are used only in landscape on screens whose smallest width is at least 600dp.
        // A tablet with a smallest width of 800dp held sideways qualifies, while a 360dp phone
        // held sideways does not.
        boolean useTwoPaneLayout = config.orientation == Configuration.ORIENTATION_LANDSCAPE && config.smallestScreenWidthDp >= 600;

        // In two-pane mode the about button is hidden; otherwise it opens the detail fragment
        // through SettingsActivity.
        btnAbout.setVisibility(useTwoPaneLayout ? View.GONE : View.VISIBLE);

        return view;
    }
}
