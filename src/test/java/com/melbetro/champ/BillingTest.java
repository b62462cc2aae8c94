/*
 * Checks premium from three sources: Play billing purchases added through the test BillingClient,
 * a purchase file left in storage before start, and the last premium status recorded from the
 * server. Each test reads the purchases file and the calls into the page, which include the order
 * id and the request to validate the purchase token.
 */
package com.melbetro.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Test;

/** Job 12: premium through Play billing, and the server's or the last recorded status when billing has none. */
public class BillingTest extends AppTestBase {
    @Test
    public void pricesReachThePageAndTheFlowStaysUnpaid() throws Exception {
        // Started through AppHost rather than start(), so the calls from the first load are kept
        // and the price call can be checked.
        AppHost.start(new Intent(Intent.ACTION_MAIN));
        app = MainActivity.context;
        assertTrue(calls().contains("setBillingPrices(null, null, \"$4.99\");"));
        calls().clear();

        // With no test purchase, opening billing changes nothing: no call reaches the page and no
        // token is stored.
        go("#premium#save#open-billing#null#lifetime");
        assertTrue(calls().isEmpty());
        assertFalse(app.isPremium);
        assertFalse(json(MainActivity.purchasesInfoFile).has("purchaseToken"));
    }

    @Test
    public void purchaseIsStoredAcknowledgedAndActivatesPremium() throws Exception {
        start();
        // Added after start, so it is the billing flow opened next that finds it.
        Purchase purchase = BillingClient.addTestPurchase(Configs.lifetimePurchaseId);
        go("#premium#save#open-billing#null#lifetime");

        assertTrue(app.isPremium);
        assertTrue(purchase.isAcknowledged());
        JSONObject stored = json(MainActivity.purchasesInfoFile);
        assertEquals(purchase.getPurchaseToken(), stored.getString("purchaseToken"));
        assertEquals(purchase.getOrderId(), stored.getString("orderID"));
        // Stored as unverified; the page's set-verified-with-server-success hash marks it later.
        assertFalse(stored.getBoolean("verified-with-server"));
        assertEquals("activatePremium()", calls().get(0));
        assertTrue(calls().contains("setOrderID('" + purchase.getOrderId() + "')"));
        assertTrue(calls().contains("sendPurchaseValidateRequest('" + purchase.getPurchaseToken()
                + "', 'com.melbetro.champ', 'Android', '" + Configs.lifetimePurchaseId + "');"));
    }

    @Test
    public void purchaseIsRestoredOnResume() throws Exception {
        start();
        Purchase purchase = BillingClient.addTestPurchase(Configs.lifetimePurchaseId);
        // Pausing and resuming alone brings the purchase in, and settle lets the billing work
        // finish.
        controller.pause().resume();
        AppHost.settle();

        assertTrue(app.isPremium);
        assertEquals(purchase.getPurchaseToken(), json(MainActivity.purchasesInfoFile).getString("purchaseToken"));
        assertTrue(calls().contains("activatePremium()"));
        assertTrue(calls().contains("sendPurchaseValidateRequest('" + purchase.getPurchaseToken()
                + "', 'com.melbetro.champ', 'Android', '" + Configs.lifetimePurchaseId + "');"));
    }

    @Test
    public void unverifiedPurchaseIsSentForValidationAtStart() throws Exception {
        // A purchase stored unverified before start is sent for validation during start.
        storedFile(MainActivity.purchasesInfoFile, "{\"purchaseToken\":\"tok-9\",\"orderID\":\"order-9\",\"verified-with-server\":false}");
        AppHost.start(new Intent(Intent.ACTION_MAIN));
        assertTrue(calls().contains("setOrderID('order-9')"));
        assertTrue(calls().contains("sendPurchaseValidateRequest('tok-9', 'com.melbetro.champ', 'Android', '"
                + Configs.lifetimePurchaseId + "');"));
    }

    @Test
    public void unreachableServerFallsBackToTheLastRecordedPremium() throws Exception {
        // A signed-in user whose recorded status is premium. With no server at the reset url,
        // start falls back to that record and activates premium.
        storedFile(MainActivity.basicUserInfoFile, "{\"email\":\"ada@example.com\",\"username\":\"ada\",\"coins\":0,\"id\":12}");
        storedFile(MainActivity.purchasesInfoFile, "{\"last-recorded-is-premium-according-to-coding-champ-server\":true}");
        AppHost.start(new Intent(Intent.ACTION_MAIN));
        assertTrue(MainActivity.context.isPremium);
        assertTrue(calls().contains("activatePremium()"));
    }
}
