// Stand-in for the Google Mobile Ads AdRequest: an empty request, made by new AdRequest.Builder().build(),
// that AdView.loadAd accepts and ignores.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
