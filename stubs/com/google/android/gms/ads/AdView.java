// Stand-in for the Google Mobile Ads AdView: a plain, empty View that the layouts can hold.
// The ad service is not rebuilt: it loads nothing, shows nothing and never uses the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No ad service: the request is not sent anywhere and the view stays empty.
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
