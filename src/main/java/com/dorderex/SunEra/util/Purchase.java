package com.dorderex.SunEra.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON and the signature over that JSON.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.originalJson = json;
        this.signature = signature;
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
