// App backend replacement: travels (tables "travels", "travelsContents", "travelsLikes").
package com.pelmetro.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TravelsApi {

    static void register(Server s) {
        Store st = s.store;
        // ?pageIndex&pageSize[&userId|creatorId][&clubId][&sortType>0 = most viewed][&keyword][&onTheWay=1][&isEssence=1] -> Travels[]
        s.route("/api/travels/list", r -> {
            long userId = r.lng("userId", r.lng("creatorId", 0)), clubId = r.lng("clubId", -1);
            String keyword = r.str("keyword", "");
            boolean onTheWay = r.num("onTheWay", 0) > 0, essence = r.num("isEssence", 0) > 0;
            List<JSONObject> list = st.find("travels", t -> (userId <= 0 || t.getLongValue("creatorId") == userId)
                    && (clubId < 0 || t.getLongValue("clubId") == clubId)
                    && (keyword.isEmpty() || Store.matches(t, keyword, "title", "des", "tags"))
                    && (!onTheWay || t.getIntValue("onTheWay") > 0) && (!essence || t.getIntValue("isEssence") > 0));
            list.sort(r.num("sortType", 0) > 0 ? Store.desc("viewCount") : Store.desc("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : r.page(list)) out.add(travels(st, t, r.viewer()));
            return out;
        });
    }

    static long collected(Store st, long viewer, int type, long itemId) {
        JSONObject c = viewer <= 0 ? null : st.first("collections", x -> x.getLongValue("userId") == viewer
                && x.getIntValue("type") == type && x.getLongValue("itemId") == itemId);
        return c == null ? 0 : c.getLongValue("id");
    }

    /** Travels (also HomeDataTravels): the record + author, userId, imgNum, likeCount, userCollected (collection id, type 1). */
    static JSONObject travels(Store st, JSONObject t, long viewer) {
        long id = t.getLongValue("id");
        JSONObject o = UserApi.author(st, t.clone(), t.getLongValue("creatorId"));
        o.put("userId", t.getString("creatorId"));
        o.put("imgNum", st.count("travelsContents", c -> c.getLongValue("travelsId") == id && c.getString("url") != null));
        o.put("likeCount", st.count("travelsLikes", c -> c.getLongValue("travelsId") == id));
        o.put("userCollected", collected(st, viewer, 1, id));
        return o;
    }

}
