// App backend replacement: friends (table "follows"), invites, private letters ("letters"), notices ("notifies"; a letter is a notice of type 0) and usage time ("durations").
package com.pelmetro.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SocialApi {
    /** Notice type -> the Notice counter it adds to. */
    static final Map<Integer, String> COUNTERS = new HashMap<>();

    static {
        String[] c = ("2008 newCountTripComment 2009 newAtmeCountTripComment 3005 newCountTravelsComment 3006 newAtmeCountTravelsComment "
                + "4053 newCountPostComment 4054 newAtmeCountPostComment 5003 newCountFeedComment 5004 newAtmeCountFeedComment "
                + "2007 newCollectionCountTrip 3007 newCollectionCountTravels 3004 newLikeCountTravelsContent 5002 newLikeCountFeed "
                + "4052 newLikeCountPost 1003 newFansCount 2006 newInviteCountTrip 4005 newInviteCountClub").split(" ");
        for (int i = 0; i < c.length; i += 2) COUNTERS.put(Integer.valueOf(c[i]), c[i + 1]);
    }

    static void register(Server s) {
        Store st = s.store;
        // ?type=1 (whom I follow) | 2 (my fans)[&nickName]&pageIndex&pageSize -> Friend[], newest first
        s.route("/api/friends/list", r -> {
            long uid = r.uid();
            int type = r.num("type", 0);
            if (type != 1 && type != 2) throw ApiError.param("type");
            String name = r.str("nickName", "");
            List<JSONObject> fs = st.find("follows", f -> f.getLongValue(type == 1 ? "userId" : "targetUserId") == uid);
            fs.sort(Store.desc("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : fs) {
                JSONObject u = st.get("users", f.getLongValue(type == 1 ? "targetUserId" : "userId"));
                if (u != null && Store.matches(u, name, "nickName")) out.add(friend(st, u, uid));
            }
            return r.page(out);
        });
        // ?targetUserId -> null; the target gets a notice 1003
        s.route("/api/friends/apply", r -> {
            long uid = r.uid(), to = r.lng("targetUserId", 0);
            if (to == uid || st.get("users", to) == null) throw ApiError.param("targetUserId");
            if (!UserApi.follows(st, uid, to)) {
                JSONObject f = new JSONObject(true);
                f.put("userId", uid);
                f.put("targetUserId", to);
                st.add("follows", f);
                notify(st, to, 1003, uid, uid, null, null, "关注了你");
            }
            return null;
        });
        s.route("/api/friends/cancel", r -> {
            long uid = r.uid(), to = r.lng("targetUserId", 0);
            JSONObject f = st.first("follows", x -> x.getLongValue("userId") == uid && x.getLongValue("targetUserId") == to);
            if (f == null) throw ApiError.param("targetUserId");
            st.remove("follows", f.getLongValue("id"));
            return null;
        });
        // one user the viewer does not follow yet (null when none is left)
        s.route("/api/friends/random", r -> {
            List<JSONObject> c = strangers(st, r.viewer());
            return c.isEmpty() ? null : friend(st, c.get(new Random().nextInt(c.size())), r.viewer());
        });
        // ?pageSize -> Friend[] of users the viewer does not follow, most followed first
        s.route("/api/friends/recommend", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : strangers(st, r.viewer())) out.add(friend(st, u, r.viewer()));
            out.sort((a, b) -> fans(st, b) - fans(st, a));
            return out.subList(0, Math.min(r.pageSize(), out.size()));
        });
        // ?keyword&pageIndex&pageSize -> UserSearch[] (nickName contains keyword)
        s.route("/api/user/search", r -> {
            String k = r.need("keyword");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : st.find("users", u -> Store.matches(u, k, "nickName"))) {
                JSONObject x = friend(st, u, r.viewer());
                x.put("userId", u.get("id"));
                x.put("followed", x.getIntValue("status") == 1);
                out.add(x);
            }
            return r.page(out);
        });
        // ?pageIndex&pageSize -> Talent[] (with feed[]: their latest 5 feeds), most followed first
        s.route("/api/user/recommend", r -> {
            long v = r.viewer();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : st.find("users", u -> u.getLongValue("id") != v)) {
                JSONObject t = UserApi.talent(st, u, v);
                t.put("userCity", u.get("userCity"));
                List<JSONObject> feeds = st.find("feeds", f -> f.getLongValue("userId") == t.getLongValue("id"));
                feeds.sort(Store.desc("id"));
                List<JSONObject> fl = new ArrayList<>();
                for (JSONObject f : feeds.subList(0, Math.min(5, feeds.size()))) fl.add(Store.pick(f, "id", "imgUrls"));
                t.put("feed", fl);
                out.add(t);
            }
            out.sort(Store.desc("followedNum"));
            return r.page(out);
        });
        // ?fansId&targetId&type (2: trip, by its creator; 3: club, by a member) -> null; the friend gets a notice 2006/4005
        s.route("/api/user/invite", r -> {
            long uid = r.uid(), fans = r.lng("fansId", 0), id = r.lng("targetId", 0);
            int type = r.num("type", 0);
            if (fans == uid || st.get("users", fans) == null) throw ApiError.param("fansId");
            JSONObject t = st.get(type == 2 ? "trips" : type == 3 ? "clubs" : "", id);
            if (t == null) throw ApiError.param("targetId");
            if (type == 2 ? t.getLongValue("creatorId") != uid : st.first("clubMembers",
                    m -> m.getLongValue("clubId") == id && m.getLongValue("userId") == uid) == null)
                throw new ApiError(ApiError.NO_PERMISSION, "没有邀请的权限");
            if (st.first("invites", x -> x.getLongValue("fansId") == fans && x.getLongValue("targetId") == id
                    && x.getIntValue("type") == type) == null) {
                JSONObject x = new JSONObject(true);
                x.put("userId", uid);
                x.put("fansId", fans);
                x.put("targetId", id);
                x.put("type", type);
                st.add("invites", x);
                notify(st, fans, type == 2 ? 2006 : 4005, uid, id, t.getString(type == 2 ? "title" : "clubName"),
                        t.getString(type == 2 ? "cover" : "logo"), type == 2 ? "邀请你参加活动" : "邀请你加入车友会");
            }
            return null;
        });
        // ?sinceId&sinceType (0: newer than sinceId, 1: older; sinceId 0: the latest)&targetUserId&pageSize
        // -> {letters: PrivateMessage[] oldest first, targetUser}
        s.route("/api/user/letter/list", r -> {
            long uid = r.uid(), to = r.lng("targetUserId", 0), since = r.lng("sinceId", 0);
            JSONObject u = st.get("users", to);
            if (u == null) throw ApiError.param("targetUserId");
            boolean older = r.num("sinceType", 0) == 1;
            List<JSONObject> sel = st.find("letters", l -> chat(l, uid, to)
                    && (since == 0 || (older ? l.getLongValue("id") < since : l.getLongValue("id") > since)));
            int n = r.pageSize();
            sel = since == 0 || older ? sel.subList(Math.max(0, sel.size() - n), sel.size()) : sel.subList(0, Math.min(n, sel.size()));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : sel) out.add(letter(l, uid));
            JSONObject res = new JSONObject(true);
            res.put("letters", out);
            res.put("targetUser", Store.pick(u, "id", "nickName", "avatarImg", "gender"));
            return res;
        });
        // ?targetUserId&content&type -> PrivateMessage; the target gets it with its next notices
        s.route("/api/user/letter/send", r -> {
            long uid = r.uid(), to = r.lng("targetUserId", 0);
            if (to == uid || st.get("users", to) == null) throw ApiError.param("targetUserId");
            JSONObject l = new JSONObject(true);
            l.put("fromUserId", uid);
            l.put("toUserId", to);
            l.put("content", r.need("content"));
            l.put("type", r.num("type", 0));
            st.add("letters", l);
            notify(st, to, 0, uid, l.getLongValue("id"), null, null, l.getString("content")).put("letterType", l.get("type"));
            return letter(l, uid);
        });
        // ?id -> null; hides the letter from the viewer's side
        s.route("/api/user/letter/delete", r -> {
            long uid = r.uid();
            JSONObject l = st.get("letters", r.lng("id", 0));
            if (l == null || l.getLongValue("fromUserId") != uid && l.getLongValue("toUserId") != uid) throw ApiError.param("id");
            hide(l, uid);
            return null;
        });
        // ?pageIndex&pageSize -> Linkman[]: whom the viewer exchanged letters with, the latest letter each
        s.route("/api/user/recentLinkman/list", r -> {
            long uid = r.uid();
            Map<Long, JSONObject> men = new LinkedHashMap<>();
            List<JSONObject> ls = st.find("letters", l -> chat(l, uid, 0));
            ls.sort(Store.desc("id"));
            for (JSONObject l : ls) {
                long other = l.getLongValue("fromUserId") == uid ? l.getLongValue("toUserId") : l.getLongValue("fromUserId");
                if (!men.containsKey(other)) men.put(other, linkman(st, other, l));
            }
            return r.page(new ArrayList<>(men.values()));
        });
        // ?targetUserId -> null; hides the whole conversation from the viewer's side
        s.route("/api/user/recentLinkman/delete", r -> {
            long uid = r.uid(), to = r.lng("targetUserId", 0);
            List<JSONObject> ls = st.find("letters", l -> chat(l, uid, to));
            if (ls.isEmpty()) throw ApiError.param("targetUserId");
            for (JSONObject l : ls) hide(l, uid);
            return null;
        });
        // ?notifyId (the newest seen) -> Notice: counters and notify[] of newer notices, linkman[] of newer letters, the newest notifyId
        s.route("/api/user/notify", r -> {
            long uid = r.uid(), since = r.lng("notifyId", 0);
            JSONObject n = new JSONObject(true);
            n.put("notifyId", since);
            List<JSONObject> notify = new ArrayList<>();
            Map<Long, JSONObject> men = new LinkedHashMap<>();
            for (JSONObject x : st.find("notifies", x -> x.getLongValue("userId") == uid && x.getLongValue("id") > since)) {
                n.put("notifyId", x.get("id"));
                String c = COUNTERS.get(x.getIntValue("type"));
                if (c != null) n.put(c, n.getIntValue(c) + 1);
                if (x.getIntValue("type") != 0) {
                    notify.add(notice(st, x));
                    continue;
                }
                JSONObject m = linkman(st, x.getLongValue("fromId"), x);
                m.put("type", x.get("letterType"));
                m.put("letterCount", men.containsKey(x.getLongValue("fromId")) ? men.get(x.getLongValue("fromId")).getIntValue("letterCount") + 1 : 1);
                men.put(x.getLongValue("fromId"), m);
            }
            n.put("linkman", new ArrayList<>(men.values()));
            n.put("notify", notify);
            return n;
        });
        // ?pageIndex&pageSize -> NotifyContent[] of the viewer, newest first
        s.route("/api/user/notify/list", r -> {
            long uid = r.uid();
            List<JSONObject> l = st.find("notifies", x -> x.getLongValue("userId") == uid && x.getIntValue("type") != 0);
            l.sort(Store.desc("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : r.page(l)) out.add(notice(st, x));
            return out;
        });
        s.route("/api/user/notify/delete", r -> {
            long uid = r.uid();
            JSONObject x = st.get("notifies", r.lng("id", 0));
            if (x == null || x.getLongValue("userId") != uid) throw ApiError.param("id");
            st.remove("notifies", x.getLongValue("id"));
            return null;
        });
        // (retrofit "user/duration") ?second -> the user's total seconds, as a string
        s.route("/api/user/duration", r -> {
            long uid = r.uid(), sec = r.lng("second", 0);
            if (sec <= 0) throw ApiError.param("second");
            JSONObject d = new JSONObject(true);
            d.put("userId", uid);
            d.put("second", sec);
            st.add("durations", d);
            long total = 0;
            for (JSONObject x : st.find("durations", x -> x.getLongValue("userId") == uid)) total += x.getLongValue("second");
            return String.valueOf(total);
        });
    }

    /** Stores a notice for userId (type 0: a letter, targetId its id). */
    static JSONObject notify(Store st, long userId, int type, long fromId, long targetId, String targetName, String targetImg, String content) {
        JSONObject x = new JSONObject(true);
        x.put("userId", userId);
        x.put("type", type);
        x.put("fromId", fromId);
        x.put("targetId", targetId);
        x.put("targetName", targetName);
        x.put("targetImg", targetImg);
        x.put("content", content);
        return st.add("notifies", x);
    }

    /** NotifyContent: the notice + fromName, fromAvatar. */
    private static JSONObject notice(Store st, JSONObject x) {
        JSONObject o = Store.pick(x, "id", "userId", "fromId", "content", "targetId", "targetImg", "targetName", "type", "createTime");
        JSONObject u = st.get("users", x.getLongValue("fromId"));
        if (u != null) {
            o.put("fromName", u.get("nickName"));
            o.put("fromAvatar", u.get("avatarImg"));
        }
        return o;
    }

    private static JSONObject linkman(Store st, long userId, JSONObject last) {
        JSONObject m = Store.pick(last, "content", "createTime", "type");
        m.put("userId", userId);
        JSONObject u = st.get("users", userId);
        if (u != null) m.putAll(Store.pick(u, "nickName", "avatarImg"));
        return m;
    }

    /** A letter between uid and other (any other when 0) that uid has not hidden. */
    private static boolean chat(JSONObject l, long uid, long other) {
        long from = l.getLongValue("fromUserId"), to = l.getLongValue("toUserId");
        JSONArray hidden = l.getJSONArray("hidden");
        return (from == uid && (other == 0 || to == other) || to == uid && (other == 0 || from == other))
                && (hidden == null || !hidden.contains(uid));
    }

    private static void hide(JSONObject l, long uid) {
        if (l.getJSONArray("hidden") == null) l.put("hidden", new JSONArray());
        l.getJSONArray("hidden").add(uid);
    }

    /** PrivateMessage as seen by uid. */
    private static JSONObject letter(JSONObject l, long uid) {
        JSONObject o = Store.pick(l, "id", "fromUserId", "content", "type", "createTime");
        o.put("isSend", l.getLongValue("fromUserId") == uid ? 1 : 0);
        return o;
    }

    /** Friend: the user's profile + travelNoteNum, driveNum, status (1: the viewer follows them). */
    static JSONObject friend(Store st, JSONObject u, long viewer) {
        long id = u.getLongValue("id");
        JSONObject f = Store.pick(u, "id", "avatarImg", "nickName", "gender", "age", "userCity", "locationBaiduLat", "locationBaiduLng",
                "wantGo", "interest", "createTime");
        f.put("travelNoteNum", st.count("travels", t -> t.getLongValue("creatorId") == id));
        f.put("driveNum", st.count("runRecords", x -> x.getLongValue("userId") == id));
        f.put("status", UserApi.follows(st, viewer, id) ? 1 : 0);
        return f;
    }

    private static List<JSONObject> strangers(Store st, long viewer) {
        return st.find("users", u -> u.getLongValue("id") != viewer && !UserApi.follows(st, viewer, u.getLongValue("id")));
    }

    private static int fans(Store st, JSONObject u) {
        return st.count("follows", f -> f.getLongValue("targetUserId") == u.getLongValue("id"));
    }
}
