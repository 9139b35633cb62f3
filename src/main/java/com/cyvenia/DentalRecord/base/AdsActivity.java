/*
 * Shows or removes a banner ad depending on the license state. loadBannerAd finds the ad container
 * and AdView in the subclass layout, then either loads the shared AdManager request or destroys
 * the view and hides the container. The lifecycle overrides pause and resume the banner only while
 * the app is unlicensed, and destroy it with the activity. Test mode comes from an "isTEST" intent
 * extra read in onCreate and is kept in a static field.
 */
package com.cyvenia.DentalRecord.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvenia.DentalRecord.R;
import com.cyvenia.DentalRecord.database.DebugHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class AdsActivity extends BaseActivity {
    static final String TAG2 = "AdsActivity";
    /**
     * Static, so a value set from one activity's intent stays in effect for later activities until
     * another intent carries the extra.
     */
    protected static boolean testMode = false;
    protected LinearLayout adsContainer = null;
    protected AdView adView = null;
    protected AdSize adSize = AdSize.SMART_BANNER;

    /**
     * Subclasses call this after their layout is set, since both views are found by id; a layout
     * without R.id.LinearLayoutAds is left untouched.
     */
    public void loadBannerAd() {
        // Any exception, including a ClassCastException if the ids point at other view types, is
        // swallowed, leaving the banner area as it was.
        try {
            adsContainer = (LinearLayout) findViewById(R.id.LinearLayoutAds);
            if (adsContainer != null) {

                Context context = this;
                if (!LicenseManager.getInstance().isLicensed(context)) {
                    adsContainer.setVisibility(View.VISIBLE);
                    if (testMode) {
                        adsContainer.setBackgroundColor(Color.parseColor("#FFFF99"));
                    }

                    AdManager adManager = AdManager.getInstance();
                    adView = (AdView) findViewById(R.id.ad);
                    if (adView != null) {
                        AdRequest adRequest = adManager.getAdRequest();
                        adView.loadAd(adRequest);
                    }
                } else {
                    // When licensed, the banner is destroyed and its container set to GONE so it
                    // takes no layout space.
                    adView = (AdView) findViewById(R.id.ad);
                    if (adView != null) {
                        adView.destroy();
                    }
                    adsContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Only an explicit isTEST extra changes testMode; intents without it keep the current
        // static value.
        if (bundle != null) {
            if (bundle.containsKey("isTEST")) {
                testMode = bundle.getBoolean("isTEST");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // adView is only assigned in loadBannerAd, so activities that never call it skip this.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Skipped once licensed, matching loadBannerAd, which destroys the view in that case.
        if (!LicenseManager.getInstance().isLicensed(this)) {
            if (adView != null) {
                adView.pause();
                DebugHelper.logTagged(TAG2, "Pause Ads");
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!LicenseManager.getInstance().isLicensed(this)) {
            if (adView != null) {
                adView.resume();
                DebugHelper.logTagged(TAG2, "Resume Ads");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
