/*
 * Fills the about screen by inflating its layout and putting the app name into the thanks and
 * about strings before they are shown in two text views.
 */
package com.cyvenia.DentalRecord;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.DentalRecord.database.ResourceHelper;

public class AboutFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View v = inflater.inflate(R.layout.settings_about_fragment, container, false);
        ResourceHelper res = ResourceHelper.create(getActivity());

        String appNameString = res.getString(R.string.app_name);
        // Each occurrence of the {APP_NAME} placeholder is replaced with the app name, so a
        // translated string only needs the placeholder, never the literal name.
        String appThanks = res.replaceString(R.string.about_thanks, "{APP_NAME}", appNameString);
        String appAbout = res.replaceString(R.string.about_about, "{APP_NAME}", appNameString);

        TextView appThanksText = (TextView) v.findViewById(R.id.tv_app_thanks);
        TextView appAboutText = (TextView) v.findViewById(R.id.tv_app_description);

        appThanksText.setText(appThanks);
        appAboutText.setText(appAbout);

        return v;
    }
}
