package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * System dictionaries (sysDict/query): the body is the list of dictionary types, the answer maps
 * each type to its entries {type, label, value, sort} from the seed key "sysDict".
 */
class DictApi implements Area {

    @Override
    public void register(Router router) {
        router.on("sysDict/query", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject dictionaries = Seed.object("sysDict");
                JsonObject data = new JsonObject();
                for (JsonElement type : req.array()) {
                    String name = type.getAsString();
                    JsonElement entries = dictionaries.get(name);
                    JsonArray rows = new JsonArray();
                    if (entries != null && entries.isJsonArray()) {
                        for (JsonElement entry : entries.getAsJsonArray()) {
                            JsonObject row = entry.getAsJsonObject();
                            row.addProperty("type", name);
                            rows.add(row);
                        }
                    }
                    data.add(name, rows);
                }
                return Reply.ok(data);
            }
        });
    }
}
