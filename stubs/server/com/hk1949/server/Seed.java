package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue data (cities, hospitals, dictionaries, ads, and each area's catalogues), read
 * from the one seed file: the path in the system property "api_seed", else stubs/server/seed.json
 * under the working directory, else "seed.json" on the class path. One top-level key per
 * catalogue. Callers get copies, so the seed itself never changes.
 */
public final class Seed {

    public static final String PROPERTY_SEED = "api_seed";

    private static JsonObject root;

    private Seed() {
    }

    static synchronized JsonObject root() {
        if (root == null) {
            root = load();
        }
        return root;
    }

    /**
     * The catalogue under the key as rows (copies); empty when the key is absent.
     */
    public static List<JsonObject> list(String key) {
        List<JsonObject> rows = new ArrayList<>();
        JsonElement value = root().get(key);
        if (value != null && value.isJsonArray()) {
            for (JsonElement row : value.getAsJsonArray()) {
                rows.add(row.getAsJsonObject().deepCopy());
            }
        }
        return rows;
    }

    /**
     * The catalogue under the key as an object (a copy); empty when the key is absent.
     */
    public static JsonObject object(String key) {
        JsonElement value = root().get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
    }

    public static JsonArray array(String key) {
        JsonElement value = root().get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /**
     * The row of a catalogue whose id field has the value, or null.
     */
    public static JsonObject find(String key, String idField, Object id) {
        for (JsonObject row : list(key)) {
            if (String.valueOf(id).equals(Json.str(row, idField))) {
                return row;
            }
        }
        return null;
    }

    private static File seedFile() {
        String path = System.getProperty(PROPERTY_SEED);
        return new File(path != null ? path : "stubs/server/seed.json");
    }

    private static JsonObject load() {
        byte[] data = read("seed.json");
        if (data == null) {
            throw new IllegalStateException("seed file not found: " + seedFile().getAbsolutePath()
                    + " (set -D" + PROPERTY_SEED + "=path)");
        }
        return Json.parseOrNull(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * A file that ships with the seed: "seed.json" itself or a relative path beside it (pictures
     * under "pics/"), from the seed's folder or else the class path; null when there is none.
     */
    static byte[] read(String relativePath) {
        File file = "seed.json".equals(relativePath) ? seedFile() : new File(seedFile().getParentFile(), relativePath);
        try {
            InputStream in = file.isFile() ? new FileInputStream(file) : Seed.class.getResourceAsStream("/" + relativePath);
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
