/*
 * Holds one query's result in two maps keyed by SKU, which the billing helper fills directly
 * through the package-private fields and then hands to its listener; each map holds one entry per
 * SKU, so a later entry for the same SKU replaces an earlier one.
 */
package com.dorderex.SunEra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: the verified purchases and the product details, by SKU.
 */
public class Inventory {

    final Map<String, ProductDetails> details = new HashMap<String, ProductDetails>();
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public ProductDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
