package com.dorderex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DordeRex pay at the DordeRex server: product data from catalog.json's "products";
 * orders are kept but never paid (there is no payment behind this server).
 */
class PayApi {

    private final DordeRexServer server;
    private final List<JsonObject> orders = new ArrayList<JsonObject>();

    PayApi(DordeRexServer server) {
        this.server = server;
        server.route("pay/query", false, (body, user) -> product(body.get("productId").getAsString()));
        server.route("pay/batchQuery", false, (body, user) -> {
            JsonArray products = new JsonArray();
            for (JsonElement id : body.getAsJsonArray("productIds")) {
                products.add(product(id.getAsString()));
            }
            return products;
        });
        server.route("pay/order", true, (body, user) -> {
            JsonObject product = product(body.get("productId").getAsString());
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orders.size() + 1);
            order.addProperty("uid", user.uid);
            order.add("productId", product.get("productId"));
            order.add("price", product.get("price"));
            order.addProperty("payChannel", body.get("payChannel").getAsString());
            order.addProperty("paid", false);
            orders.add(order);
            return order;
        });
    }

    /** The catalog's product with its id. */
    private JsonObject product(String id) throws DordeRexServer.ApiException {
        JsonElement product = server.catalog.getAsJsonObject("products").get(id);
        if (product == null) {
            throw new DordeRexServer.ApiException(404, "no such product " + id);
        }
        JsonObject copy = product.getAsJsonObject().deepCopy();
        copy.addProperty("productId", id);
        return copy;
    }
}
