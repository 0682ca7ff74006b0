// App backend replacement: destinations, guides and subjects (tables "destinations", "subjects"; user marks in "collections", "userGo").
package com.pelmetro.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DestinationApi {

    static void register(Server s) {
        Store st = s.store;
        // [?cityId] -> {destination[] hot, subject[] DestinationStyle (subjects of type 0), recommendDestination[], strategies[] (with a guide text)}
        s.route("/api/destination/index", r -> {
            long cityId = r.lng("cityId", 0);
            long viewer = r.viewer();
            List<JSONObject> inCity = st.find("destinations", d -> cityId <= 0 || d.getLongValue("cityId") == cityId);
            inCity.sort(Store.asc("sort"));
            List<JSONObject> hot = new ArrayList<>(), rec = new ArrayList<>(), guides = new ArrayList<>();
            for (JSONObject d : inCity) {
                if (d.getIntValue("isHot") > 0) hot.add(view(st, d, viewer));
                if (d.getIntValue("isRecommend") > 0) rec.add(view(st, d, viewer));
                if (d.getString("desText") != null && guides.size() < 4) guides.add(view(st, d, viewer));
            }
            JSONObject o = new JSONObject(true);
            o.put("destination", hot);
            o.put("subject", subjects(st, 0));
            o.put("recommendDestination", rec);
            o.put("strategies", guides);
            return o;
        });
        // ?keyword&pageIndex&pageSize[&cityId][&isHot=1][&lat&lng = nearest first] -> Destination[]
        s.route("/api/destination/list", r -> {
            String keyword = r.str("keyword", "");
            long cityId = r.lng("cityId", 0);
            boolean hot = r.num("isHot", 0) > 0;
            double lat = r.dbl("lat", 0), lng = r.dbl("lng", 0);
            List<JSONObject> list = st.find("destinations", d -> (cityId <= 0 || d.getLongValue("cityId") == cityId)
                    && (!hot || d.getIntValue("isHot") > 0)
                    && (keyword.isEmpty() || Store.matches(d, keyword, "name", "shortDes", "address")));
            list.sort(Store.asc("sort"));
            if (lat != 0 && lng != 0) list.sort((a, b) -> Double.compare(
                    Store.distance(lat, lng, a.getDoubleValue("locationBaiduLat"), a.getDoubleValue("locationBaiduLng")),
                    Store.distance(lat, lng, b.getDoubleValue("locationBaiduLat"), b.getDoubleValue("locationBaiduLng"))));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : r.page(list)) out.add(view(st, d, r.viewer()));
            return out;
        });
    }

    /** Subjects of a type (0 destination styles, 1 travels subjects, 2 trip subjects), without their item lists. */
    static List<JSONObject> subjects(Store st, int type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : st.find("subjects", x -> x.getIntValue("type") == type)) {
            JSONObject o = x.clone();
            o.put("itemCount", x.getJSONArray("items") == null ? 0 : x.getJSONArray("items").size());
            o.remove("items");
            out.add(o);
        }
        out.sort(Store.asc("sort"));
        return out;
    }

    /** Destination: the record + travelsNum, collectedNum, userCollected (collection id, type 3), isWantGo, isHasGo. */
    static JSONObject view(Store st, JSONObject d, long viewer) {
        long id = d.getLongValue("id");
        String name = d.getString("name");
        JSONObject o = d.clone();
        o.put("travelsNum", st.count("travels", t -> t.getLongValue("destinationId") == id));
        o.put("collectedNum", st.count("collections", c -> c.getIntValue("type") == 3 && c.getLongValue("itemId") == id));
        o.put("userCollected", TravelsApi.collected(st, viewer, 3, id));
        o.put("isWantGo", went(st, viewer, 0, name) ? 1 : 0);
        o.put("isHasGo", went(st, viewer, 1, name) ? 1 : 0);
        return o;
    }

    private static boolean went(Store st, long viewer, int type, String name) {
        return viewer > 0 && st.first("userGo", g -> g.getLongValue("userId") == viewer && g.getIntValue("type") == type
                && g.getString("name").equals(name)) != null;
    }
}
