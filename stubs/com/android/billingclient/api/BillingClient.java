// Stand-in for Google Play Billing's BillingClient. It answers unpaid: product queries find nothing
// and no purchase is made, unless a test has called testSetNextPurchase. Then that one product is
// offered and the next launchBillingFlow for it delivers a purchase to the listener, recorded in
// appserver.PlayLedger so that the app-server stand-in can verify the receipt. Answers are posted
// to the main looper, as the real client answers asynchronously.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import appserver.PlayLedger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    /**
     * Only five of the Play Billing library's response codes are defined here, with the library's
     * values.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private static String nextPurchase;

    /** Test hook: the product the next purchase flow buys (null: none; the store then offers nothing). */
    public static synchronized void testSetNextPurchase(String productId) {
        nextPurchase = productId;
    }

    private static synchronized String takeNextPurchase(String productId) {
        if (productId == null || !productId.equals(nextPurchase)) {
            return null;
        }
        nextPurchase = null;
        return productId;
    }

    private static synchronized boolean isOffered(String productId) {
        return productId != null && productId.equals(nextPurchase);
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> unconsumed = new HashSet<>();
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build() works without it; the Play Billing library's build()
         * throws IllegalArgumentException when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called, while the
     * library reports failed setups and lost connections.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(
                    new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected"), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (isOffered(sku)) {
                found.add(new SkuDetails(sku));
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        }
        if (params.skuDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set");
        }
        String productId = takeNextPurchase(params.skuDetails.getSku());
        if (productId == null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        } else {
            Purchase purchase = makePurchase(productId);
            synchronized (unconsumed) {
                unconsumed.add(purchase.getPurchaseToken());
            }
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // No connection check here; the library answers SERVICE_DISCONNECTED when the client is
        // not ready.
        boolean owned;
        synchronized (unconsumed) {
            owned = unconsumed.remove(params.purchaseToken);
        }
        BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    private Purchase makePurchase(String productId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        String json = "{\"orderId\":\"GPA." + Long.toString(now, 10) + "\",\"packageName\":\""
                + context.getPackageName() + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + now
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"quantity\":1,\"acknowledged\":false}";
        return new Purchase(json, PlayLedger.record(token, json), productId, token);
    }
}
