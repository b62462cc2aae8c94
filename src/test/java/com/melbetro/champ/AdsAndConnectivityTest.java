/*
 * Checks that completed-task navigations show an interstitial ad on the second and fifth task, and
 * that a premium user gets none. It also checks that connectivity broadcasts reach the page, and
 * that coming back online loads an ad again and resends prices.
 */
package com.melbetro.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Jobs 13 and 14: interstitial ads at the task counts, and connectivity changes. */
public class AdsAndConnectivityTest extends AppTestBase {
    @Test
    public void adIsShownAtTheSecondAndFifthCompletedTask() {
        start();
        List<Integer> adScreens = new ArrayList<>();
        for (int task = 1; task <= 5; task++) {
            go("#lesson#task-completed");
            // An ad shows up as a started activity. getNextStartedActivity also takes it off the
            // queue, so each round sees only its own navigation.
            if (shadowOf(app).getNextStartedActivity() != null) {
                adScreens.add(task);
            }
        }
        assertEquals("[2, 5]", adScreens.toString());
    }

    @Test
    public void premiumUserSeesNoAd() {
        BillingClient.addTestPurchase(Configs.lifetimePurchaseId);
        start();
        assertTrue(app.isPremium);
        go("#lesson#task-completed");
        go("#lesson#task-completed");
        // With premium, the second task shows nothing and the loaded ad is still held.
        assertNotNull(MainActivity.mInterstitialAd);
    }

    @Test
    public void connectivityChangesReachThePage() {
        start();
        // Cleared first, so the later assertNotNull shows that coming online loads a new ad.
        MainActivity.mInterstitialAd = null;
        AppHost.network(false);
        assertEquals("[isConnectedToInternet=false]", calls().toString());
        assertNull(MainActivity.mInterstitialAd);

        calls().clear();
        // Reset so that coming online sends the prices again, as the expected calls show.
        MainActivity.pricesAreSet = false;
        AppHost.network(true);
        assertEquals("[isConnectedToInternet=true, setBillingPrices(null, null, \"$4.99\");]", calls().toString());
        assertNotNull(MainActivity.mInterstitialAd);
    }
}
