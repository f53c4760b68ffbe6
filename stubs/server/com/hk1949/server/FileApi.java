package com.hk1949.server;

import com.google.gson.JsonObject;

/**
 * Files: uploads kept by the server (file/download/{id}) and the catalogue pictures that ship
 * with the seed under stubs/server/pics/ (file/pic/{name}).
 */
class FileApi implements Area {

    static final String PIC_PATH = "file/pic/";

    @Override
    public void register(Router router) {
        router.on("file/download/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return Store.file(req.argInt(0));
            }
        });
        router.on(PIC_PATH + "*", new Handler() {
            @Override
            public Object handle(Request req) {
                String name = String.join("/", req.args);
                if (name.contains("..")) {
                    return null;
                }
                byte[] data = Seed.read("pics/" + name);
                return data == null ? null : Reply.raw(name.endsWith(".png") ? "image/png"
                        : name.endsWith(".html") ? "text/html; charset=utf-8" : "image/jpeg", data);
            }
        });
    }

    /**
     * Turns a seed picture name in the field ("ad1.png") into the address the app loads.
     */
    static void absolutePic(Request req, JsonObject row, String field) {
        String value = Json.str(row, field);
        if (value != null && !value.isEmpty() && !value.startsWith("http")) {
            row.addProperty(field, req.baseUrl() + Router.API_PREFIX + PIC_PATH + value);
        }
    }
}
