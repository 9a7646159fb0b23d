// Stand-in for Google Play Billing's Purchase: the receipt (original JSON), its signature, the
// products bought and the purchase token.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String productId;
    private final String purchaseToken;

    Purchase(String originalJson, String signature, String productId, String purchaseToken) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    /** A purchase as Play's receipt text and signature describe it. */
    public Purchase(String jsonPurchaseInfo, String signature) throws org.json.JSONException {
        org.json.JSONObject json = new org.json.JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.productId = json.optString("productId");
        this.purchaseToken = json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
