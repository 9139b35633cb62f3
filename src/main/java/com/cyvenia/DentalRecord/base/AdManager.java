/*
 * Hands out one lazily created AdManager per process, and that instance builds a single AdRequest
 * on first use and gives the same request to every later caller, such as the banner loader in
 * AdsActivity. Cloning is refused, so getInstance stays the only way to reach the instance.
 */
package com.cyvenia.DentalRecord.base;

import com.cyvenia.DentalRecord.database.DebugHelper;
import com.google.android.gms.ads.AdRequest;

public class AdManager {
    static final String TAG = "Ads";
    public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static AdRequest adRequest = null;

    private static AdManager instance = null;

    private AdManager() {
    }

    ;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Builds and logs the request only on the first call; later calls return the cached static
     * object, so all banners share one request. Unlike getInstance, this method is not
     * synchronized.
     */
    public AdRequest getAdRequest() {
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
            DebugHelper.logTagged(TAG, "Ads // normal mode");
        }
        return adRequest;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed.");
    }
}
