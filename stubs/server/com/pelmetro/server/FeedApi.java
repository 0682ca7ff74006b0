// App backend replacement: feeds (tables "feeds", "feedLikes", "feedComments"), the square and community lists.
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
        for (JSONObject c : comments.subList(0, Math.min(3, comments.size()))) {
            JSONObject x = UserApi.author(st, c.clone(), c.getLongValue("creatorId"));
            JSONObject to = st.get("users", c.getLongValue("replyToUserId"));
            if (to != null) x.put("replyToName", to.getString("nickName"));
            latest.add(x);
        }
        o.put("comments", latest);
        List<JSONObject> topics = new ArrayList<>();
        JSONArray ids = f.getJSONArray("feedTopicIds");
        if (ids != null) for (Object t : ids) {
            JSONObject topic = st.get("feedTopics", ((Number) t).longValue());
            if (topic != null) topics.add(topic);
        }
        o.put("feedTopic", topics);
        return o;
    }
}
