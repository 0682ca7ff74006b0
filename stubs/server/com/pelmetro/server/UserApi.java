// App backend replacement: users (table "users"), their position and counters.
package com.pelmetro.server;

import com.alibaba.fastjson.JSONObject;

public class UserApi {

    static void register(Server s) {
        Store st = s.store;
        // location_bd_lat/lng headers (or lat/lng params) -> the user's last position; result null
        s.route("/api/location/update", r -> {
            JSONObject u = user(st, r.uid());
            double[] at = r.location();
            u.put("locationBaiduLat", r.dbl("lat", at[0]));
            u.put("locationBaiduLng", r.dbl("lng", at[1]));
            u.put("locationTime", Store.now());
            return null;
        });
        // UserMine{feedCount, driveNum, travelNoteNum, level, hours (ms driven), mails (m driven)}
        s.route("/api/user/mine", r -> {
            long uid = r.uid();
            JSONObject m = new JSONObject(true);
            m.put("feedCount", st.count("feeds", f -> f.getLongValue("userId") == uid));
            m.put("driveNum", st.count("runRecords", x -> x.getLongValue("userId") == uid));
            m.put("travelNoteNum", st.count("travels", t -> t.getLongValue("creatorId") == uid));
            m.put("level", user(st, uid).getIntValue("level"));
            m.put("hours", DriveApi.sum(st, uid, "duration"));
            m.put("mails", DriveApi.sum(st, uid, "distance"));
            return m;
        });
        // RunRecordInfo{time (ms), distance (m), count} over the user's uploaded drives
    }


    static JSONObject user(Store st, long id) throws ApiError {
        JSONObject u = st.get("users", id);
        if (u == null) throw ApiError.param("userId");
        return u;
    }

    /** Adds the author's nickName, avatarImg, gender and age to a reply item. */
    static JSONObject author(Store st, JSONObject out, long userId) {
        JSONObject u = st.get("users", userId);
        if (u != null) out.putAll(Store.pick(u, "nickName", "avatarImg", "gender", "age"));
        return out;
    }

    static boolean follows(Store st, long userId, long targetUserId) {
        return userId > 0 && st.first("follows", f -> f.getLongValue("userId") == userId
                && f.getLongValue("targetUserId") == targetUserId) != null;
    }

    static String cityName(Store st, Object cityId) {
        JSONObject c = cityId == null ? null : st.first("cities", x -> x.getString("id").equals(String.valueOf(cityId)));
        return c == null ? "" : c.getString("name");
    }

    /** Talent{id, nickName, avatarImg, gender, userCity (name), followed, feedNum, followedNum, position} as seen by viewer. */
    static JSONObject talent(Store st, JSONObject u, long viewer) {
        long id = u.getLongValue("id");
        JSONObject t = Store.pick(u, "id", "nickName", "avatarImg", "gender", "age", "locationBaiduLat", "locationBaiduLng");
        t.put("userCity", cityName(st, u.get("userCity")));
        t.put("hadGo", u.getString("hadGo"));
        t.put("followed", follows(st, viewer, id));
        t.put("feedNum", st.count("feeds", f -> f.getLongValue("userId") == id));
        t.put("followedNum", st.count("follows", f -> f.getLongValue("targetUserId") == id));
        return t;
    }
}
