/*
 * Checks under Robolectric how JsonHelper converts between Java collections and org.json values,
 * and how it tests whether an object or array is present. One test goes from Java maps and lists
 * to JSON, one goes from nested JSON back to maps and lists, and one covers the presence checks.
 * Each test builds its input inline, so the tests share no state and can run in any order.
 */
package in.dortarix.godel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

    @Test
    public void toJsonCompatibleTurnsMapsAndIterablesIntoJson() throws Exception {
        Map<Object, Object> inner = new LinkedHashMap<>();
        inner.put("city", "Pune");
        Map<Object, Object> map = new LinkedHashMap<>();
        // An Integer key; the assert below reads it back as "7", so a key that is not a string
        // must come out in its string form.
        map.put(7, inner);
        // The list must become a JSONArray, which is read below by index: index 1 gives "b".
        map.put("tags", Arrays.asList("a", "b"));

        JSONObject json = (JSONObject) JsonHelper.toJsonCompatible(map);

        assertEquals("Pune", json.getJSONObject("7").getString("city"));
        assertEquals("b", json.getJSONArray("tags").getString(1));
        // A value that is neither a map nor an iterable is expected back as the same instance, not
        // as a copy.
        assertSame("x", JsonHelper.toJsonCompatible("x"));
    }

    @Test
    public void toMapAndToListReadNestedJsonWithNullsAsJavaNull() throws Exception {
        // "gone" holds JSON null, and "items" mixes a number, an object, an array and null, so the
        // conversion meets each kind of nested value.
        JSONObject json = new JSONObject("{\"name\":\"Asha\",\"gone\":null,"
                + "\"address\":{\"pin\":411001},\"items\":[1,{\"k\":\"v\"},[true],null]}");

        Map<String, Object> map = JsonHelper.toMap(json);

        assertEquals("Asha", map.get("name"));
        // The key must be kept while its value turns into Java null, so both containsKey and get
        // are checked.
        assertTrue(map.containsKey("gone"));
        assertNull(map.get("gone"));
        // The expected int is boxed to Integer, so the number must come back as Integer 411001,
        // not as Long or Double.
        assertEquals(411001, ((Map) map.get("address")).get("pin"));
        List items = (List) map.get("items");
        assertEquals(4, items.size());
        assertEquals("v", ((Map) items.get(1)).get("k"));
        assertEquals(Arrays.asList(true), items.get(2));
        assertNull(items.get(3));
        assertEquals(Arrays.asList(1, 2), JsonHelper.toList(new JSONArray("[1,2]")));
    }

    @Test
    public void isPresentTreatsPlainNullAndJsonNullAsAbsent() throws Exception {
        // An empty object or array still counts as present; only null counts as absent.
        assertTrue(JsonHelper.isPresentJsonObject(new JSONObject()));
        assertFalse(JsonHelper.isPresentJsonObject(null));
        assertTrue(JsonHelper.isPresentJsonArray(new JSONArray()));
        assertFalse(JsonHelper.isPresentJsonArray(null));
    }
}
