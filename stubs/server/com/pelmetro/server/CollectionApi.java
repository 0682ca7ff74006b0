// App backend replacement: collections of travels, events and destinations (table "collections").
package com.pelmetro.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CollectionApi {
    static final String[] KINDS = {"trips", "travels", "cities", "destinations"};

    static void register(Server s) {
        Store st = s.store;
        // ?type (0 event, 1 travels, 2 city, 3 destination)&itemId -> {id} (the one already kept when collected before)
        s.route("/api/user/addCollection", r -> {
            long uid = r.uid(), itemId = r.lng("itemId", 0);
            int type = r.num("type", -1);
            if (type < 0 || type >= KINDS.length) throw ApiError.param("type");
            if (st.get(KINDS[type], itemId) == null) throw ApiError.param("itemId");
            long id = TravelsApi.collected(st, uid, type, itemId);
            if (id == 0) {
                JSONObject c = new JSONObject(true);
                c.put("userId", uid);
                c.put("type", type);
                c.put("itemId", itemId);
                id = st.add("collections", c).getLongValue("id");
            }
            JSONObject o = new JSONObject();
            o.put("id", id);
            return o;
        });
        // ?collectionId -> null; only the owner's
        s.route("/api/user/removeCollection", r -> {
            long uid = r.uid();
            JSONObject c = st.get("collections", r.lng("collectionId", 0));
            if (c == null) throw ApiError.param("collectionId");
            if (c.getLongValue("userId") != uid) throw new ApiError(ApiError.NO_PERMISSION, "用户没有权限");
            st.remove("collections", c.getLongValue("id"));
            return null;
        });
        // ?type&pageIndex&pageSize -> the session user's collected items of the type (Event, Travels, City, Destination), last collected first
        s.route("/api/user/collections", r -> {
            long uid = r.uid();
            int type = r.num("type", -1);
            if (type < 0 || type >= KINDS.length) throw ApiError.param("type");
            List<JSONObject> list = st.find("collections", c -> c.getLongValue("userId") == uid && c.getIntValue("type") == type);
            list.sort(Store.desc("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.page(list)) {
                JSONObject x = st.get(KINDS[type], c.getLongValue("itemId"));
                if (x == null) continue;
                out.add(type == 0 ? EventApi.trip(st, x, uid) : type == 1 ? TravelsApi.travels(st, x, uid) : type == 3 ? DestinationApi.view(st, x, uid) : x);
            }
            return out;
        });
    }
}
