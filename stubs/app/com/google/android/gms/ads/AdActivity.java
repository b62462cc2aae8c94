// Stand-in for the Google Mobile Ads SDK (no ad network here): the plain ad screen that InterstitialAd.show opens.
// Not the real library.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the word "Ad". */
public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView ad = new TextView(this);
        ad.setText("Ad");
        setContentView(ad);
    }
}
