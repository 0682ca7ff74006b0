// App backend replacement: driving clubs (tables "clubs", "clubMembers" (status 0 applied, 1 member, 2 refused, 3 quit;
// level 0 member, 1 admin, 2 creator), "clubPosts", "clubPostComments", "clubPostLikes", "clubTopics", "clubBanners").
package com.pelmetro.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers the routes for clubs, members, posts, comments, likes and topics on a Server. Each
 * handler reads values from Req, reads and changes records it gets from the shared Store, and
 * returns JSON or throws ApiError. Access checks go through get, which hides a club under review
 * from everyone but its creator, and through level, admin and managed, which require an accepted
 * membership of at least a given level. Responses come from club, post, comment and topic, which
 * add derived counts and the viewer's state to a clone of the stored record. Lists are sorted
 * several times in a row, so the last sort sets the order and the earlier ones break ties.
 */
public class ClubApi {

    static void register(Server s) {
        Store st = s.store;
        // ?pageIndex&pageSize[&memberId][&creatorId][&activity>0 = most events first][&cityId][&carModelId][&tag][&keyword]
        //  [&location=1 = nearest first, from headers location_bd_lat/lng] -> Club[] (a creator sees his clubs under review too)
        s.route("/api/club/list", r -> {
            long memberId = r.lng("memberId", 0), creatorId = r.lng("creatorId", 0), cityId = r.lng("cityId", 0);
            long modelId = r.lng("carModelId", 0), viewer = r.viewer();
            String tag = r.str("tag", ""), keyword = r.str("keyword", "");
            List<JSONObject> list = st.find("clubs", c -> (c.getIntValue("status") != 0 || creatorId > 0 && creatorId == viewer)
                    && (memberId <= 0 || member(st, c.getLongValue("id"), memberId) != null)
                    && (creatorId <= 0 || c.getLongValue("creatorId") == creatorId)
                    && (cityId <= 0 || c.getLongValue("cityId") == cityId)
                    && (modelId <= 0 || c.getLongValue("carModelId") == modelId)
                    && (tag.isEmpty() || Store.matches(c, tag, "tags"))
                    && (keyword.isEmpty() || Store.matches(c, keyword, "clubName", "des", "tags")));
            list.sort((a, b) -> members(st, b) - members(st, a));
            if (r.num("activity", 0) > 0) list.sort((a, b) -> events(st, b) - events(st, a));
            double[] at = r.location();
            if (r.num("location", 0) > 0 && at[0] != 0) {
                list.sort((a, b) -> Double.compare(
                        Store.distance(at[0], at[1], a.getDoubleValue("locationBaiduLat"), a.getDoubleValue("locationBaiduLng")),
                        Store.distance(at[0], at[1], b.getDoubleValue("locationBaiduLat"), b.getDoubleValue("locationBaiduLng"))));
            }
            return clubs(st, r.page(list), viewer);
        });
        // -> Club[] per tag of the settings' club tags, in their order, each with tags = that tag
        s.route("/api/club/tags/list", r -> {
            List<JSONObject> out = new ArrayList<>();
            JSONArray tags = st.doc("settings").getJSONObject("tags").getJSONArray("tags_club");
            for (Object tag : tags) {
                for (JSONObject c : st.find("clubs", c -> c.getIntValue("status") != 0 && Store.matches(c, tag.toString(), "tags"))) {
                    JSONObject o = club(st, c, r.viewer());
                    o.put("tags", tag);
                    out.add(o);
                }
            }
            return out;
        });
        // -> {banners, recommendClubs (best rated), activityClubs (most events), travels (of clubs, most viewed)}
        s.route("/api/club/index", r -> {
            long viewer = r.viewer();
            List<JSONObject> open = st.find("clubs", c -> c.getIntValue("status") != 0), active = new ArrayList<>(open);
            open.sort(Store.desc("starLevel"));
            active.sort((a, b) -> members(st, b) - members(st, a));
            active.sort((a, b) -> events(st, b) - events(st, a));
            List<JSONObject> travels = st.find("travels", t -> t.getLongValue("clubId") > 0), tv = new ArrayList<>();
            travels.sort(Store.desc("viewCount"));
            for (JSONObject t : travels.subList(0, Math.min(4, travels.size()))) tv.add(TravelsApi.travels(st, t, viewer));
            JSONObject o = new JSONObject(true);
            o.put("banners", st.all("clubBanners"));
            o.put("recommendClubs", clubs(st, open.subList(0, Math.min(6, open.size())), viewer));
            o.put("activityClubs", clubs(st, active.subList(0, Math.min(6, active.size())), viewer));
            o.put("travels", tv);
            return o;
        });
        // ?id -> Club with members[] (members, highest level first) and appStatus of the viewer
        s.route("/api/club/get", r -> {
            JSONObject c = get(st, r.lng("id", 0), r.viewer());
            JSONObject o = club(st, c, r.viewer());
            o.put("members", memberList(st, c.getLongValue("id")));
            return o;
        });
        // ?clubId -> {status: 0 = waiting for the audit}
        s.route("/api/club/apply", r -> {
            long uid = r.uid();
            JSONObject c = get(st, r.lng("clubId", 0), 0), m = record(st, c.getLongValue("id"), uid);
            if (m != null && m.getIntValue("status") == 1) throw new ApiError(ApiError.PARAMETER_INVALID, "你已经是该车友会成员了");
            if (m == null) {
                m = new JSONObject(true);
                m.put("clubId", c.getLongValue("id"));
                m.put("userId", uid);
                m.put("level", 0);
                st.add("clubMembers", m);
            }
            m.put("status", 0);
            m.put("createTime", Store.now());
            JSONObject o = new JSONObject();
            o.put("status", 0);
            return o;
        });
        // ?clubId -> null; a member leaves (not the creator)
        s.route("/api/club/quit", r -> {
            long uid = r.uid();
            JSONObject c = get(st, r.lng("clubId", 0), 0), m = member(st, c.getLongValue("id"), uid);
            if (m == null) throw new ApiError(ApiError.PARAMETER_INVALID, "你不是该车友会成员");
            if (m.getIntValue("level") > 1) throw new ApiError(ApiError.NO_PERMISSION, "创建者不能退出车友会");
            m.put("status", 3);
            m.put("level", 0);
            return null;
        });
        // ?id&pageIndex&pageSize -> ClubMember[] highest level first
        s.route("/api/club/member/list", r -> r.page(memberList(st, get(st, r.lng("id", 0), r.viewer()).getLongValue("id"))));
        // ?clubId&userId&level (0 member, 1 admin) -> null; the creator only
        s.route("/api/club/member/update", r -> {
            JSONObject m = managed(st, r, r.lng("userId", 0), 2);
            int level = r.num("level", -1);
            if (level != 0 && level != 1) throw ApiError.param("level");
            m.put("level", level);
            return null;
        });
        // ?clubId&memberId -> null; the creator only
        s.route("/api/club/member/remove", r -> {
            st.remove("clubMembers", managed(st, r, r.lng("memberId", 0), 2).getLongValue("id"));
            return null;
        });
        // ?clubId&pageIndex&pageSize -> ClubApplications[] waiting, oldest first; admins only
        s.route("/api/club/applications", r -> {
            long clubId = admin(st, r, r.lng("clubId", 0), 1).getLongValue("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : r.page(st.find("clubMembers", m -> m.getLongValue("clubId") == clubId && m.getIntValue("status") == 0))) {
                JSONObject a = UserApi.author(st, Store.pick(m, "id", "clubId", "status", "remark"), m.getLongValue("userId"));
                a.put("applicantId", m.getLongValue("userId"));
                out.add(a);
            }
            return out;
        });
        // ?clubId&userId&status (1 agree, 2 refuse) -> null; admins only
        s.route("/api/club/member/auditing", r -> {
            long clubId = admin(st, r, r.lng("clubId", 0), 1).getLongValue("id");
            JSONObject m = record(st, clubId, r.lng("userId", 0));
            int status = r.num("status", 0);
            if (m == null || m.getIntValue("status") != 0) throw ApiError.param("userId");
            if (status != 1 && status != 2) throw ApiError.param("status");
            m.put("status", status);
            return null;
        });
        // POST cityId, clubCarModelId, clubName (2-50), des (10-200), tags, applicantName, applicantCardNo, applicantPhoneNo,
        //  checkCode (type 4) -> Club, under review (status 0) until the platform opens it
        s.route("/api/club/create", r -> {
            long uid = r.uid();
            String name = text(r, "clubName", 2, 50), des = text(r, "des", 10, 200), phone = r.need("applicantPhoneNo");
            JSONObject city = st.get("cities", r.lng("cityId", 0)), model = st.get("carModels", r.lng("clubCarModelId", 0));
            if (city == null) throw ApiError.param("cityId");
            if (model == null) throw ApiError.param("clubCarModelId");
            if (!r.need("applicantCardNo").matches("\\d{15}|\\d{17}[\\dXx]")) throw ApiError.param("applicantCardNo");
            text(r, "applicantName", 2, 20);
            if (st.first("clubs", c -> name.equals(c.getString("clubName"))) != null) throw new ApiError(ApiError.PARAMETER_INVALID, "车友会名称已存在");
            UserApi.useCode(st, phone, 4, r.need("checkCode"));
            JSONObject c = new JSONObject(true);
            c.put("creatorId", uid);
            c.put("clubName", name);
            c.put("des", des);
            c.put("cityId", city.getLongValue("id"));
            c.put("carModelId", model.getLongValue("id"));
            c.put("clubCarModel", model.getString("model"));
            c.put("tags", text(r, "tags", 0, 100));
            for (String k : new String[]{"clubType", "clubSubject", "logo", "applicantName", "applicantCardNo", "applicantPhoneNo"})
                c.put(k, text(r, k, 0, 200));
            c.put("starLevel", 1);
            c.put("status", 0);
            c.put("locationBaiduLat", city.getDoubleValue("locationBaiduLat"));
            c.put("locationBaiduLng", city.getDoubleValue("locationBaiduLng"));
            st.add("clubs", c);
            JSONObject m = new JSONObject(true);
            m.put("clubId", c.getLongValue("id"));
            m.put("userId", uid);
            m.put("level", 2);
            m.put("status", 1);
            st.add("clubMembers", m);
            return club(st, c, uid);
        });
        // POST (multipart) clubId, clubName (2-50), files logo, cover -> null; the creator only
        s.route("/api/club/update", r -> {
            JSONObject c = admin(st, r, r.lng("clubId", 0), 2);
            String name = text(r, "clubName", 2, 50);
            if (st.first("clubs", x -> x != c && name.equals(x.getString("clubName"))) != null) throw new ApiError(ApiError.PARAMETER_INVALID, "车友会名称已存在");
            c.put("clubName", name);
            for (Req.Part p : r.files) {
                if (("logo".equals(p.name) || "cover".equals(p.name)) && p.size > 0) c.put(p.name, TravelsApi.img(s, "club_" + p.name));
            }
            return null;
        });
        // ?pageIndex&pageSize[&clubId][&topicId][&queryCriteria: 0 sticky, 1 essence, 2 reported, 3 deleted (2, 3 for club admins)]
        //  -> Post[] (sticky first unless filtered), newest first
        s.route("/api/club/post/list", r -> {
            long clubId = r.lng("clubId", 0), topicId = r.lng("topicId", 0), viewer = r.viewer();
            int q = r.num("queryCriteria", -1);
            if (clubId > 0) get(st, clubId, viewer);
            if (q >= 2 && (clubId <= 0 || level(st, clubId, viewer) < 1)) throw new ApiError(ApiError.NO_PERMISSION, "用户没有权限");
            List<JSONObject> list = st.find("clubPosts", p -> (clubId <= 0 || p.getLongValue("clubId") == clubId)
                    && (topicId <= 0 || p.getLongValue("topicId") == topicId) && p.getIntValue("status") == (q == 3 ? 0 : 1)
                    && (q != 0 || p.getBooleanValue("isStick")) && (q != 1 || p.getBooleanValue("isEssence"))
                    && (q != 2 || st.count("reports", x -> x.getIntValue("type") == 0 && x.getLongValue("objectId") == p.getLongValue("id")) > 0));
            list.sort(Store.desc("id"));
            if (q < 0) list.sort((a, b) -> Boolean.compare(b.getBooleanValue("isStick"), a.getBooleanValue("isStick")));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : r.page(list)) out.add(post(st, p, viewer));
            return out;
        });
        // POST (multipart) clubId, title, content (5-160; "#title#" names a topic), type (0-4), files -> Post; clubId 0 needs a topic
        s.route("/api/club/post/create", r -> {
            long uid = r.uid(), clubId = r.lng("clubId", 0);
            String content = text(r, "content", 5, 160);
            Matcher m = Pattern.compile("#([^#]+)#").matcher(content);
            JSONObject topic = m.find() ? st.first("clubTopics", t -> t.getString("title").equals(m.group(1))) : null;
            if (clubId > 0) get(st, clubId, uid);
            else if (topic == null) throw ApiError.param("clubId");
            int type = r.num("type", 0);
            if (type < 0 || type > 4) throw ApiError.param("type");
            JSONObject p = new JSONObject(true);
            p.put("clubId", clubId);
            p.put("creatorId", uid);
            p.put("topicId", topic == null ? 0 : topic.getLongValue("id"));
            p.put("title", text(r, "title", 1, 50));
            p.put("content", content);
            p.put("type", type);
            JSONArray photos = new JSONArray();
            for (Req.Part f : r.files) if (f.size > 0) photos.add(TravelsApi.img(s, "post_u" + uid));
            p.put("photos", photos);
            p.put("status", 1);
            return post(st, st.add("clubPosts", p), uid);
        });
        // ?postId&pageIndex&pageSize -> Post with postPhotos[], postLikes[] (newest 10) and comments[] (that page, oldest first)
        s.route("/api/club/post/detail", r -> {
            JSONObject p = post(st, r), o = post(st, p, r.viewer());
            o.put("postLikes", likers(st, p, 0, 10, r.viewer()));
            o.put("comments", comments(st, r, p));
            return o;
        });
        // ?postId&pageIndex&pageSize -> PostComment[] oldest first
        s.route("/api/club/post/comment/list", r -> comments(st, r, post(st, r)));
        // POST postId, content (2-160), parentId (a comment of the post, 0 = the post), replyToUserId, replyToName, lat, lng, files -> PostComment
        s.route("/api/club/post/comment/create", r -> {
            long uid = r.uid();
            JSONObject p = post(st, r);
            long parent = r.lng("parentId", 0), to = r.lng("replyToUserId", 0);
            if (parent > 0 && st.first("clubPostComments", c -> c.getLongValue("id") == parent && c.getLongValue("postId") == p.getLongValue("id")) == null)
                throw ApiError.param("parentId");
            JSONObject c = new JSONObject(true);
            c.put("postId", p.getLongValue("id"));
            c.put("creatorId", uid);
            c.put("parentId", parent);
            c.put("replyToUserId", to > 0 ? UserApi.user(st, to).getLongValue("id") : 0);
            c.put("content", text(r, "content", 2, 160));
            List<String> imgs = new ArrayList<>();
            for (Req.Part f : r.files) if (f.size > 0) imgs.add(TravelsApi.img(s, "comment_u" + uid));
            c.put("imgUrl", String.join(",", imgs));
            c.put("locationBaiduLat", r.dbl("lat", 0));
            c.put("locationBaiduLng", r.dbl("lng", 0));
            c.put("status", 1);
            return comment(st, st.add("clubPostComments", c));
        });
        // ?postId&type (0 like, 1 take it back) -> null
        s.route("/api/club/post/likes", r -> {
            long uid = r.uid(), id = post(st, r).getLongValue("id");
            JSONObject l = st.first("clubPostLikes", x -> x.getLongValue("postId") == id && x.getLongValue("userId") == uid);
            int type = r.num("type", -1);
            if (type == 0) {
                if (l != null) throw new ApiError(ApiError.PARAMETER_INVALID, "已经点过赞了");
                l = new JSONObject(true);
                l.put("postId", id);
                l.put("userId", uid);
                st.add("clubPostLikes", l);
            } else if (type == 1) {
                if (l == null) throw new ApiError(ApiError.PARAMETER_INVALID, "还没有点赞");
                st.remove("clubPostLikes", l.getLongValue("id"));
            } else throw ApiError.param("type");
            return null;
        });
        // ?postId&pageIndex&pageSize -> PostLikeUser[] newest first, isFans when the viewer follows them
        s.route("/api/club/post/likeList", r -> likers(st, post(st, r), r.pageIndex(), r.pageSize(), r.viewer()));
        // ?postId&type (1 set, 0 clear) -> null; club admins only
        s.route("/api/club/post/essence", r -> flag(st, r, "isEssence"));
        s.route("/api/club/post/stick", r -> flag(st, r, "isStick"));
        // ?postId -> null; its author or a club admin (the post stays, as deleted)
        s.route("/api/club/post/del", r -> {
            long uid = r.uid();
            JSONObject p = post(st, r);
            if (p.getLongValue("creatorId") != uid && level(st, p.getLongValue("clubId"), uid) < 1)
                throw new ApiError(ApiError.NO_PERMISSION, "用户没有权限");
            p.put("status", 0);
            return null;
        });
        // ?pageIndex&pageSize -> Topic[] most posts first
        s.route("/api/club/topic/list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : st.all("clubTopics")) list.add(topic(st, t));
            list.sort(Store.desc("postCount"));
            return r.page(list);
        });
        // ?topicId[&title] -> Topic (by id, else by title); counts a visit
        s.route("/api/club/topic/get", r -> {
            long id = r.lng("topicId", 0);
            String title = r.str("title", "");
            JSONObject t = st.first("clubTopics", x -> id > 0 ? x.getLongValue("id") == id : x.getString("title").equals(title));
            if (t == null) throw ApiError.param("topicId");
            t.put("visitCount", t.getIntValue("visitCount") + 1);
            return topic(st, t);
        });
    }

    static String text(Req r, String name, int min, int max) throws ApiError {
        String v = r.str(name, "");
        if ("null".equals(v)) v = "";
        if (v.length() < min || v.length() > max) throw ApiError.param(name);
        return v;
    }

    /** A club the viewer may see (open, or his own under review). */
    static JSONObject get(Store st, long id, long viewer) throws ApiError {
        JSONObject c = st.get("clubs", id);
        if (c == null || c.getIntValue("status") == 0 && c.getLongValue("creatorId") != viewer) throw ApiError.param("clubId");
        return c;
    }

    static JSONObject record(Store st, long clubId, long userId) {
        return st.first("clubMembers", m -> m.getLongValue("clubId") == clubId && m.getLongValue("userId") == userId);
    }

    static JSONObject member(Store st, long clubId, long userId) {
        JSONObject m = record(st, clubId, userId);
        return m != null && m.getIntValue("status") == 1 ? m : null;
    }

    /** The user's level in the club, -1 when not a member. */
    static int level(Store st, long clubId, long userId) {
        JSONObject m = member(st, clubId, userId);
        return m == null ? -1 : m.getIntValue("level");
    }

    /** The club of param clubId, when the session's user has at least this level in it. */
    static JSONObject admin(Store st, Req r, long clubId, int min) throws ApiError {
        long uid = r.uid();
        JSONObject c = get(st, clubId, uid);
        if (level(st, clubId, uid) < min) throw new ApiError(ApiError.NO_PERMISSION, "用户没有权限");
        return c;
    }

    /** A member below the creator, managed by the creator of param clubId. */
    static JSONObject managed(Store st, Req r, long userId, int min) throws ApiError {
        JSONObject c = admin(st, r, r.lng("clubId", 0), min), m = member(st, c.getLongValue("id"), userId);
        if (m == null || m.getIntValue("level") > 1) throw ApiError.param("userId");
        return m;
    }

    static int members(Store st, JSONObject club) {
        return st.count("clubMembers", m -> m.getLongValue("clubId") == club.getLongValue("id") && m.getIntValue("status") == 1);
    }

    static int events(Store st, JSONObject club) {
        return st.count("trips", t -> t.getLongValue("clubId") == club.getLongValue("id"));
    }

    static List<JSONObject> memberList(Store st, long clubId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : st.find("clubMembers", m -> m.getLongValue("clubId") == clubId && m.getIntValue("status") == 1)) {
            JSONObject o = Store.pick(m, "level", "status", "cardName");
            JSONObject u = st.get("users", m.getLongValue("userId"));
            o.putAll(Store.pick(u, "nickName", "avatarImg", "gender", "age", "birthday"));
            o.put("memberId", m.getLongValue("userId"));
            out.add(o);
        }
        out.sort(Store.desc("level"));
        return out;
    }

    static List<JSONObject> clubs(Store st, List<JSONObject> list, long viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list) out.add(club(st, c, viewer));
        return out;
    }

    static JSONObject club(Store st, JSONObject c) {
        return club(st, c, 0);
    }

    /** Club: the record + cityName, memberCount (accepted members), avatarImg of the creator, appStatus of the viewer (-1 none). */
    static JSONObject club(Store st, JSONObject c, long viewer) {
        JSONObject o = c.clone(), m = record(st, c.getLongValue("id"), viewer);
        o.put("cityName", UserApi.cityName(st, c.get("cityId")));
        o.put("memberCount", members(st, c));
        JSONObject creator = st.get("users", c.getLongValue("creatorId"));
        if (creator != null) o.put("avatarImg", creator.getString("avatarImg"));
        o.put("appStatus", m == null ? -1 : m.getIntValue("status"));
        return o;
    }

    static JSONObject post(Store st, Req r) throws ApiError {
        JSONObject p = st.get("clubPosts", r.lng("postId", 0));
        if (p == null || p.getIntValue("status") == 0 && level(st, p.getLongValue("clubId"), r.viewer()) < 1) throw ApiError.param("postId");
        return p;
    }

    /** Post: the record + author, likeCount, commentCount, hasImage, postPhotos[{fullUrl}], isLike and level (the viewer's in its club). */
    static JSONObject post(Store st, JSONObject p, long viewer) {
        long id = p.getLongValue("id");
        JSONObject o = UserApi.author(st, p.clone(), p.getLongValue("creatorId"));
        o.remove("photos");
        JSONArray photos = new JSONArray();
        for (Object u : p.getJSONArray("photos")) photos.add(new JSONObject().fluentPut("fullUrl", u));
        o.put("postPhotos", photos);
        o.put("hasImage", !photos.isEmpty());
        o.put("likeCount", st.count("clubPostLikes", l -> l.getLongValue("postId") == id));
        o.put("commentCount", st.count("clubPostComments", c -> c.getLongValue("postId") == id));
        o.put("isLike", st.first("clubPostLikes", l -> l.getLongValue("postId") == id && l.getLongValue("userId") == viewer) != null);
        o.put("level", Math.max(0, level(st, p.getLongValue("clubId"), viewer)));
        return o;
    }

    static List<JSONObject> comments(Store st, Req r, JSONObject p) throws ApiError {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : r.page(st.find("clubPostComments", c -> c.getLongValue("postId") == p.getLongValue("id")))) out.add(comment(st, c));
        return out;
    }

    static JSONObject comment(Store st, JSONObject c) {
        JSONObject o = UserApi.author(st, c.clone(), c.getLongValue("creatorId")), to = st.get("users", c.getLongValue("replyToUserId"));
        o.put("replyToName", to == null ? "" : to.getString("nickName"));
        return o;
    }

    static List<JSONObject> likers(Store st, JSONObject p, int page, int size, long viewer) {
        List<JSONObject> likes = st.find("clubPostLikes", l -> l.getLongValue("postId") == p.getLongValue("id")), out = new ArrayList<>();
        likes.sort(Store.desc("id"));
        for (JSONObject l : likes.subList(Math.min(likes.size(), page * size), Math.min(likes.size(), page * size + size))) {
            long uid = l.getLongValue("userId");
            JSONObject o = UserApi.author(st, Store.pick(l, "id", "postId", "createTime"), uid), u = st.get("users", uid);
            o.put("creatorId", uid);
            o.put("userCity", UserApi.cityName(st, u.get("userCity")));
            o.put("isFans", UserApi.follows(st, viewer, uid));
            out.add(o);
        }
        return out;
    }

    static Object flag(Store st, Req r, String field) throws ApiError {
        JSONObject p = post(st, r);
        int type = r.num("type", -1);
        if (level(st, p.getLongValue("clubId"), r.uid()) < 1) throw new ApiError(ApiError.NO_PERMISSION, "用户没有权限");
        if (type != 0 && type != 1) throw ApiError.param("type");
        p.put(field, type == 1);
        return null;
    }

    /** Topic: the record + author, postCount, userCount (distinct posters). */
    static JSONObject topic(Store st, JSONObject t) {
        JSONObject o = UserApi.author(st, t.clone(), t.getLongValue("creatorId"));
        List<JSONObject> posts = st.find("clubPosts", p -> p.getLongValue("topicId") == t.getLongValue("id") && p.getIntValue("status") == 1);
        o.put("postCount", posts.size());
        o.put("userCount", posts.stream().map(p -> p.getLongValue("creatorId")).distinct().count());
        return o;
    }
}
