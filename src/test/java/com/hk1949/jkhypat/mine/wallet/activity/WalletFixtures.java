package com.hk1949.jkhypat.mine.wallet.activity;

import com.google.gson.JsonObject;
import com.hk1949.server.Store;

/**
 * Test set-up: a cloud balance and a wallet record of a user, kept as the stand-in keeps them.
 */
public final class WalletFixtures {

    private WalletFixtures() {
    }

    public static void balance(int personIdNo, double clouds) {
        JsonObject account = new JsonObject();
        account.addProperty("personIdNo", personIdNo);
        account.addProperty("balance", clouds);
        Store.insert("cloudAccount", "personIdNo", account);
    }

    public static double balanceOf(int personIdNo) {
        JsonObject account = Store.get("cloudAccount", personIdNo);
        return account == null ? 0 : account.get("balance").getAsDouble();
    }
}
