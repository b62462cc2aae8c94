// Stand-in for the Google Mobile Ads SDK (no ad network here): see InterstitialAd. Not the real library.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
