/*
 * Broadcast receiver that tells the page in MainActivity's static WebView whether a network is
 * active and, once one is, asks MainActivity to load an ad and, if prices are not set yet, fetch
 * product details.
 */
package com.melbetro.champ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityStatusReceiver extends BroadcastReceiver {
    public static String startConnectionStatus  = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null means no default network; a non-null value only shows one exists, not that the
        // internet is reachable.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            // A javascript: URL runs the script in the current page, setting a page global instead
            // of navigating.
            MainActivity.view.loadUrl("javascript:isConnectedToInternet=true");
            MainActivity.loadAd();
            if (!MainActivity.pricesAreSet) {
                MainActivity.getProductDetails();
            }
        } else {
            MainActivity.view.loadUrl("javascript:isConnectedToInternet=false");
        }
    }

    /**
     * Appends a fragment to the current URL, so the page is reloaded with that marker added.
     */
    public static void assertDisconectedUrl() {
        MainActivity.view.loadUrl(MainActivity.view.getUrl() + "#network-disconnected");
    }
}
