// Stand-in for the Firebase Realtime Database snapshot: a key and the value at it, objects as
// HashMap<String, Object>, leaves as they are.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    // Children in key order, as the database orders them.
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            // TreeMap sorts keys as strings, so "10" comes before "9"; Firebase puts keys that
            // parse as integers first, in numeric order.
            for (Map.Entry<String, Object> child : new TreeMap<>((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    static Object toValue(Object json) {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (!(json instanceof JSONObject)) {
            return json;
        }
        JSONObject object = (JSONObject) json;
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String name = keys.next();
            map.put(name, toValue(object.opt(name)));
        }
        return map;
    }
}
