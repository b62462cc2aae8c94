// Stand-in for the Google Mobile Ads SDK (no ad network here): see InterstitialAd. Not the real library.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
