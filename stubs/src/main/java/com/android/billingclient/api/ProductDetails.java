// Stand-in for Google Play Billing: ProductDetails, the description of one product. A subscription
// has one offer (SubscriptionOfferDetails) with an offer token; an in-app product has none.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        this.subscriptionOfferDetails = BillingClient.SkuType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId))
                : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
