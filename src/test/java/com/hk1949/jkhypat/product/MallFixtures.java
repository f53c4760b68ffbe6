/*
 * Products come from the seed data as JSON, and Gson turns them into the bean that screens take as
 * an extra. Cart rows and addresses are inserted into the store, which assigns their ids, so a
 * screen opened afterwards loads them from the server as the user's own.
 */
package com.hk1949.jkhypat.product;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hk1949.jkhypat.bean.ProductBean;
import com.hk1949.server.Seed;
import com.hk1949.server.Store;

/**
 * Test set-up for the mall: catalogue products as the app reads them, cart rows and a shipping
 * address of a user, stored in the backend stand-in as its endpoints store them.
 */
public final class MallFixtures {

    private MallFixtures() {
    }

    public static JsonObject productJson(int productIdNo) {
        return Seed.find("products", "productIdNo", productIdNo);
    }

    public static ProductBean product(int productIdNo) {
        // Gson maps the seed product's JSON fields onto ProductBean by name.
        return new Gson().fromJson(productJson(productIdNo), ProductBean.class);
    }

    /**
     * Returns the cart id the store assigned. The stock id is "S" plus the product id, so product
     * 6 gets "S6", the value the order confirm test repeats in its hand-built cart row.
     */
    public static int cartRow(int personIdNo, int productIdNo, int buyNumber, boolean chosen) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("productIdNo", productIdNo);
        row.addProperty("stockIdNo", "S" + productIdNo);
        row.addProperty("buyNumber", buyNumber);
        row.addProperty("isChosen", chosen);
        row.addProperty("isSelfCarry", false);
        return Store.insert("productCart", "cartIdNo", row).get("cartIdNo").getAsInt();
    }

    public static void address(int personIdNo) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("consignee", "王芳");
        row.addProperty("province", "浙江省");
        row.addProperty("city", "杭州市");
        row.addProperty("county", "西湖区");
        row.addProperty("streetAddress", "文三路1号");
        row.addProperty("zipCode", "310000");
        row.addProperty("mobilePhone", "13800001003");
        // The order confirm test expects this default-flagged address to be filled in on its
        // screen.
        row.addProperty("defaultSign", true);
        Store.insert("address", "addressIdNo", row);
    }
}
