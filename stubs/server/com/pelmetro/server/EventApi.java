// App backend replacement: trips/events (tables "trips", "tripApplies", "tripComments").
package com.pelmetro.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class EventApi {
    static final int CANCELLED = 3;

    static void register(Server s) {
        Store st = s.store;
        // ?pageIndex&pageSize[&sortType 1 hot (views), 2 new, 3 soonest start, 4 near][&location=1 near][&recentTrip=1 not ended, soonest first]
        // [&longTrip=1][&creatorId][&userId (created or applied)][&clubId (0: any club's)][&tag][&keyword] -> Event[] (+distance, km from the device)
        s.route("/api/trip/list", r -> {
            long creatorId = r.lng("creatorId", 0), userId = r.lng("userId", 0), clubId = r.lng("clubId", -1);
            String tag = r.str("tag", ""), keyword = r.str("keyword", ""), today = Store.now().substring(0, 10);
            boolean recent = r.num("recentTrip", 0) > 0, longTrip = r.num("longTrip", 0) > 0;
            List<JSONObject> list = st.find("trips", t -> (creatorId <= 0 || t.getLongValue("creatorId") == creatorId)
                    && (userId <= 0 || t.getLongValue("creatorId") == userId || applied(st, t, userId) > 0)
                    && (clubId < 0 || (clubId == 0 ? t.getLongValue("clubId") > 0 : t.getLongValue("clubId") == clubId))
                    && (!recent || t.getString("endDate").compareTo(today) >= 0) && (!longTrip || t.getIntValue("tripType") == 1)
                    && (tag.isEmpty() || Store.matches(t, tag, "tags"))
                    && (keyword.isEmpty() || Store.matches(t, keyword, "title", "subTitle", "des", "startLocation", "endLocation")));
            int sort = r.num("sortType", 0);
            double[] at = r.location();
            list.sort(Store.desc("id"));
            if (sort == 1) list.sort(Store.desc("viewCount"));
            if (sort == 2) list.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
            if (sort == 3 || recent) list.sort((a, b) -> a.getString("startDate").compareTo(b.getString("startDate")));
            if (sort == 4 || r.num("location", 0) > 0) list.sort((a, b) -> Double.compare(away(a, at), away(b, at)));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : r.page(list)) out.add(trip(st, t, r.viewer()).fluentPut("distance", (int) (away(t, at) / 1000)));
            return out;
        });
        // ?tripId -> Event + photos[], travels (the linked Travels, when there is one); counts a view
        s.route("/api/trip/get", r -> {
            JSONObject t = TravelsApi.get(st, "trips", r.lng("tripId", 0), "tripId");
            t.put("viewCount", t.getIntValue("viewCount") + 1);
            JSONObject o = trip(st, t, r.viewer()), tr = st.get("travels", t.getLongValue("travelsId"));
            o.put("distance", (int) (away(t, r.location()) / 1000));
            o.put("photos", t.containsKey("photos") ? t.get("photos") : new JSONArray());
            if (tr != null) o.put("travels", TravelsApi.travels(st, tr, r.viewer()));
            return o;
        });
        // POST (multipart) title, startDate, endDate, itinerary ([{name, locationBaiduLat, locationBaiduLng}] start, destination), price, des,
        // costEquipment, other, cover (file) -> Event
        s.route("/api/trip/create", r -> {
            long uid = r.uid();
            JSONObject t = new JSONObject(true);
            t.put("creatorId", uid);
            t.put("clubId", 0);
            t.put("title", r.need("title"));
            LocalDate from = date(r, "startDate"), to = date(r, "endDate");
            if (to.isBefore(from)) throw ApiError.param("endDate");
            JSONArray way;
            try {
                way = JSON.parseArray(r.need("itinerary"));
            } catch (RuntimeException e) {
                way = null;
            }
            if (way == null || way.size() < 2 || way.getJSONObject(0).getString("name") == null || way.getJSONObject(1).getString("name") == null)
                throw ApiError.param("itinerary");
            if (r.files.isEmpty()) throw ApiError.param("cover");
            for (String f : new String[]{"startDate", "endDate", "des", "costEquipment", "other"}) t.put(f, r.str(f, ""));
            t.put("price", r.dbl("price", 0));
            String[] end = {"start", "end"};
            for (int i = 0; i < 2; i++) {
                JSONObject p = way.getJSONObject(i);
                t.put(end[i] + "Location", p.getString("name"));
                t.put(end[i] + "Lat", p.getDoubleValue("locationBaiduLat"));
                t.put(end[i] + "Lng", p.getDoubleValue("locationBaiduLng"));
            }
            t.put("tripType", ChronoUnit.DAYS.between(from, to) >= 2 ? 1 : 0);
            t.put("tags", "");
            t.put("status", 1);
            t.put("viewCount", 0);
            st.add("trips", t);
            t.put("cover", TravelsApi.img(s, "trip_" + t.get("id") + "_" + r.files.get(0).size));
            t.put("logo", t.get("cover"));
            return trip(st, t, uid);
        });
        // ?tripId&pageIndex&pageSize -> EventComment[], newest first
        s.route("/api/trip/comment/list", r -> {
            long id = TravelsApi.get(st, "trips", r.lng("tripId", 0), "tripId").getLongValue("id");
            List<JSONObject> list = st.find("tripComments", c -> c.getLongValue("tripId") == id), out = new ArrayList<>();
            list.sort(Store.desc("id"));
            for (JSONObject c : r.page(list)) out.add(TravelsApi.comment(st, c));
            return out;
        });
        // ?tripId&replyToUserId&parentId&content -> EventComment
        s.route("/api/trip/comment/create", r -> {
            long uid = r.uid(), parentId = r.lng("parentId", 0), to = r.lng("replyToUserId", 0);
            long id = TravelsApi.get(st, "trips", r.lng("tripId", 0), "tripId").getLongValue("id");
            JSONObject p = parentId > 0 ? st.get("tripComments", parentId) : null;
            if (parentId > 0 && (p == null || p.getLongValue("tripId") != id)) throw ApiError.param("parentId");
            if (to > 0 && st.get("users", to) == null) throw ApiError.param("replyToUserId");
            JSONObject c = new JSONObject(true);
            c.put("tripId", id);
            c.put("creatorId", uid);
            c.put("parentId", parentId);
            c.put("replyToUserId", to);
            c.put("content", r.need("content"));
            return TravelsApi.comment(st, st.add("tripComments", c));
        });
        // ?tripId&content -> EventApply; once a user (a cancelled application is renewed), not one's own event, not after it ended
        s.route("/api/trip/apply", r -> {
            long uid = r.uid();
            JSONObject t = TravelsApi.get(st, "trips", r.lng("tripId", 0), "tripId");
            if (t.getLongValue("creatorId") == uid) throw new ApiError(ApiError.NO_PERMISSION, "不能报名自己的活动");
            if (t.getString("endDate").compareTo(Store.now().substring(0, 10)) < 0) throw new ApiError(9000, "活动已结束");
            if (applied(st, t, uid) > 0) throw new ApiError(9000, "已经报名了");
            JSONObject a = st.first("tripApplies", x -> x.getLongValue("tripId") == t.getLongValue("id") && x.getLongValue("userId") == uid);
            if (a == null) a = st.add("tripApplies", new JSONObject(true).fluentPut("tripId", t.getLongValue("id")).fluentPut("userId", uid));
            a.put("status", 0);
            a.put("content", r.str("content", ""));
            return apply(st, a, uid);
        });
        // ?applyId -> null; the applicant's own, not yet cancelled
        s.route("/api/trip/cancel", r -> {
            JSONObject a = application(st, r);
            if (a.getLongValue("userId") != r.uid()) throw TravelsApi.noPermission();
            a.put("status", CANCELLED);
            return null;
        });
        // ?pageIndex&pageSize -> EventApply[] of the user, newest first, each with the organiser as its user (the one to contact)
        s.route("/api/trip/myApplications", r -> {
            long uid = r.uid();
            List<JSONObject> list = st.find("tripApplies", a -> a.getLongValue("userId") == uid), out = new ArrayList<>();
            list.sort(Store.desc("id"));
            for (JSONObject a : r.page(list)) out.add(apply(st, a, st.get("trips", a.getLongValue("tripId")).getLongValue("creatorId")));
            return out;
        });
        // ?tripId -> EventApply[] (the applicants); the organiser only
        s.route("/api/trip/applications", r -> {
            JSONObject t = TravelsApi.own(st, TravelsApi.get(st, "trips", r.lng("tripId", 0), "tripId"), r.uid());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : st.find("tripApplies", a -> a.getLongValue("tripId") == t.getLongValue("id")))
                out.add(apply(st, a, a.getLongValue("userId")));
            return out;
        });
        // ?applyId -> null; the organiser agrees to (1) or refuses (2) an application not cancelled
        for (String path : new String[]{"agreed", "refuse"}) {
            s.route("/api/trip/" + path, r -> {
                JSONObject a = application(st, r);
                TravelsApi.own(st, st.get("trips", a.getLongValue("tripId")), r.uid());
                a.put("status", path.equals("agreed") ? 1 : 2);
                return null;
            });
        }
    }

    static LocalDate date(Req r, String name) throws ApiError {
        try {
            return LocalDate.parse(r.need(name));
        } catch (RuntimeException e) {
            throw ApiError.param(name);
        }
    }

    static JSONObject application(Store st, Req r) throws ApiError {
        JSONObject a = st.get("tripApplies", r.lng("applyId", 0));
        if (a == null || a.getIntValue("status") == CANCELLED) throw ApiError.param("applyId");
        return a;
    }

    /** EventApply: the record + the trip's title and dates + the named user's nickName, avatarImg, gender. */
    static JSONObject apply(Store st, JSONObject a, long user) {
        JSONObject o = UserApi.author(st, a.clone(), user), t = st.get("trips", a.getLongValue("tripId"));
        o.put("userId", user);
        o.putAll(Store.pick(t, "title", "startDate", "endDate"));
        return o;
    }

    static double away(JSONObject t, double[] at) {
        return Store.distance(at[0], at[1], t.getDoubleValue("startLat"), t.getDoubleValue("startLng"));
    }

    static int applies(Store st, JSONObject trip) {
        return st.count("tripApplies", a -> a.getLongValue("tripId") == trip.getLongValue("id") && a.getIntValue("status") != CANCELLED);
    }

    /** The id of the user's application to the trip, 0 when none or cancelled. */
    static long applied(Store st, JSONObject trip, long userId) {
        JSONObject a = userId <= 0 ? null : st.first("tripApplies", x -> x.getLongValue("tripId") == trip.getLongValue("id")
                && x.getLongValue("userId") == userId && x.getIntValue("status") != CANCELLED);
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
