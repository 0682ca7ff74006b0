// App backend replacement: trips/events (tables "trips", "tripApplies").
package com.pelmetro.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventApi {

    static void register(Server s) {
        Store st = s.store;
        // ?pageIndex&pageSize[&sortType>0 = most applied][&creatorId][&userId (created or applied)][&clubId][&tag][&keyword] -> Event[]
        s.route("/api/trip/list", r -> {
            long creatorId = r.lng("creatorId", 0), userId = r.lng("userId", 0), clubId = r.lng("clubId", -1);
            String tag = r.str("tag", ""), keyword = r.str("keyword", "");
            List<JSONObject> list = st.find("trips", t -> (creatorId <= 0 || t.getLongValue("creatorId") == creatorId)
                    && (userId <= 0 || t.getLongValue("creatorId") == userId || applied(st, t, userId) > 0)
                    && (clubId < 0 || t.getLongValue("clubId") == clubId)
                    && (tag.isEmpty() || Store.matches(t, tag, "tags"))
                    && (keyword.isEmpty() || Store.matches(t, keyword, "title", "subTitle", "des")));
            list.sort(Store.desc("id"));
            if (r.num("sortType", 0) > 0) list.sort((a, b) -> applies(st, b) - applies(st, a));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : r.page(list)) out.add(trip(st, t, r.viewer()));
            return out;
        });
    }

    static int applies(Store st, JSONObject trip) {
        return st.count("tripApplies", a -> a.getLongValue("tripId") == trip.getLongValue("id"));
    }

    static long applied(Store st, JSONObject trip, long userId) {
        JSONObject a = userId <= 0 ? null : st.first("tripApplies", x -> x.getLongValue("tripId") == trip.getLongValue("id")
                && x.getLongValue("userId") == userId);
        return a == null ? 0 : a.getLongValue("id");
    }

    /** Event (also HomeDataEvent): the record + author, userId, applyCount, applyPassedCount, userApplyed, userCollected (type 0). */
    static JSONObject trip(Store st, JSONObject t, long viewer) {
        long id = t.getLongValue("id");
        JSONObject o = UserApi.author(st, t.clone(), t.getLongValue("creatorId"));
        o.put("userId", t.getLongValue("creatorId"));
        o.put("applyCount", applies(st, t));
        o.put("applyPassedCount", st.count("tripApplies", a -> a.getLongValue("tripId") == id && a.getIntValue("status") == 1));
        o.put("userApplyed", applied(st, t, viewer));
        o.put("userCollected", TravelsApi.collected(st, viewer, 0, id));
        return o;
    }
}
