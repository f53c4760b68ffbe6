package com.hk1949.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertisements from the seed key "advertisements", filtered by the body's adLocation,
 * currentStatus and adApp. A link of the seed starting with "/" is a page of this server.
 */
class AdvertisementApi implements Area {

    private static final String[] FILTERS = {"adLocation", "currentStatus", "adApp"};

    @Override
    public void register(Router router) {
        router.on("advertisement/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> rows = new ArrayList<>();
                next:
                for (JsonObject ad : Seed.list("advertisements")) {
                    for (String filter : FILTERS) {
                        String wanted = req.param(filter);
                        if (wanted != null && !wanted.equals(Json.str(ad, filter))) {
                            continue next;
                        }
                    }
                    FileApi.absolutePic(req, ad, "adPathPic");
                    String link = Json.str(ad, "linkSite");
                    if (link != null && link.startsWith("/")) {
                        ad.addProperty("linkSite", req.baseUrl() + link);
                    }
                    rows.add(ad);
                }
                return Reply.ok(Reply.array(rows));
            }
        });
    }
}
