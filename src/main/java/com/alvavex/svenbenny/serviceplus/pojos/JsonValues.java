/*
 * Static helpers that the record constructors share, so every record treats absent or null keys
 * alike: lists come back as new empty ArrayLists, strings as null.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the optional values of the Service+ JSON records: missing lists become empty, missing strings null.
 */
final class JsonValues {

    private JsonValues() {
    }

    static String string(JSONObject json, String name) {
        // isNull is true both for a missing key and for JSON null, so both give null; any other
        // value becomes its text through optString.
        return json.isNull(name) ? null : json.optString(name);
    }

    static List<Long> longs(JSONObject json, String name) {
        List<Long> values = new ArrayList<Long>();
        JSONArray array = json.optJSONArray(name);
        // optJSONArray is null when the key is missing or holds no array, which ends the loop at
        // once.
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optLong(i));
        }
        return values;
    }

    static List<String> strings(JSONObject json, String name) {
        List<String> values = new ArrayList<String>();
        JSONArray array = json.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    /** The per-store product identifiers, keyed by store type (1 Amazon, 2 Google). */
    static Map<Integer, String> identifiers(JSONObject json) {
        Map<Integer, String> identifiers = new HashMap<Integer, String>();
        JSONObject object = json.optJSONObject("productIdentifiers");
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Keys must be decimal integers: {"1":"a","2":"b"} gives {1=a, 2=b}, while a key
                // such as "x" makes Integer.valueOf throw NumberFormatException out of the
                // record's constructor.
                identifiers.put(Integer.valueOf(key), object.optString(key));
            }
        }
        return identifiers;
    }
}
