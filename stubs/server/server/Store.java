/*
 * The server stand-in's store: named collections of JSON rows, seeded from the data files in stubs/data
 * (seed-*.json on the class path, each a JSON object of collections), kept in memory, so that what the app
 * saves is read back.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    static final String[] SEEDS = {"core", "hospitals", "payments", "health", "reminders", "pregnancy",
            "fetalheart", "videos", "friends", "start", "bridge"};

    private final Map<String, JsonArray> collections = new HashMap<String, JsonArray>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final AtomicLong ids = new AtomicLong(1000);

    /** The store with every seed file that is on the class path. */
    public static Store seeded() throws IOException {
        Store store = new Store();
        store.reseed();
        return store;
    }

    /** Drops every collection and reads the seed files again (files kept). */
    public synchronized void reseed() throws IOException {
        collections.clear();
        for (String seed : SEEDS) {
            InputStream in = Store.class.getResourceAsStream("/seed-" + seed + ".json");
            if (in == null) {
                continue;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            in.close();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                all(entry.getKey()).addAll(entry.getValue().getAsJsonArray());
            }
        }
    }

    public synchronized JsonArray all(String name) {
        JsonArray rows = collections.get(name);
        if (rows == null) {
            rows = new JsonArray();
            collections.put(name, rows);
        }
        return rows;
    }

    /** The rows whose field equals the value (compared as text). */
    public synchronized JsonArray where(String name, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement row : all(name)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized JsonObject first(String name, String field, String value) {
        JsonArray found = where(name, field, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    public synchronized void add(String name, JsonObject row) {
        all(name).add(row);
    }

    /** Removes the rows whose field equals the value; returns how many. */
    public synchronized int remove(String name, String field, String value) {
        List<JsonElement> gone = new ArrayList<JsonElement>();
        for (JsonElement row : where(name, field, value)) {
            gone.add(row);
        }
        for (JsonElement row : gone) {
            all(name).remove(row);
        }
        return gone.size();
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** A row's field as text: "" where it is missing or null. */
    static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
