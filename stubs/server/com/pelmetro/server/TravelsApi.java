// App backend replacement: travels (tables "travels", "travelsMembers", "travelsContents", "travelsLikes", "travelsComments").
package com.pelmetro.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TravelsApi {
    static final String[] FIELDS = {"title", "content", "tags", "onTheWay", "startDate", "endDate", "startLocation", "endLocation"};

    static void register(Server s) {
        Store st = s.store;
        // ?pageIndex&pageSize[&userId (created or joined)|creatorId][&clubId][&sortType 1 views, 2 new, 3 start, 4 near][&keyword][&onTheWay=1][&isEssence=1] -> Travels[]
        s.route("/api/travels/list", r -> {
            long userId = r.lng("userId", 0), creatorId = r.lng("creatorId", 0), clubId = r.lng("clubId", -1);
            String keyword = r.str("keyword", "");
            boolean onTheWay = r.num("onTheWay", 0) > 0, essence = r.num("isEssence", 0) > 0;
            List<JSONObject> list = st.find("travels", t -> (userId <= 0 || isMember(st, t, userId))
                    && (creatorId <= 0 || t.getLongValue("creatorId") == creatorId)
                    && (clubId < 0 || t.getLongValue("clubId") == clubId)
                    && (keyword.isEmpty() || Store.matches(t, keyword, "title", "des", "tags"))
                    && (!onTheWay || t.getIntValue("onTheWay") > 0) && (!essence || t.getIntValue("isEssence") > 0));
            int sort = r.num("sortType", 0);
            list.sort(Store.desc("id"));
            if (sort == 1) list.sort(Store.desc("viewCount"));
            if (sort == 2) list.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
            if (sort == 3) list.sort((a, b) -> String.valueOf(b.get("startDate")).compareTo(String.valueOf(a.get("startDate"))));
            double[] at = r.location();
            if (sort == 4) list.sort((a, b) -> Double.compare(away(st, a, at), away(st, b, at)));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : r.page(list)) out.add(travels(st, t, r.viewer()));
            return out;
        });
        // POST title, tags, cover, userId (member ids, comma), [onTheWay=1, startDate, endDate, startLocation, endLocation] -> Travels
        s.route("/api/travels/create", r -> {
            long uid = r.uid();
            JSONObject t = new JSONObject(true);
            t.put("creatorId", uid);
            t.put("title", r.need("title"));
            t.put("des", "");
            t.put("content", "");
            t.put("cover", r.str("cover", ""));
            t.put("logo", r.str("cover", ""));
            t.put("viewCount", 0);
            t.put("isEssence", 0);
            t.put("onTheWay", 0);
            if (r.num("onTheWay", 0) > 0) for (String f : new String[]{"startDate", "endDate", "startLocation", "endLocation"}) r.need(f);
            set(st, r, t);
            st.add("travels", t);
            setMembers(st, t, r.str("userId", ""));
            return detail(st, t, uid);
        });
        // ?id&pageIndex&pageSize -> Travels + content (preface), userId (member ids), contents[] (a page), itineray[], likedContentIds[]
        s.route("/api/travels/get", r -> {
            JSONObject t = get(st, "travels", r.lng("id", 0), "id");
            t.put("viewCount", t.getIntValue("viewCount") + 1);
            long viewer = r.viewer(), id = t.getLongValue("id");
            JSONObject o = detail(st, t, viewer);
            List<JSONObject> all = contents(st, id), page = new ArrayList<>(), it = new ArrayList<>();
            List<String> liked = new ArrayList<>();
            for (JSONObject c : r.page(all)) page.add(content(st, c, viewer));
            for (JSONObject c : all) {
                if (liked(st, c, viewer)) liked.add(c.getString("id"));
                if (c.getDoubleValue("lat") != 0) it.add(Store.pick(c, "lat", "lng", "location", "locationTime"));
            }
            o.put("contents", page);
            o.put("itineray", it);
            o.put("likedContentIds", liked);
            return o;
        });
        // POST id, title, content, tags, userId, onTheWay[, startDate, endDate, startLocation, endLocation][, filesUpload[0] cover]: what is sent is set; creator only
        s.route("/api/travels/update", r -> {
            JSONObject t = own(st, get(st, "travels", r.lng("id", 0), "id"), r.uid());
            r.need("title");
            set(st, r, t);
            if (r.params.containsKey("userId")) setMembers(st, t, r.str("userId", ""));
            if (!r.files.isEmpty()) {
                t.put("cover", img(s, "travels_" + t.get("id") + "_" + r.files.get(0).size));
                t.put("logo", t.get("cover"));
            }
            return null;
        });
        // POST (multipart) id (travels), content, location, tags, locationTime, lat, lng, filesUpload: one item a photo; creator or member
        s.route("/api/travels/content/create", r -> {
            long uid = r.uid();
            JSONObject t = get(st, "travels", r.lng("id", 0), "id");
            if (!isMember(st, t, uid)) throw noPermission();
            if (r.files.isEmpty()) throw ApiError.param("filesUpload");
            for (Req.Part p : r.files) {
                JSONObject c = new JSONObject(true);
                c.put("travelsId", t.getLongValue("id"));
                c.put("creatorId", uid);
                c.put("lat", r.dbl("lat", 0));
                c.put("lng", r.dbl("lng", 0));
                for (String f : new String[]{"content", "location", "tags", "locationTime"}) c.put(f, r.str(f, ""));
                st.add("travelsContents", c).put("url", img(s, "tc_" + c.get("id")));
            }
            return null;
        });
        // ?travelsId&pageIndex&pageSize -> TravelsContent[] in trip order
        s.route("/api/travels/content/list", r -> {
            JSONObject t = get(st, "travels", r.lng("travelsId", 0), "travelsId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.page(contents(st, t.getLongValue("id")))) out.add(content(st, c, r.viewer()));
            return out;
        });
        // ?contentId&pageIndex&pageSize -> TravelsContent + comments[] (a page)
        s.route("/api/travels/content/detail", r -> {
            JSONObject c = get(st, "travelsContents", r.lng("contentId", 0), "contentId"), o = content(st, c, r.viewer());
            o.put("comments", comments(st, r, c));
            return o;
        });
        // POST id, tags, content, locationTime, location, lat, lng; the author only
        s.route("/api/travels/content/update", r -> {
            JSONObject c = get(st, "travelsContents", r.lng("id", 0), "id");
            if (c.getLongValue("creatorId") != r.uid()) throw noPermission();
            for (String f : new String[]{"content", "location", "tags", "locationTime"}) if (r.params.containsKey(f)) c.put(f, r.str(f, ""));
            c.put("lat", r.dbl("lat", c.getDoubleValue("lat")));
            c.put("lng", r.dbl("lng", c.getDoubleValue("lng")));
            return null;
        });
        // POST id; the author or the travels' creator; its likes and comments go too
        s.route("/api/travels/content/del", r -> {
            long uid = r.uid();
            JSONObject c = get(st, "travelsContents", r.lng("id", 0), "id");
            long id = c.getLongValue("id");
            if (c.getLongValue("creatorId") != uid && st.get("travels", c.getLongValue("travelsId")).getLongValue("creatorId") != uid)
                throw noPermission();
            st.remove("travelsContents", id);
            for (String k : new String[]{"travelsLikes", "travelsComments"})
                for (JSONObject x : st.find(k, x -> x.getLongValue("contentId") == id)) st.remove(k, x.getLongValue("id"));
            return null;
        });
        // ?contentId -> null; once a user
        s.route("/api/travels/like", r -> {
            long uid = r.uid();
            JSONObject c = get(st, "travelsContents", r.lng("contentId", 0), "contentId");
            if (liked(st, c, uid)) throw new ApiError(9000, "已经点过赞了");
            JSONObject l = new JSONObject(true);
            l.put("travelsId", c.getLongValue("travelsId"));
            l.put("contentId", c.getLongValue("id"));
            l.put("userId", uid);
            st.add("travelsLikes", l);
            return null;
        });
        // ?travelsContentId&pageIndex&pageSize -> TravelsComment[], newest first
        s.route("/api/travels/comment/list", r ->
                comments(st, r, get(st, "travelsContents", r.lng("travelsContentId", 0), "travelsContentId")));
        // ?travelsContentId&replyToUserId&parentId&content -> TravelsComment
        s.route("/api/travels/comment/create", r -> {
            long uid = r.uid(), parentId = r.lng("parentId", 0), to = r.lng("replyToUserId", 0);
            JSONObject c = get(st, "travelsContents", r.lng("travelsContentId", 0), "travelsContentId");
            JSONObject p = parentId > 0 ? st.get("travelsComments", parentId) : null;
            if (parentId > 0 && (p == null || p.getLongValue("contentId") != c.getLongValue("id"))) throw ApiError.param("parentId");
            if (to > 0 && st.get("users", to) == null) throw ApiError.param("replyToUserId");
            JSONObject m = new JSONObject(true);
            m.put("contentId", c.getLongValue("id"));
            m.put("creatorId", uid);
            m.put("parentId", parentId);
            m.put("replyToUserId", to);
            m.put("content", r.need("content"));
            return comment(st, st.add("travelsComments", m));
        });
        // ?id -> Friend[]: the creator, then the members
        s.route("/api/travels/member/list", r -> {
            JSONObject t = get(st, "travels", r.lng("id", 0), "id");
            List<JSONObject> out = new ArrayList<>();
            out.add(friend(st, t.getLongValue("creatorId")));
            for (JSONObject m : members(st, t)) out.add(friend(st, m.getLongValue("userId")));
            return out;
        });
        // POST userId, travlesId, type (1 leave, else join): a member leaves himself or the creator changes others
        s.route("/api/travels/member/update", r -> {
            long uid = r.uid(), userId = r.lng("userId", 0);
            JSONObject t = get(st, "travels", r.lng("travlesId", 0), "travlesId");
            if (st.get("users", userId) == null || userId == t.getLongValue("creatorId")) throw ApiError.param("userId");
            boolean leave = r.num("type", 0) == 1;
            if (uid != t.getLongValue("creatorId") && (uid != userId || !leave)) throw noPermission();
            JSONObject m = st.first("travelsMembers", x -> x.getLongValue("travelsId") == t.getLongValue("id") && x.getLongValue("userId") == userId);
            if (leave && m == null) throw ApiError.param("userId");
            if (leave) st.remove("travelsMembers", m.getLongValue("id"));
            if (!leave && m == null) addMember(st, t, userId);
            return null;
        });
    }

    static ApiError noPermission() {
        return new ApiError(ApiError.NO_PERMISSION, "用户没有权限");
    }

    static JSONObject get(Store st, String kind, long id, String param) throws ApiError {
        JSONObject o = st.get(kind, id);
        if (o == null) throw ApiError.param(param);
        return o;
    }

    static JSONObject own(Store st, JSONObject t, long uid) throws ApiError {
        if (t.getLongValue("creatorId") != uid) throw noPermission();
        return t;
    }

    static String img(Server s, String name) {
        return s.baseUrl() + "/img/" + name + ".png";
    }

    static void set(Store st, Req r, JSONObject t) throws ApiError {
        for (String f : FIELDS) if (r.params.containsKey(f)) t.put(f, f.equals("onTheWay") ? r.num(f, 0) : r.str(f, ""));
    }

    static List<JSONObject> members(Store st, JSONObject t) {
        return st.find("travelsMembers", m -> m.getLongValue("travelsId") == t.getLongValue("id"));
    }

    static boolean isMember(Store st, JSONObject t, long uid) {
        return uid > 0 && (t.getLongValue("creatorId") == uid || st.first("travelsMembers", m -> m.getLongValue("travelsId")
                == t.getLongValue("id") && m.getLongValue("userId") == uid) != null);
    }

    static void addMember(Store st, JSONObject t, long userId) {
        JSONObject m = new JSONObject(true);
        m.put("travelsId", t.getLongValue("id"));
        m.put("userId", userId);
        st.add("travelsMembers", m);
    }

    /** Replaces the members by the listed user ids (the creator and unknown ids left out). */
    static void setMembers(Store st, JSONObject t, String ids) {
        for (JSONObject m : members(st, t)) st.remove("travelsMembers", m.getLongValue("id"));
        for (String id : ids.split(",")) {
            long u = id.trim().matches("\\d+") ? Long.parseLong(id.trim()) : 0;
            if (st.get("users", u) != null && u != t.getLongValue("creatorId") && !isMember(st, t, u)) addMember(st, t, u);
        }
    }

    static double away(Store st, JSONObject t, double[] at) {
        List<JSONObject> c = contents(st, t.getLongValue("id"));
        if (c.isEmpty()) return Double.MAX_VALUE;
        JSONObject last = c.get(c.size() - 1);
        return Store.distance(at[0], at[1], last.getDoubleValue("lat"), last.getDoubleValue("lng"));
    }

    static List<JSONObject> contents(Store st, long travelsId) {
        List<JSONObject> list = st.find("travelsContents", c -> c.getLongValue("travelsId") == travelsId);
        list.sort((a, b) -> String.valueOf(a.get("locationTime")).compareTo(String.valueOf(b.get("locationTime"))));
        return list;
    }

    static boolean liked(Store st, JSONObject c, long uid) {
        return uid > 0 && st.first("travelsLikes", l -> l.getLongValue("contentId") == c.getLongValue("id") && l.getLongValue("userId") == uid) != null;
    }

    /** TravelsContent: the record + author, likeCount, commentCount, isLiked (by viewer). */
    static JSONObject content(Store st, JSONObject c, long viewer) {
        long id = c.getLongValue("id");
        JSONObject o = UserApi.author(st, c.clone(), c.getLongValue("creatorId"));
        o.put("likeCount", st.count("travelsLikes", l -> l.getLongValue("contentId") == id));
        o.put("commentCount", st.count("travelsComments", l -> l.getLongValue("contentId") == id));
        o.put("isLiked", liked(st, c, viewer));
        return o;
    }

    static List<JSONObject> comments(Store st, Req r, JSONObject c) throws ApiError {
        List<JSONObject> list = st.find("travelsComments", m -> m.getLongValue("contentId") == c.getLongValue("id"));
        list.sort(Store.desc("id"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : r.page(list)) out.add(comment(st, m));
        return out;
    }

    /** TravelsComment: the record + author, replyToName. */
    static JSONObject comment(Store st, JSONObject m) {
        JSONObject o = UserApi.author(st, m.clone(), m.getLongValue("creatorId")), to = st.get("users", m.getLongValue("replyToUserId"));
        if (to != null) o.put("replyToName", to.getString("nickName"));
        return o;
    }

    static JSONObject friend(Store st, long userId) {
        JSONObject u = st.get("users", userId);
        return u == null ? new JSONObject() : Store.pick(u, "id", "nickName", "avatarImg", "gender", "age", "userCity");
    }

    /** Travels as its owner screens read it: + userId (member ids, comma), memberNum, userEdit (1 for creator and members). */
    static JSONObject detail(Store st, JSONObject t, long viewer) {
        JSONObject o = travels(st, t, viewer);
        StringBuilder ids = new StringBuilder();
        for (JSONObject m : members(st, t)) ids.append(ids.length() > 0 ? "," : "").append(m.getLongValue("userId"));
        o.put("userId", ids.toString());
        o.put("userEdit", isMember(st, t, viewer) ? 1 : 0);
        return o;
    }

    static long collected(Store st, long viewer, int type, long itemId) {
        JSONObject c = viewer <= 0 ? null : st.first("collections", x -> x.getLongValue("userId") == viewer
                && x.getIntValue("type") == type && x.getLongValue("itemId") == itemId);
        return c == null ? 0 : c.getLongValue("id");
    }

    /** Travels (also HomeDataTravels): the record + author, userId, imgNum, likeCount (collections), memberNum, onTheWayFlag, userCollected (collection id, type 1). */
    static JSONObject travels(Store st, JSONObject t, long viewer) {
        long id = t.getLongValue("id");
        JSONObject o = UserApi.author(st, t.clone(), t.getLongValue("creatorId"));
        o.put("userId", t.getString("creatorId"));
        o.put("imgNum", st.count("travelsContents", c -> c.getLongValue("travelsId") == id && c.getString("url") != null));
        o.put("likeCount", st.count("collections", c -> c.getIntValue("type") == 1 && c.getLongValue("itemId") == id));
        o.put("memberNum", members(st, t).size() + 1);
        o.put("onTheWayFlag", t.getIntValue("onTheWay"));
        o.put("userCollected", collected(st, viewer, 1, id));
        return o;
    }

}
