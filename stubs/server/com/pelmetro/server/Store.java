// App backend replacement: in-memory tables of JSON records (seeded from data.json; what the app creates is added here).
package com.pelmetro.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, JSONObject> docs = new HashMap<>();
    private final Map<String, Long> lastId = new HashMap<>();

    /** Top-level arrays of data.json become tables, top-level objects documents; "/img/..." strings get the server's base URL. */
    void load(JSONObject data, String baseUrl) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = absolute(e.getValue(), baseUrl);
            if (v instanceof JSONArray) {
                for (Object o : (JSONArray) v) insert(e.getKey(), (JSONObject) o);
            } else if (v instanceof JSONObject) {
                docs.put(e.getKey(), (JSONObject) v);
            }
        }
    }

    private static Object absolute(Object v, String baseUrl) {
        if (v instanceof String && ((String) v).startsWith("/img/")) return baseUrl + v;
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Map.Entry<String, Object> e : o.entrySet()) e.setValue(absolute(e.getValue(), baseUrl));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i), baseUrl));
        }
        return v;
    }

    private List<JSONObject> table(String kind) {
        List<JSONObject> t = tables.get(kind);
        if (t == null) tables.put(kind, t = new ArrayList<>());
        return t;
    }

    /** A document of data.json (e.g. "settings", "home"); empty when absent. */
    public synchronized JSONObject doc(String name) {
        JSONObject d = docs.get(name);
        return d == null ? new JSONObject() : d;
    }

    /** All records of a kind, oldest first (the records themselves: change them to update the store). */
    public synchronized List<JSONObject> all(String kind) {
        return new ArrayList<>(table(kind));
    }

    public synchronized List<JSONObject> find(String kind, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : table(kind)) if (p.test(o)) out.add(o);
        return out;
    }

    public synchronized JSONObject first(String kind, Predicate<JSONObject> p) {
        for (JSONObject o : table(kind)) if (p.test(o)) return o;
        return null;
    }

    public synchronized int count(String kind, Predicate<JSONObject> p) {
        return find(kind, p).size();
    }

    public synchronized JSONObject get(String kind, long id) {
        return first(kind, o -> o.getLongValue("id") == id);
    }

    /** Stores a record: gives it the next id when it has none, and createTime when it has none. */
    public synchronized JSONObject add(String kind, JSONObject rec) {
        if (!rec.containsKey("createTime")) rec.put("createTime", now());
        return insert(kind, rec);
    }

    private JSONObject insert(String kind, JSONObject rec) {
        long last = lastId.containsKey(kind) ? lastId.get(kind) : 0;
        long id = rec.getLongValue("id");
        if (id <= 0) rec.put("id", id = last + 1);
        lastId.put(kind, Math.max(last, id));
        table(kind).add(rec);
        return rec;
    }

    public synchronized boolean remove(String kind, long id) {
        return table(kind).remove(get(kind, id));
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A copy of the named fields of a record (absent ones left out). */
    public static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) if (src.containsKey(k)) o.put(k, src.get(k));
        return o;
    }

    /** Orders by a numeric field, highest first. */
    public static Comparator<JSONObject> desc(String field) {
        return (a, b) -> Double.compare(b.getDoubleValue(field), a.getDoubleValue(field));
    }

    public static Comparator<JSONObject> asc(String field) {
        return (a, b) -> Double.compare(a.getDoubleValue(field), b.getDoubleValue(field));
    }

    /** True when one of the fields contains the keyword (case-insensitive). */
    public static boolean matches(JSONObject o, String keyword, String... fields) {
        String k = keyword.toLowerCase();
        for (String f : fields) {
            String v = o.getString(f);
            if (v != null && v.toLowerCase().contains(k)) return true;
        }
        return false;
    }

    /** Distance in metres between two positions. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }
}
