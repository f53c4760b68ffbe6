package com.hk1949.jkhypat.product;

import com.google.gson.JsonObject;
import com.hk1949.server.Store;

/**
 * Test set-up: a product order of a user as the stand-in keeps it (one line of a catalogue
 * product), in the given state.
 */
public final class MallOrders {

    private MallOrders() {
    }

    public static int order(int personIdNo, int state, double charge) {
        JsonObject detail = new JsonObject();
        detail.addProperty("productIdNo", 1);
        detail.addProperty("productName", "电子血压计");
        detail.addProperty("buyNum", 1);
        detail.addProperty("currentStatus", 0);
        com.google.gson.JsonArray details = new com.google.gson.JsonArray();
        details.add(detail);
        JsonObject order = new JsonObject();
        order.addProperty("personIdNo", personIdNo);
        order.addProperty("currentStatus", state);
        order.addProperty("charge", charge);
        order.addProperty("orderDateTime", System.currentTimeMillis());
        order.add("productOrderDetailList", details);
        return Store.insert("productOrder", "orderIdNo", order).get("orderIdNo").getAsInt();
    }
}
