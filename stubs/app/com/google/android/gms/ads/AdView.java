// Stand-in for the Google Mobile Ads SDK (no ad network here): see InterstitialAd. Not the real library.
package com.google.android.gms.ads;

/** Only a type: the app holds a field of it and shows no banner. */
public class AdView {
}
