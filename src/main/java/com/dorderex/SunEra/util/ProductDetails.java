/*
 * Parses one details JSON string once, in the package-private constructor, into three fixed
 * values; a missing key yields "" for the strings and 0 for the price, as optString and optLong
 * default that way, while malformed JSON throws JSONException.
 */
package com.dorderex.SunEra.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them.
 */
public class ProductDetails {

    private final String sku;
    /**
     * Millionths of the currency unit, so 1990000 is 1.99.
     */
    private final long priceMicros;
    private final String priceString;

    ProductDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        priceMicros = o.optLong("price_amount_micros");
        priceString = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getPriceString() {
        return priceString;
    }
}
