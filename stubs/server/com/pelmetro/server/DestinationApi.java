// App backend replacement: destinations, guides, subjects, cities, special sales and columns' comments (user marks in "collections" and the users' wantGo/hadGo).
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
        // hot destinations -> Destination[]
        s.route("/api/destination/hot", r -> {
            List<JSONObject> list = st.find("destinations", d -> d.getIntValue("isHot") > 0);
            list.sort(Store.asc("sort"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : list) out.add(view(st, d, r.viewer()));
            return out;
        });
        // ?id -> Destination + destinationList[] (others of its city, else of its province)
        s.route("/api/destination/get", r -> {
            JSONObject d = TravelsApi.get(st, "destinations", r.lng("id", 0), "id");
            long id = d.getLongValue("id");
            List<JSONObject> near = st.find("destinations", x -> x.getLongValue("id") != id && x.getLongValue("cityId") == d.getLongValue("cityId"));
            if (near.isEmpty()) near = st.find("destinations", x -> x.getLongValue("id") != id && x.getLongValue("provinceId") == d.getLongValue("provinceId"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : near) out.add(view(st, x, r.viewer()));
            JSONObject o = view(st, d, r.viewer());
            o.put("destinationList", out);
            return o;
        });
        // ?id -> Destination (guide texts) + travels[] (newest 6)
        s.route("/api/destination/strategyDetail", r -> {
            JSONObject d = TravelsApi.get(st, "destinations", r.lng("id", 0), "id");
            JSONObject o = view(st, d, r.viewer());
            List<JSONObject> out = new ArrayList<>();
            List<JSONObject> list = st.find("travels", t -> t.getLongValue("destinationId") == d.getLongValue("id"));
            list.sort(Store.desc("id"));
            for (JSONObject t : CommonApi.top(list, 6)) out.add(TravelsApi.travels(st, t, r.viewer()));
            o.put("travels", out);
            return o;
        });
        // ?id&pageIndex&pageSize[&type=1: id is a city] -> Travels[] of the destination (or of the city's destinations), newest first
        s.route("/api/destination/travels", r -> {
            boolean city = r.num("type", 0) == 1;
            long id = TravelsApi.get(st, city ? "cities" : "destinations", r.lng("id", 0), "id").getLongValue("id");
            List<JSONObject> list = st.find("travels", t -> city ? st.count("destinations", d -> d.getLongValue("id") == t.getLongValue("destinationId")
                    && d.getLongValue("cityId") == id) > 0 : t.getLongValue("destinationId") == id);
            list.sort(Store.desc("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : r.page(list)) out.add(TravelsApi.travels(st, t, r.viewer()));
            return out;
        });
        // [?type]&pageIndex&pageSize -> Subject[]
        s.route("/api/destination/subject", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (int type = 0; type < 3; type++) if (!r.has("type") || r.num("type", 0) == type) list.addAll(subjects(st, type));
            list.sort(Store.asc("sort"));
            return r.page(list);
        });
        // ?id -> Subject + items[] SubjectItems{itemId,title,des,cover} (destinations, travels or trips by its type)
        s.route("/api/destination/subjectDetail", r -> {
            JSONObject x = TravelsApi.get(st, "subjects", r.lng("id", 0), "id");
            int type = x.getIntValue("type");
            JSONObject o = x.clone();
            List<JSONObject> items = new ArrayList<>();
            for (Object id : x.getJSONArray("items")) {
                JSONObject e = st.get(new String[]{"destinations", "travels", "trips"}[type], ((Number) id).longValue());
                if (e == null) continue;
                JSONObject i = new JSONObject(true);
                i.put("itemId", e.getLongValue("id"));
                i.put("title", type == 0 ? e.getString("name") : e.getString("title"));
                i.put("des", type == 0 ? e.getString("shortDes") : e.getString("des"));
                i.put("cover", type == 0 ? e.getString("coverImg") : e.getString("cover"));
                items.add(i);
            }
            o.put("items", items);
            return o;
        });
        // ?id -> {city{... strategyNum, travelNoteNum, carClubNum, specialNum, tourNum, userCollected (type 2)}, destination[]}
        s.route("/api/city/detail", r -> {
            JSONObject c = TravelsApi.get(st, "cities", r.lng("id", 0), "id");
            long id = c.getLongValue("id"), viewer = r.viewer();
            List<JSONObject> dest = st.find("destinations", d -> d.getLongValue("cityId") == id);
            dest.sort(Store.asc("sort"));
            JSONObject city = c.clone();
            List<JSONObject> out = new ArrayList<>();
            int guides = 0, travels = 0;
            for (JSONObject d : dest) {
                out.add(view(st, d, viewer));
                if (d.getString("desText") != null) guides++;
                travels += st.count("travels", t -> t.getLongValue("destinationId") == d.getLongValue("id"));
            }
            city.put("strategyNum", guides);
            city.put("travelNoteNum", travels);
            city.put("carClubNum", st.count("clubs", x -> x.getIntValue("status") != 0 && x.getLongValue("cityId") == id));
            city.put("specialNum", st.count("specialSales", x -> x.getLongValue("cityId") == id));
            city.put("tourNum", st.count("users", u -> String.valueOf(id).equals(u.getString("userCity"))));
            city.put("userCollected", TravelsApi.collected(st, viewer, 2, id));
            JSONObject o = new JSONObject(true);
            o.put("city", city);
            o.put("destination", out);
            return o;
        });
        // ?pageIndex&pageSize -> SpecialSale[] on sale, newest first
        s.route("/api/destination/specialSaleList", r -> {
            List<JSONObject> list = st.find("specialSales", x -> x.getIntValue("status") == 1);
            list.sort(Store.desc("id"));
            return r.page(list);
        });
        // ?id (column)&content[&parentId (a comment of it)&replyToUserId] -> the comment (SpecileColumn)
        s.route("/api/specialColumn/comments/save", r -> {
            long uid = r.uid(), parentId = r.lng("parentId", 0), replyTo = r.lng("replyToUserId", 0);
            JSONObject col = TravelsApi.get(st, "specialColumns", r.lng("id", 0), "id");
            String content = r.need("content");
            JSONObject parent = parentId > 0 ? st.get("specialColumnComments", parentId) : null;
            if (parentId > 0 && (parent == null || parent.getLongValue("columnId") != col.getLongValue("id"))) throw ApiError.param("parentId");
            if (replyTo > 0 && st.get("users", replyTo) == null) throw ApiError.param("replyToUserId");
            JSONObject c = new JSONObject(true);
            c.put("columnId", col.getLongValue("id"));
            c.put("creatorId", uid);
            c.put("parentId", parentId);
            c.put("replyToUserId", replyTo);
            c.put("content", content);
            st.add("specialColumnComments", c);
            JSONObject o = UserApi.author(st, c.clone(), uid);
            if (replyTo > 0) o.put("replyToName", st.get("users", replyTo).getString("nickName"));
            return o;
        });
        // ?type (0 want to go, 1 been there)&name -> null; kept in the user's wantGo/hadGo ("_" separated names)
        s.route("/api/user/addGo", r -> go(st, r, true));
        s.route("/api/user/removeGo", r -> go(st, r, false));
    }

    private static Object go(Store st, Req r, boolean add) throws ApiError {
        JSONObject u = UserApi.user(st, r.uid());
        int type = r.num("type", -1);
        if (type != 0 && type != 1) throw ApiError.param("type");
        String name = r.need("name"), field = type == 0 ? "wantGo" : "hadGo";
        List<String> names = names(u.getString(field));
        if (add ? names.contains(name) : !names.remove(name)) throw ApiError.param("name");
        if (add) names.add(name);
        u.put(field, String.join("_", names));
        return null;
    }

    private static List<String> names(String joined) {
        List<String> out = new ArrayList<>();
        if (joined != null) for (String n : joined.split("_")) if (!n.isEmpty()) out.add(n);
        return out;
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

    /** Destination: the record + travelsNum, collectedNum, tourNum (users been there), userCollected (collection id, type 3), isWantGo, isHasGo. */
    static JSONObject view(Store st, JSONObject d, long viewer) {
        long id = d.getLongValue("id");
        String name = d.getString("name");
        JSONObject o = d.clone();
        o.put("travelsNum", st.count("travels", t -> t.getLongValue("destinationId") == id));
        o.put("tourNum", st.count("users", u -> names(u.getString("hadGo")).contains(name)));
        o.put("collectedNum", st.count("collections", c -> c.getIntValue("type") == 3 && c.getLongValue("itemId") == id));
        o.put("userCollected", TravelsApi.collected(st, viewer, 3, id));
        o.put("isWantGo", went(st, viewer, 0, name) ? 1 : 0);
        o.put("isHasGo", went(st, viewer, 1, name) ? 1 : 0);
        return o;
    }

    private static boolean went(Store st, long viewer, int type, String name) {
        JSONObject u = viewer > 0 ? st.get("users", viewer) : null;
        return u != null && names(u.getString(type == 0 ? "wantGo" : "hadGo")).contains(name);
    }
}
