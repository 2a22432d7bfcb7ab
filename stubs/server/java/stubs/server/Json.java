package stubs.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON for the stand-ins, through org.json: objects become LinkedHashMaps, arrays ArrayLists,
 * JSON null becomes null.
 */
public final class Json {

    private Json() {
    }

    public static Object parse(String text) {
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = plain(tokener.nextValue());
            if (tokener.more())
                throw new IllegalArgumentException("bad JSON: " + text);
            return value;
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad JSON: " + text, e);
        }
    }

    public static String write(Map<String, Object> value) {
        return new JSONObject(value).toString();
    }

    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int k = 0; k < array.length(); k++)
                list.add(plain(array.get(k)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** An object from key, value pairs. */
    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keyValues.length; k += 2)
            map.put((String) keyValues[k], keyValues[k + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    public static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    /** The value as text; "" when missing or null. */
    public static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
