// App backend replacement: feeds (tables "feeds", "feedLikes", "feedComments", "feedTopics", "reports"): lists, detail, likes, comments, create, delete, report, topics.
package com.pelmetro.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedApi {

    static void register(Server s) {
        Store st = s.store;
        // square (retrofit "feed"): [{type:1, object:Feed} | {type:2, object:Talent[]} | {type:3, object:Banner}], newest 20 feeds
        s.route("/api/feed", r -> {
            long viewer = r.viewer();
            List<JSONObject> feeds = st.all("feeds");
            feeds.sort(Store.desc("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : feeds.subList(0, Math.min(20, feeds.size()))) {
                out.add(item(1, feed(st, f, viewer)));
                if (out.size() == 2) out.add(item(2, talents(st, viewer)));
                JSONArray banners = st.doc("home").getJSONArray("banners");
                if (out.size() == 4 && banners != null && !banners.isEmpty()) out.add(item(3, banners.get(0)));
            }
            return out;
        });
        // ?pageIndex&pageSize[&isRecommend=1] -> Feed[] newest first
        s.route("/api/feed/community", r -> {
            boolean recommended = r.num("isRecommend", 0) > 0;
            List<JSONObject> list = st.find("feeds", f -> !recommended || f.getIntValue("isRecommend") > 0);
            list.sort(Store.desc("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : r.page(list)) out.add(feed(st, f, r.viewer()));
            return out;
        });
        // ?targetUserId (0 = mine)&pageIndex&pageSize -> that user's Feed[] newest first
        s.route("/api/feed/list", r -> {
            long uid = r.lng("targetUserId", 0), viewer = r.viewer();
            long target = uid > 0 ? uid : r.uid();
            UserApi.user(st, target);
            return feeds(st, r, st.find("feeds", f -> f.getLongValue("userId") == target), viewer);
        });
        // ?feedId&pageIndex&pageSize -> Feed whose comments[] is that page of its comments, newest first
        s.route("/api/feed/get", r -> {
            JSONObject f = get(st, r), o = feed(st, f, r.viewer());
            long id = f.getLongValue("id");
            List<JSONObject> all = st.find("feedComments", c -> c.getLongValue("feedId") == id);
            all.sort(Store.desc("id"));
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject c : r.page(all)) page.add(comment(st, c));
            o.put("comments", page);
            return o;
        });
        // ?feedId&replyToUserId&parentId&content -> FeedComment
        s.route("/api/feed/comment/create", r -> {
            long uid = r.uid();
            JSONObject f = get(st, r);
            String content = r.need("content");
            long parent = r.lng("parentId", 0), to = r.lng("replyToUserId", 0);
            if (parent > 0 && st.first("feedComments", c -> c.getLongValue("id") == parent
                    && c.getLongValue("feedId") == f.getLongValue("id")) == null) throw ApiError.param("parentId");
            if (to > 0) UserApi.user(st, to);
            JSONObject c = new JSONObject(true);
            c.put("feedId", f.getLongValue("id"));
            c.put("creatorId", uid);
            c.put("parentId", parent);
            c.put("replyToUserId", to);
            c.put("content", content);
            return comment(st, st.add("feedComments", c));
        });
        // ?feedId -> null; once per user
        s.route("/api/feed/like", r -> {
            long uid = r.uid(), id = get(st, r).getLongValue("id");
            if (st.first("feedLikes", l -> l.getLongValue("feedId") == id && l.getLongValue("userId") == uid) != null)
                throw new ApiError(ApiError.PARAMETER_INVALID, "已经点过赞了");
            JSONObject l = new JSONObject(true);
            l.put("feedId", id);
            l.put("userId", uid);
            st.add("feedLikes", l);
            return null;
        });
        // ?feedId&pageIndex&pageSize -> User[] who liked it (latest first), followed 1 when the viewer follows them
        s.route("/api/feed/likeList", r -> {
            long id = get(st, r).getLongValue("id"), viewer = r.viewer();
            List<JSONObject> likes = st.find("feedLikes", l -> l.getLongValue("feedId") == id);
            likes.sort(Store.desc("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : r.page(likes)) {
                JSONObject u = Store.pick(st.get("users", l.getLongValue("userId")), "id", "nickName", "avatarImg", "gender", "age", "level");
                u.put("followed", UserApi.follows(st, viewer, u.getLongValue("id")) ? 1 : 0);
                out.add(u);
            }
            return out;
        });
        // ?feedId -> null; the author only; its likes and comments go with it
        s.route("/api/feed/delete", r -> {
            long uid = r.uid();
            JSONObject f = get(st, r);
            if (f.getLongValue("userId") != uid) throw new ApiError(ApiError.NO_PERMISSION, "只能删除自己的动态");
            long id = f.getLongValue("id");
            st.remove("feeds", id);
            for (JSONObject x : st.find("feedLikes", l -> l.getLongValue("feedId") == id)) st.remove("feedLikes", x.getLongValue("id"));
            for (JSONObject x : st.find("feedComments", c -> c.getLongValue("feedId") == id)) st.remove("feedComments", x.getLongValue("id"));
            return null;
        });
        // multipart: content, address, shareSet, lat, lng, type, targetId, feedTopicIds ("1,2"), files filesUpload[] -> Feed
        s.route("/api/feed/create", r -> {
            long uid = r.uid();
            String content = r.str("content", "");
            List<String> imgs = new ArrayList<>();
            for (Req.Part p : r.files) if (p.size > 0) imgs.add(r.server.baseUrl() + "/img/feed_u" + uid + "_" + System.nanoTime() + ".png");
            if (content.isEmpty() && imgs.isEmpty()) throw ApiError.param("content");
            JSONObject f = new JSONObject(true);
            f.put("userId", uid);
            f.put("content", content);
            f.put("imgUrls", imgs);
            f.put("contentType", 0);
            f.put("type", r.num("type", 0));
            f.put("targetId", r.lng("targetId", 0));
            f.put("address", r.str("address", ""));
            f.put("locationBaiduLat", r.dbl("lat", 0));
            f.put("locationBaiduLng", r.dbl("lng", 0));
            f.put("shareSet", r.str("shareSet", ""));
            JSONArray topics = new JSONArray();
            for (String t : r.str("feedTopicIds", "").split(",")) {
                if (t.trim().isEmpty()) continue;
                JSONObject topic = t.trim().matches("\\d+") ? st.get("feedTopics", Long.parseLong(t.trim())) : null;
                if (topic == null) throw ApiError.param("feedTopicIds");
                topics.add(topic.getIntValue("id"));
            }
            f.put("feedTopicIds", topics);
            return feed(st, st.add("feeds", f), uid);
        });
        // ?type (0 grid, 1 picker) -> FeedTopic[] hot first, then newest
        s.route("/api/feed/topic", r -> {
            List<JSONObject> list = topics(st);
            list.sort(Store.desc("id"));
            list.sort(Store.desc("isHot"));
            return list;
        });
        // ?id -> FeedTopic
        s.route("/api/feed/topicDetail", r -> topic(st, st.get("feedTopics", r.lng("id", 0))));
        // ?id&type (0 recommended, 1 all)&pageIndex&pageSize -> Feed[] of the topic, newest first
        s.route("/api/feed/topicFeed", r -> {
            long id = topic(st, st.get("feedTopics", r.lng("id", 0))).getLongValue("id");
            boolean recommended = r.num("type", 0) == 0;
            return feeds(st, r, st.find("feeds", f -> (!recommended || f.getIntValue("isRecommend") > 0)
                    && f.getJSONArray("feedTopicIds") != null && f.getJSONArray("feedTopicIds").contains((int) id)), r.viewer());
        });
    }

    private static JSONObject get(Store st, Req r) throws ApiError {
        JSONObject f = st.get("feeds", r.lng("feedId", 0));
        if (f == null) throw new ApiError(ApiError.PARAMETER_INVALID, "动态不存在");
        return f;
    }

    private static List<JSONObject> feeds(Store st, Req r, List<JSONObject> list, long viewer) throws ApiError {
        list.sort(Store.desc("id"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : r.page(list)) out.add(feed(st, f, viewer));
        return out;
    }

    private static List<JSONObject> topics(Store st) throws ApiError {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : st.all("feedTopics")) out.add(topic(st, t));
        return out;
    }

    /** FeedTopic with userCount = distinct authors of its feeds. */
    private static JSONObject topic(Store st, JSONObject t) throws ApiError {
        if (t == null) throw ApiError.param("id");
        JSONObject o = t.clone();
        java.util.Set<Long> users = new java.util.HashSet<>();
        for (JSONObject f : st.all("feeds")) {
            JSONArray ids = f.getJSONArray("feedTopicIds");
            if (ids != null && ids.contains(t.getIntValue("id"))) users.add(f.getLongValue("userId"));
        }
        o.put("userCount", users.size());
        return o;
    }

    private static JSONObject comment(Store st, JSONObject c) {
        JSONObject x = UserApi.author(st, c.clone(), c.getLongValue("creatorId"));
        JSONObject to = st.get("users", c.getLongValue("replyToUserId"));
        if (to != null) x.put("replyToName", to.getString("nickName"));
        return x;
    }

    private static JSONObject item(int type, Object object) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("object", object);
        return o;
    }

    /** Users with the most feeds, as Talent. */
    static List<JSONObject> talents(Store st, long viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : st.all("users")) out.add(UserApi.talent(st, u, viewer));
        out.sort(Store.desc("feedNum"));
        return out.subList(0, Math.min(6, out.size()));
    }

    /** Feed: the record + author, likeCount, commentCount, isLiked, followed, comments (latest 3), feedTopic. */
    static JSONObject feed(Store st, JSONObject f, long viewer) {
        long id = f.getLongValue("id"), author = f.getLongValue("userId");
        JSONObject o = UserApi.author(st, f.clone(), author);
        o.put("likeCount", st.count("feedLikes", l -> l.getLongValue("feedId") == id));
        o.put("isLiked", viewer > 0 && st.first("feedLikes", l -> l.getLongValue("feedId") == id && l.getLongValue("userId") == viewer) != null);
        o.put("followed", UserApi.follows(st, viewer, author));
        List<JSONObject> comments = st.find("feedComments", c -> c.getLongValue("feedId") == id);
        o.put("commentCount", comments.size());
        comments.sort(Store.desc("id"));
        List<JSONObject> latest = new ArrayList<>();
        for (JSONObject c : comments.subList(0, Math.min(3, comments.size()))) latest.add(comment(st, c));
        o.put("comments", latest);
        List<JSONObject> topics = new ArrayList<>();
        JSONArray ids = f.getJSONArray("feedTopicIds");
        if (ids != null) for (Object t : ids) {
            JSONObject topic = st.get("feedTopics", ((Number) t).longValue());
            if (topic != null) topics.add(topic.clone());
        }
        o.put("feedTopic", topics);
        return o;
    }
}
