// App backend replacement: driving clubs (tables "clubs", "clubMembers").
package com.pelmetro.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ClubApi {

    static void register(Server s) {
        Store st = s.store;
        // ?pageIndex&pageSize[&memberId][&creatorId][&activity>0 = has trips][&cityId][&carModelId][&tag][&keyword]
        //  [&location=1 = nearest first, from headers location_bd_lat/lng] -> Club[]
        s.route("/api/club/list", r -> {
            long memberId = r.lng("memberId", 0), creatorId = r.lng("creatorId", 0), cityId = r.lng("cityId", 0);
            long modelId = r.lng("carModelId", 0);
            boolean active = r.num("activity", 0) > 0;
            String tag = r.str("tag", ""), keyword = r.str("keyword", "");
            List<JSONObject> list = st.find("clubs", c -> c.getIntValue("status") != 0
                    && (memberId <= 0 || member(st, c.getLongValue("id"), memberId) != null)
                    && (creatorId <= 0 || c.getLongValue("creatorId") == creatorId)
                    && (cityId <= 0 || c.getLongValue("cityId") == cityId)
                    && (modelId <= 0 || c.getLongValue("carModelId") == modelId)
                    && (!active || st.count("trips", t -> t.getLongValue("clubId") == c.getLongValue("id")) > 0)
                    && (tag.isEmpty() || Store.matches(c, tag, "tags"))
                    && (keyword.isEmpty() || Store.matches(c, keyword, "clubName", "des", "tags")));
            list.sort((a, b) -> members(st, b) - members(st, a));
            double[] at = r.location();
            if (r.num("location", 0) > 0 && at[0] != 0) {
                list.sort((a, b) -> Double.compare(
                        Store.distance(at[0], at[1], a.getDoubleValue("locationBaiduLat"), a.getDoubleValue("locationBaiduLng")),
                        Store.distance(at[0], at[1], b.getDoubleValue("locationBaiduLat"), b.getDoubleValue("locationBaiduLng"))));
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.page(list)) out.add(club(st, c));
            return out;
        });
    }

    static JSONObject member(Store st, long clubId, long userId) {
        return st.first("clubMembers", m -> m.getLongValue("clubId") == clubId && m.getLongValue("userId") == userId
                && m.getIntValue("status") == 1);
    }

    static int members(Store st, JSONObject club) {
        return st.count("clubMembers", m -> m.getLongValue("clubId") == club.getLongValue("id") && m.getIntValue("status") == 1);
    }

    /** Club: the record + cityName, memberCount (accepted members), avatarImg of the creator. */
    static JSONObject club(Store st, JSONObject c) {
        JSONObject o = c.clone();
        o.put("cityName", UserApi.cityName(st, c.get("cityId")));
        o.put("memberCount", members(st, c));
        JSONObject creator = st.get("users", c.getLongValue("creatorId"));
        if (creator != null) o.put("avatarImg", creator.getString("avatarImg"));
        return o;
    }
}
