package com.hk1949.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hospitals from the seed key "hospitals", filtered by the body's provinceCode, cityCode,
 * countyCode, hospitalType, hospitalLevel, search (name), physicalServiceSign and
 * remoteMedicineSign; doctorNumber is counted from the seed key "doctors".
 */
class HospitalApi implements Area {

    private static final String[] CODES = {"provinceCode", "cityCode", "countyCode", "hospitalType", "hospitalLevel"};

    @Override
    public void register(Router router) {
        router.on("hospital/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Reply.array(hospitals(req)));
            }
        });
    }

    static List<JsonObject> hospitals(Request req) {
        String search = req.param("search", "").trim();
        List<JsonObject> doctors = Seed.list("doctors");
        List<JsonObject> rows = new ArrayList<>();
        next:
        for (JsonObject hospital : Seed.list("hospitals")) {
            for (String code : CODES) {
                String wanted = req.param(code);
                if (wanted != null && !wanted.isEmpty() && !wanted.equals(Json.str(hospital, code))) {
                    continue next;
                }
            }
            if ((req.boolParam("physicalServiceSign") && !Json.bool(hospital, "physicalServiceSign"))
                    || (req.boolParam("remoteMedicineSign") && !Json.bool(hospital, "remoteMedicineSign"))
                    || !Json.str(hospital, "hospitalName").contains(search)) {
                continue;
            }
            int doctorNumber = 0;
            for (JsonObject doctor : doctors) {
                if (Json.str(hospital, "hospitalIdNo").equals(Json.str(doctor, "hospitalIdNo"))) {
                    doctorNumber++;
                }
            }
            hospital.addProperty("doctorNumber", doctorNumber);
            hospital.addProperty("hospitalLevelLabel", ExamApi.dictLabel("hospital_level", Json.str(hospital, "hospitalLevel")));
            hospital.addProperty("hospitalTypeLabel", ExamApi.dictLabel("hospital_type", Json.str(hospital, "hospitalType")));
            FileApi.absolutePic(req, hospital, "picPath");
            rows.add(hospital);
        }
        return rows;
    }
}
