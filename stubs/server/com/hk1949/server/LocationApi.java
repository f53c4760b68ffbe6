package com.hk1949.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provinces, cities and counties from the seed key "provinces"
 * ([{provinceCode, provinceName, citys: [{cityCode, cityName, pinyin, countys: [{countyCode,
 * countyName}]}]}]).
 */
class LocationApi implements Area {

    @Override
    public void register(Router router) {
        router.on("location/queryAllProvince", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Seed.array("provinces"));
            }
        });
        router.on("location/searchCity", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Reply.array(searchCities(req)));
            }
        });
    }

    /**
     * Cities (with their province code in "province") whose name or pinyin holds the search text;
     * with physicalServiceSign or remoteMedicineSign, only cities that have such a hospital.
     */
    static List<JsonObject> searchCities(Request req) {
        String search = req.param("search", "").trim().toLowerCase();
        Set<String> served = null;
        for (String sign : new String[]{"physicalServiceSign", "remoteMedicineSign"}) {
            if (req.boolParam(sign)) {
                Set<String> cities = new HashSet<>();
                for (JsonObject hospital : Seed.list("hospitals")) {
                    if (Json.bool(hospital, sign)) {
                        cities.add(Json.str(hospital, "cityCode"));
                    }
                }
                if (served != null) {
                    cities.retainAll(served);
                }
                served = cities;
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject province : Seed.list("provinces")) {
            for (JsonElement element : province.getAsJsonArray("citys")) {
                JsonObject city = element.getAsJsonObject();
                String name = Json.str(city, "cityName");
                String pinyin = Json.str(city, "pinyin");
                boolean matches = search.isEmpty() || name.contains(search)
                        || (pinyin != null && pinyin.toLowerCase().startsWith(search));
                if (matches && (served == null || served.contains(Json.str(city, "cityCode")))) {
                    city.add("province", province.get("provinceCode"));
                    city.add("provinceName", province.get("provinceName"));
                    rows.add(city);
                }
            }
        }
        return rows;
    }
}
