/*
 * Converts between plain Java collections and org.json values in both directions. toJsonCompatible
 * turns Maps into JSONObjects, converting each value, and turns Iterables into JSONArrays. toMap
 * and toList walk a JSONObject or JSONArray and use fromJsonValue to turn nested objects and
 * arrays back into Maps and Lists, with JSONObject.NULL becoming null.
 */
package in.dortarix.godel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static Object toJsonCompatible(Object o) throws JSONException {
        // Convert Map to JsonObject
        if (o instanceof Map) {
            JSONObject ret = new JSONObject();

            Map map = (Map) o;

            for (Object key : map.keySet()) {
                // Keys are converted with toString, so two keys with the same text overwrite each
                // other. A null key throws NullPointerException.
                ret.put(key.toString(), toJsonCompatible(map.get(key)));
            }

            return ret;
        }


        // Convert Set or List to JsonArray
        if (o instanceof Iterable) {
            JSONArray ret = new JSONArray();

            Iterable coll = (Iterable) o;

            for (Object val : coll) {
                // Elements are put as they are, without a further toJsonCompatible call.
                ret.put(val);
            }

            return ret;
        }

        // Any other value, including null, is returned unchanged.
        return o;
    }


    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            map.put(key, fromJsonValue(value));
        }
        return map;
    }

    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for(int i = 0; i < array.length(); i++) {
            list.add(fromJsonValue(array.get(i)));
        }
        return list;
    }

    /**
     * Trace: {"a":[1,null]} becomes a map a -> [1, null], because the array goes through toList
     * and its NULL element becomes Java null.
     */
    private static Object fromJsonValue(Object val) throws JSONException {
        if (val == JSONObject.NULL) {
            return null;
        } else if (val instanceof JSONObject) {
            return toMap((JSONObject) val);
        } else if (val instanceof JSONArray) {
            return toList((JSONArray) val);
        } else {
            return val;
        }
    }

    // Helpers for JSON objects in JSONobjects
    public static boolean isPresentJsonObject(JSONObject jsonObject) {
        // Not using JSONObject.has() here
        return jsonObject != null && jsonObject != JSONObject.NULL;
    }
    public static boolean isPresentJsonArray(JSONArray jsonArray) {
        return jsonArray != null && jsonArray != JSONObject.NULL;
    }
}
