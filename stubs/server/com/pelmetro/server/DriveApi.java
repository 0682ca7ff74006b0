// App backend replacement: recorded drives (tables "runRecords", "gpsRecords", "runShares"): totals, upload, lists, path, share, rankings.
package com.pelmetro.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriveApi {

    static final String[] FIELDS = {"distance", "duration", "startTime", "endTime", "speedAvg", "speedHigher",
            "startLongitude", "startLatitude", "endLongitude", "endLatitude"};

    static void register(Server s) {
        Store st = s.store;
        // RunRecordInfo{time (ms), distance (m), count} over the user's uploaded drives
        s.route("/api/location/runRecord/info", r -> {
            long uid = r.uid();
            JSONObject m = new JSONObject(true);
            m.put("time", (long) sum(st, uid, "duration"));
            m.put("distance", (long) sum(st, uid, "distance"));
            m.put("count", st.count("runRecords", x -> x.getLongValue("userId") == uid));
            return m;
        });
        // POST distance, duration, startTime, endTime, speedAvg, speedHigher, start/end Longitude/Latitude -> new id
        s.route("/api/location/runRecord/create", r -> {
            long uid = r.uid();
            if (r.dbl("distance", 0) <= 0) throw ApiError.param("distance");
            if (r.lng("startTime", 0) <= 0) throw ApiError.param("startTime");
            JSONObject x = new JSONObject(true);
            x.put("userId", uid);
            for (String f : FIELDS) x.put(f, f.endsWith("Time") || f.equals("duration") ? (Object) r.lng(f, 0) : (Object) r.dbl(f, 0));
            return st.add("runRecords", x).getLongValue("id");
        });
        // POST runRecordId (one of mine), gpsRecordList (JSON [{time, longitude, latitude}]) -> null
        s.route("/api/location/gpsRecord/create", r -> {
            long uid = r.uid();
            JSONObject run = run(st, r);
            if (run.getLongValue("userId") != uid) throw new ApiError(ApiError.NO_PERMISSION, "不是你的行车记录");
            JSONArray list;
            try {
                list = JSON.parseArray(r.need("gpsRecordList"));
            } catch (RuntimeException e) {
                throw ApiError.param("gpsRecordList");
            }
            for (Object o : list) {
                JSONObject g = Store.pick((JSONObject) o, "time", "longitude", "latitude");
                g.put("runRecordId", run.getLongValue("id"));
                st.add("gpsRecords", g);
            }
            return null;
        });
        // ?pageIndex&pageSize -> my RunRecord[] newest first
        s.route("/api/location/runRecord/list", r -> {
            long uid = r.uid();
            List<JSONObject> all = st.find("runRecords", x -> x.getLongValue("userId") == uid);
            all.sort(Store.desc("startTime"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : r.page(all)) out.add(out(x));
            return out;
        });
        // ?runRecordId -> {runRecord, gpsRecord[] in time order}
        s.route("/api/location/gpsRecord/list", r -> {
            JSONObject run = run(st, r), m = new JSONObject(true);
            List<JSONObject> gps = new ArrayList<>();
            for (JSONObject g : st.find("gpsRecords", g -> g.getLongValue("runRecordId") == run.getLongValue("id")))
                gps.add(Store.pick(g, "time", "longitude", "latitude"));
            gps.sort(Store.asc("time"));
            m.put("runRecord", out(run));
            m.put("gpsRecord", gps);
            return m;
        });
        // multipart duration, distance, speedAvg, speedHigher, img (file) -> id of the shared path
        s.route("/api/location/runRecord/share", r -> {
            long uid = r.uid();
            Req.Part img = null;
            for (Req.Part p : r.files) if ("img".equals(p.name) && p.size > 0) img = p;
            if (img == null) throw ApiError.param("img");
            JSONObject x = new JSONObject(true);
            x.put("userId", uid);
            for (String f : new String[]{"duration", "distance", "speedAvg", "speedHigher"}) x.put(f, r.dbl(f, 0));
            x.put("img", img.fileName);
            return st.add("runShares", x).getLongValue("id");
        });
        // ?type (1 today, 2 this week, 3 this month) -> RankingTop{date, userDistance, userRank, ranks[] (top 100)}
        s.route("/api/location/runRecord/rank", r -> {
            int type = r.num("type", 0);
            if (type < 1 || type > 3) throw ApiError.param("type");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (type == 2) c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            if (c.getTimeInMillis() > System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, -7);
            if (type == 3) c.set(Calendar.DAY_OF_MONTH, 1);
            long from = c.getTimeInMillis(), viewer = r.viewer();
            Map<Long, Long> byUser = new LinkedHashMap<>();
            for (JSONObject x : st.find("runRecords", x -> x.getLongValue("startTime") >= from))
                byUser.merge(x.getLongValue("userId"), x.getLongValue("distance"), Long::sum);
            List<Map.Entry<Long, Long>> sorted = new ArrayList<>(byUser.entrySet());
            sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JSONArray ranks = new JSONArray();
            JSONObject m = new JSONObject(true);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            String today = day.format(new Date());
            m.put("date", type == 1 ? today : day.format(new Date(from)) + " ~ " + today);
            m.put("userDistance", byUser.containsKey(viewer) ? byUser.get(viewer) : 0);
            m.put("userRank", 0);
            for (int i = 0; i < sorted.size(); i++) {
                long uid = sorted.get(i).getKey();
                if (uid == viewer) m.put("userRank", i + 1);
                JSONObject u = st.get("users", uid);
                if (i >= 100 || u == null) continue;
                JSONObject x = Store.pick(u, "nickName", "avatarImg");
                x.put("userId", uid);
                x.put("cityName", UserApi.cityName(st, u.get("userCity")));
                x.put("distance", sorted.get(i).getValue());
                ranks.add(x);
            }
            m.put("ranks", ranks);
            return m;
        });
    }

    static JSONObject run(Store st, Req r) throws ApiError {
        JSONObject run = st.get("runRecords", r.lng("runRecordId", 0));
        if (run == null) throw ApiError.param("runRecordId");
        return run;
    }

    static JSONObject out(JSONObject x) {
        JSONObject o = Store.pick(x, "id", "userId");
        o.putAll(Store.pick(x, FIELDS));
        return o;
    }

    static double sum(Store st, long uid, String field) {
        double total = 0;
        for (JSONObject x : st.find("runRecords", x -> x.getLongValue("userId") == uid)) total += x.getDoubleValue(field);
        return total;
    }
}
