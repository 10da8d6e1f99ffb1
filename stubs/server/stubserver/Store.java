/*
 * The stand-in server's data: named tables of JSON rows, loaded from stubs/server/seed.json and
 * changed by the requests. Part of the stand-in server (see StubServer).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static final String SEED = System.getProperty("stub.seed", "stubs/server/seed.json");

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private int nextId = 1000;

    public static Store load() throws IOException {
        Store store = new Store();
        String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
        for (Map.Entry<String, JsonElement> table : new JsonParser().parse(text).getAsJsonObject().entrySet())
            for (JsonElement row : table.getValue().getAsJsonArray())
                store.table(table.getKey()).add(row.getAsJsonObject());
        return store;
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose field equals value (compared as text). */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table))
            if (value != null && value.equals(text(row, field))) rows.add(row);
        return rows;
    }

    /** The first row whose field equals value, or null. */
    public JsonObject find(String table, String field, String value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it an "ID" when it has none; returns the row. */
    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("ID") || text(row, "ID").isEmpty()) row.addProperty("ID", String.valueOf(nextId++));
        table(table).add(row);
        return row;
    }

    public static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }
}
