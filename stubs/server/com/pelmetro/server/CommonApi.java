// App backend replacement: start-up data (home page, global settings, provinces, cities, special columns) and the combined search.
package com.pelmetro.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommonApi {

    static void register(Server s) {
        Store st = s.store;
        s.route("/api/homeData", r -> home(st, r.viewer()));
        // ?deviceType -> {settings[]{settingName,settingValue}, tags{tags_travels,...}, loadingPic{imgUrl}, latestVersion{...}}
        s.route("/api/app/globalSetting", r -> {
            r.need("deviceType");
            return st.doc("settings");
        });
        s.route("/api/province/list", r -> st.all("provinces"));
        // ?provinceId (0 = all) -> City[]
        s.route("/api/city/list", r -> {
            long provinceId = r.lng("provinceId", 0);
            return st.find("cities", c -> provinceId <= 0 || c.getLongValue("provinceId") == provinceId);
        });
        // ?pageIndex&pageSize -> DestinationColumn{id,title,image}[]
        s.route("/api/specialColumn/list", r -> {
            List<JSONObject> list = st.all("specialColumns");
            list.sort(Store.desc("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.page(list)) out.add(Store.pick(c, "id", "title", "image", "createTime"));
            return out;
        });
        // ?keyword -> {destinations[], travels[], clubs[], users[] UserSearch}, the first 4 matches of each
        s.route("/api/search", r -> {
            String k = r.need("keyword");
            long viewer = r.viewer();
            JSONObject o = new JSONObject(true);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : top(st.find("destinations", d -> Store.matches(d, k, "name", "shortDes", "address")), 4)) list.add(DestinationApi.view(st, d, viewer));
            o.put("destinations", list);
            list = new ArrayList<>();
            for (JSONObject t : top(st.find("travels", t -> Store.matches(t, k, "title", "des", "tags")), 4)) list.add(TravelsApi.travels(st, t, viewer));
            o.put("travels", list);
            list = new ArrayList<>();
            for (JSONObject c : top(st.find("clubs", c -> c.getIntValue("status") != 0 && Store.matches(c, k, "clubName", "des", "tags")), 4)) list.add(ClubApi.club(st, c));
            o.put("clubs", list);
            list = new ArrayList<>();
            for (JSONObject u : top(st.find("users", u -> Store.matches(u, k, "nickName")), 4)) {
                JSONObject x = UserApi.talent(st, u, viewer);
                x.put("userId", u.getLongValue("id"));
                x.putAll(Store.pick(u, "personalSign", "wantGo", "interest"));
                x.put("hasGo", u.getString("hadGo"));
                list.add(x);
            }
            o.put("users", list);
            return o;
        });
    }

    /**
     * {banners[], middleBanner1..3, channelLogo1..4 (document "home"), travels[] (essence first, then most viewed),
     * trips[] (newest), clubs[] (most members), users[] Talent (most feeds), destinations[] (recommended),
     * travelsSubjects[], tripSubjects[]}, 4 to 6 items each.
     */
    static JSONObject home(Store st, long viewer) {
        JSONObject o = st.doc("home").clone();
        List<JSONObject> travels = st.all("travels");
        travels.sort(Store.desc("viewCount"));
        travels.sort(Store.desc("isEssence"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : top(travels, 4)) list.add(TravelsApi.travels(st, t, viewer));
        o.put("travels", list);
        List<JSONObject> trips = st.all("trips");
        trips.sort(Store.desc("id"));
        list = new ArrayList<>();
        for (JSONObject t : top(trips, 4)) list.add(EventApi.trip(st, t, viewer));
        o.put("trips", list);
        List<JSONObject> clubs = st.find("clubs", c -> c.getIntValue("status") != 0);
        clubs.sort((a, b) -> ClubApi.members(st, b) - ClubApi.members(st, a));
        list = new ArrayList<>();
        for (JSONObject c : top(clubs, 4)) list.add(ClubApi.club(st, c));
        o.put("clubs", list);
        o.put("users", top(FeedApi.talents(st, viewer), 4));
        List<JSONObject> dest = st.find("destinations", d -> d.getIntValue("isRecommend") > 0);
        dest.sort(Store.asc("sort"));
        list = new ArrayList<>();
        for (JSONObject d : top(dest, 6)) list.add(DestinationApi.view(st, d, viewer));
        o.put("destinations", list);
        o.put("travelsSubjects", DestinationApi.subjects(st, 1));
        o.put("tripSubjects", DestinationApi.subjects(st, 2));
        return o;
    }

    static <T> List<T> top(List<T> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }
}
