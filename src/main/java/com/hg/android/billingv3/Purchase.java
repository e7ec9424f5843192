/*
 * Parses the purchase data JSON once in the constructor and keeps the product id, developer
 * payload and purchase token for the getters.
 */
package com.hg.android.billingv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (its purchase data JSON).
 */
public class Purchase {

    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Malformed JSON throws JSONException to the caller.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string for a missing field rather than throwing.
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
