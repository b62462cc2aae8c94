package com.melbetro.champ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class ConnectivityStatusReceiver extends BroadcastReceiver {
    public static String startConnectionStatus  = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        List<String> previous = MainActivity.previous;

        if (activeNetwork != null) {
            MainActivity.view.loadUrl("javascript:isConnectedToInternet=true");
            MainActivity.loadAd();
            if (!MainActivity.pricesAreSet) {
                MainActivity.getProductDetails();
            }
        } else {
            MainActivity.view.loadUrl("javascript:isConnectedToInternet=false");
            if (previous.size() > 10) {
            }
        }
    }

    public static void assertDisconectedUrl() {
        MainActivity.view.loadUrl(MainActivity.view.getUrl() + "#network-disconnected");
    }
}
