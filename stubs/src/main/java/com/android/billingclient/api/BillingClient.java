// Stand-in for Google Play Billing: BillingClient, a client that answers UNPAID.
// - startConnection: becomes ready and calls onBillingSetupFinished(OK).
// - queryProductDetailsAsync: answers a ProductDetails for every id and type asked
//   (a subscription gets one offer with an offer token).
// - launchBillingFlow: records the flow, then ends it with onPurchasesUpdated(USER_CANCELED, null).
// - consumeAsync / acknowledgePurchase: record the token and answer OK.
// - a purchase query (billing-ktx queryPurchasesAsync) is empty. Only a test's own call adds to it:
//   addTestPurchase(productType, purchase). resetTestState() empties it; calls() lists what the
//   client was asked to do ("launchBillingFlow <type> <productId> <offerToken>", "consume <token>",
//   "acknowledge <token>"). No purchase is ever made here and no key is made.
// Callbacks arrive on the main looper, as with the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private static final Map<Purchase, String> testPurchases = new LinkedHashMap<>();
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    /** Product type strings of the older API; SkuDetailsDao puts them into SQL at compile time. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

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

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        calls.add("consume " + params.getPurchaseToken());
        mainHandler.post(() -> listener.onConsumeResponse(result(OK, ""), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        calls.add("acknowledge " + params.getPurchaseToken());
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
            calls.add("launchBillingFlow " + p.getProductDetails().getProductType() + " "
                    + p.getProductDetails().getProductId() + " " + p.getOfferToken());
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(USER_CANCELED, "User canceled (stand-in: unpaid)"), null));
        return result(OK, "");
    }

    /** The purchases of a type that tests added; empty otherwise. */
    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : testPurchases.entrySet()) {
            if (entry.getValue().equals(productType)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /** Test hook: a later purchase query of productType finds this purchase. */
    public static synchronized void addTestPurchase(String productType, Purchase purchase) {
        testPurchases.put(purchase, productType);
    }

    /** Test hook: forgets added purchases and recorded calls. */
    public static synchronized void resetTestState() {
        testPurchases.clear();
        calls.clear();
    }

    /** Test hook: what the clients were asked to do, in order. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
