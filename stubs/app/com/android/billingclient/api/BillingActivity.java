// Stand-in for the Play billing library (no store here): the plain purchase screen that launchBillingFlow opens.
// Not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the product's title and price from the store's listing; buying isn't possible here. */
public class BillingActivity extends Activity {
    public static final String EXTRA_PRODUCT_ID = "productId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView screen = new TextView(this);
        ProductDetails details = BillingClient.listed(getIntent().getStringExtra(EXTRA_PRODUCT_ID));
        if (details != null) {
            screen.setText(details.getTitle() + "\n" + details.getOneTimePurchaseOfferDetails().getFormattedPrice());
        }
        setContentView(screen);
    }
}
