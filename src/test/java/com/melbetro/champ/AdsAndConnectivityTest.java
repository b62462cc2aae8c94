package com.melbetro.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

/** Jobs 13 and 14: interstitial ads at the task counts, and connectivity changes. */
public class AdsAndConnectivityTest extends AppTestBase {
    @Test
    public void adIsShownAtTheSecondAndFifthCompletedTask() {
        start();
        go("#lesson#task-completed");
        assertNotNull(MainActivity.mInterstitialAd);
        go("#lesson#task-completed");
        assertNull("shown and dismissed", MainActivity.mInterstitialAd);

        AppHost.network(true);
        go("#lesson#task-completed");
        go("#lesson#task-completed");
        assertNotNull(MainActivity.mInterstitialAd);
        go("#lesson#task-completed");
        assertNull(MainActivity.mInterstitialAd);
    }

    @Test
    public void premiumUserSeesNoAd() {
        BillingClient.addTestPurchase(Configs.lifetimePurchaseId);
        start();
        assertTrue(app.isPremium);
        go("#lesson#task-completed");
        go("#lesson#task-completed");
        assertNotNull(MainActivity.mInterstitialAd);
    }

    @Test
    public void connectivityChangesReachThePage() {
        start();
        MainActivity.mInterstitialAd = null;
        AppHost.network(false);
        assertEquals("[isConnectedToInternet=false]", calls().toString());
        assertNull(MainActivity.mInterstitialAd);

        calls().clear();
        MainActivity.pricesAreSet = false;
        AppHost.network(true);
        assertEquals("[isConnectedToInternet=true, setBillingPrices(null, null, \"$4.99\");]", calls().toString());
        assertNotNull(MainActivity.mInterstitialAd);
    }
}
