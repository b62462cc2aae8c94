package com.melbetro.champ;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** Hosts the app in Robolectric, for the tests and the start command: starts it, plays the page and the network. */
public class AppHost {
    public static List<String> calls() {
        return ShadowPageWebView.calls;
    }

    /** Clears what one run leaves in the app's static state, and runs background tasks as they are executed. */
    public static void reset() {
        ShadowPageWebView.calls.clear();
        ShadowPageWebView.pages.clear();
        Configs.mobileAppUrl = "http://127.0.0.1:1/mobile-app"; // no server: tests that sync start one
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.transitionsAfterCompletingTask = 0;
        MainActivity.pricesAreSet = false;
        MainActivity.lifetimeItemInfo = null;
        MainActivity.mInterstitialAd = null;
        UploadProgressAndExtractChanges.isPremiumAccordingToCodingChampServer = false;
        UploadProgressAndExtractChanges.receivedResponseFromCodingChampServerOnAppStart = false;
        UploadProgressAndExtractChanges.received200StatusCodeResponseFromCodingChampServerOnAppStart = false;
        AppleAuthCallbackActivity.requestForAuthenticationWasSent = false;
        BillingClient.clearTestPurchases();
    }

    /** Launches MainActivity as a phone does (create, start, resume) and lets the first page load finish. */
    public static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** The page navigates to a URL, or to the page's base URL plus a hash. */
    public static void go(String url) {
        MainActivity.view.loadUrl(url.startsWith("#") ? MainActivity.webViewBaseUrl + url : url);
        settle();
    }

    /** The network goes down or comes up, with the broadcast that tells of it. */
    public static void network(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** Lets pending work finish: calls to the server, then posted and delayed messages, until all is quiet. */
    public static void settle() {
        for (int quiet = 0, round = 0; quiet < 2 && round < 300; round++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("OkHttp http"));
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }
}
