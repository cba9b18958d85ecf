package com.dorderex.SunEra.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase whose JSON, as the billing service reports it, passed the signature check.
 */
public class Purchase {

    private final String sku;
    private final String token;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
