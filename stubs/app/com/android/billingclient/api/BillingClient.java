// Stand-in for the Play billing library (no store here): see BillingClient. Not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play billing. It answers unpaid: a flow opens the purchase screen, then ends in USER_CANCELED, and no
 * purchase exists unless a test's own call to {@link #addTestPurchase} made one. Answers come on the main thread, as Play's do.
 */
public class BillingClient {
    /**
     * Only two codes exist here, and every answer uses one of them. Play billing also reports
     * failures such as SERVICE_UNAVAILABLE.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The store's listing for this app. */
    static final List<ProductDetails> LISTING = Collections.singletonList(
            new ProductDetails("javascript_champ_lifetime", ProductType.INAPP, "Lifetime Premium", "$4.99"));

    private static final List<Purchase> purchases = new ArrayList<>();

    /** The listed product with this id, or null. */
    static ProductDetails listed(String productId) {
        for (ProductDetails details : LISTING) {
            if (details.getProductId().equals(productId)) {
                return details;
            }
        }
        return null;
    }

    /** For a test's own use only: the store now holds an unacknowledged purchase of this product. */
    public static Purchase addTestPurchase(String productId) {
        Purchase purchase = new Purchase(productId, "order-" + (purchases.size() + 1), "token-" + productId + "-" + (purchases.size() + 1));
        purchases.add(purchase);
        return purchase;
    }

    /** For a test's own use only: the store holds no purchase again. */
    public static void clearTestPurchases() {
        purchases.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; Play billing's client uses it to bind to the store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This does nothing in this stub; in Play billing it lets pending purchases be delivered.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * The client is ready at once and always answers OK, unlike Play billing, whose connection is
     * made asynchronously, can fail and can later drop. onBillingServiceDisconnected is never
     * called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = listed(product.productId);
            if (details != null && details.productType.equals(product.productType)) {
                found.add(details);
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            ProductDetails details = listed(purchase.productId);
            if (details != null && details.productType.equals(params.productType)) {
                owned.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams wanted : params.productDetailsParamsList) {
            activity.startActivity(new Intent(activity, BillingActivity.class)
                    .putExtra(BillingActivity.EXTRA_PRODUCT_ID, wanted.productDetails.getProductId()));
            for (Purchase purchase : purchases) {
                if (purchase.productId.equals(wanted.productDetails.getProductId()) && !purchase.isAcknowledged()) {
                    bought.add(purchase);
                }
            }
        }
        BillingResult result = new BillingResult(bought.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        main.post(() -> listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
