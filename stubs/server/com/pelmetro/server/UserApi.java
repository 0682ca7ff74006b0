// App backend replacement: users (table "users"): sign-up, check codes (the SMS gateway writes them to the log), login,
// profile, cars, reports, feedback, member scores (tables "scoreTasks", "scoreRecords"), app versions.
package com.pelmetro.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Registers on the given Server the HTTP routes for accounts, profiles, cars, reports, feedback,
 * app updates and member scores, all reading and writing JSON rows in the Server's shared Store.
 * Sign-up by phone and password reset both need a check code from checkCode/get first: useCode
 * takes the newest code for that phone and purpose, accepts it for ten minutes and then deletes
 * it, and checkCode/get refuses a second code within sixty seconds. Login, profile completion and
 * time in the app call score, which adds a scoreRecords row at most once (or once a day) unless
 * the task repeats, and stores the level that LEVELS gives for the user's total score.
 */
public class UserApi {
    static final int PHONE_OCCUPIED = 1005, PHONE_NOT_EXIST = 1006, PHONE_INVALID = 1007, NAME_OCCUPIED = 1002,
            NAME_NOT_EXIST = 1003, NAME_INVALID = 1004, MAIL_OCCUPIED = 1010, CODE_INVALID = 1011, TOO_OFTEN = 7000;
    static final String PHONE = "1[3578]\\d{9}", MAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    static final int[] LEVELS = {0, 50, 150, 300, 500, 800, 1200, 2000};
    private static final Random RANDOM = new Random();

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
        // ?phone&type (1 sign-up, 2 new password) -> seconds until another code may be asked for; 7000 msg=seconds left
        s.route("/api/user/checkCode/get", r -> {
            String phone = r.need("phone");
            int type = r.num("type", 1);
            if (!phone.matches(PHONE)) throw new ApiError(PHONE_INVALID, "无效的手机号");
            boolean known = byPhone(st, phone) != null;
            if (type == 1 && known) throw new ApiError(PHONE_OCCUPIED, "手机号已被占用");
            if (type == 2 && !known) throw new ApiError(PHONE_NOT_EXIST, "手机号不存在");
            long now = System.currentTimeMillis();
            JSONObject last = st.first("checkCodes", c -> c.getString("phone").equals(phone) && c.getIntValue("type") == type
                    && now - c.getLongValue("time") < 60000);
            if (last != null) throw new ApiError(TOO_OFTEN, String.valueOf(60 - (now - last.getLongValue("time")) / 1000));
            String code = String.valueOf(10000 + RANDOM.nextInt(90000));
            JSONObject c = new JSONObject();
            c.put("phone", phone);
            c.put("type", type);
            c.put("code", code);
            c.put("time", now);
            st.add("checkCodes", c);
            r.server.log("SMS to " + phone + ": check code " + code);
            return "60";
        });
        // ?phone&checkCode&password or ?userName(or email)&password -> User with loginKey
        s.route("/api/user/register", r -> {
            String password = password(r);
            JSONObject u = new JSONObject(true);
            if (r.has("phone")) {
                String phone = r.need("phone");
                if (!phone.matches(PHONE)) throw new ApiError(PHONE_INVALID, "无效的手机号");
                if (byPhone(st, phone) != null) throw new ApiError(PHONE_OCCUPIED, "手机号已被占用");
                useCode(st, phone, 1, r.need("checkCode"));
                u.put("userName", phone);
                u.put("telPhone", phone);
                u.put("nickName", "车友" + phone.substring(7));
            } else {
                String name = r.need("userName");
                boolean mail = name.matches(MAIL);
                if (!mail && (name.matches("\\d+") || name.length() < 6 || name.length() > 24))
                    throw new ApiError(NAME_INVALID, "无效的用户名");
                if (byName(st, name) != null) throw mail ? new ApiError(MAIL_OCCUPIED, "邮箱已被占用")
                        : new ApiError(NAME_OCCUPIED, "用户名已被占用");
                u.put("userName", name);
                if (mail) u.put("email", name);
                u.put("nickName", mail ? name.substring(0, name.indexOf('@')) : name);
            }
            u.put("password", password);
            u.put("level", 1);
            u.put("avatarImg", r.server.baseUrl() + "/img/avatar_default.png");
            u.put("backgroundImg", r.server.baseUrl() + "/img/bg_default.png");
            st.add("users", u);
            return session(st, r, u);
        });
        // ?loginName&password, or third party ?openId&nickName&avatarImg&type (weixin/qq/weibo) -> User with loginKey
        s.route("/api/user/login", r -> {
            JSONObject u;
            if (r.has("openId")) {
                String openId = r.need("openId"), type = r.need("type");
                u = st.first("users", x -> openId.equals(x.getString("openId")) && type.equals(x.getString("openType")));
                if (u == null) {
                    u = new JSONObject(true);
                    u.put("openId", openId);
                    u.put("openType", type);
                    u.put("userName", type + "_" + openId);
                    u.put("nickName", r.str("nickName", type + openId));
                    u.put("avatarImg", r.str("avatarImg", r.server.baseUrl() + "/img/avatar_default.png"));
                    u.put("backgroundImg", r.server.baseUrl() + "/img/bg_default.png");
                    u.put("level", 1);
                    st.add("users", u);
                }
            } else {
                String name = r.need("loginName");
                u = name.matches(PHONE) ? byPhone(st, name) : byName(st, name);
                if (u == null) throw name.matches(PHONE) ? new ApiError(PHONE_NOT_EXIST, "手机号不存在")
                        : new ApiError(NAME_NOT_EXIST, "用户名不存在");
                if (!r.str("password", "").equals(u.getString("password")))
                    throw new ApiError(ApiError.PASSWORD_INVALID, "无效的密码");
            }
            JSONObject out = session(st, r, u);
            score(st, u.getLongValue("id"), 1, true);
            return out;
        });
        // ?phone&password&checkCode (type 2 code) -> null
        s.route("/api/user/setPassword", r -> {
            String phone = r.need("phone"), password = password(r);
            JSONObject u = byPhone(st, phone);
            if (u == null) throw new ApiError(PHONE_NOT_EXIST, "手机号不存在");
            useCode(st, phone, 2, r.need("checkCode"));
            u.put("password", password);
            return null;
        });
        // ?targetUserId -> User (+followed, counters) with trip[], travel[], feed[] (newest first) and car
        s.route("/api/user/info/get", r -> {
            long id = r.lng("targetUserId", 0), viewer = r.viewer();
            JSONObject out = view(st, user(st, id), id == viewer);
            out.put("followed", follows(st, viewer, id) ? 1 : 0);
            out.put("trip", newest(st, "trips", "creatorId", id, "id", "title", "cover", "logo", "startDate"));
            out.put("travel", newest(st, "travels", "creatorId", id, "id", "title", "cover", "logo"));
            out.put("feed", newest(st, "feeds", "userId", id, "id", "type", "content", "contentType", "imgUrls", "createTime"));
            out.put("car", car(st, id));
            return out;
        });
        // the session user's profile fields (query) and avatarImg/backgroundImg (multipart files) -> own User with loginKey
        s.route("/api/user/info/update", r -> {
            long uid = r.uid();
            JSONObject u = user(st, uid);
            if (r.has("nickName")) {
                String nick = r.need("nickName");
                if (nick.length() < 2 || nick.length() > 20) throw ApiError.param("nickName");
                u.put("nickName", nick);
            }
            if (r.has("gender")) {
                int g = r.num("gender", 0);
                if (g != 1 && g != 2) throw ApiError.param("gender");
                u.put("gender", g);
            }
            if (r.has("birthday")) {
                LocalDate b;
                try {
                    b = LocalDate.parse(r.need("birthday"));
                } catch (RuntimeException e) {
                    throw ApiError.param("birthday");
                }
                u.put("birthday", b.toString());
                u.put("age", LocalDate.now().getYear() - b.getYear());
            }
            if (r.has("userCity")) {
                if (cityName(st, r.need("userCity")).isEmpty()) throw ApiError.param("userCity");
                u.put("userCity", r.need("userCity"));
            }
            for (String k : new String[]{"emotionStatus", "constellation"}) if (r.has(k)) u.put(k, r.num(k, 0));
            for (String k : new String[]{"personalSign", "wantGo", "interest"}) if (r.params.containsKey(k)) u.put(k, r.str(k, ""));
            for (Req.Part p : r.files) {
                if (p.size == 0 || !p.name.matches("avatarImg|backgroundImg")) throw ApiError.param(p.name);
                u.put(p.name, r.server.baseUrl() + "/img/u" + uid + "_" + p.name + "_" + Store.now().replaceAll("\\D", "") + ".png");
            }
            if (r.has("carModelId") || r.has("carNo") || r.has("carType") || r.has("engineNo") || r.has("driveYears")) {
                JSONObject c = st.first("userCars", x -> x.getLongValue("userId") == uid);
                if (c == null) {
                    c = new JSONObject();
                    c.put("userId", uid);
                    st.add("userCars", c);
                }
                putCar(st, r, c, "engineNo");
                if (r.has("driveYears")) c.put("driveYears", String.valueOf(r.num("driveYears", 0)));
            }
            if (u.containsKey("nickName") && u.containsKey("gender")) score(st, uid, 2, false);
            JSONObject out = view(st, u, true);
            out.put("loginKey", r.token());
            return out;
        });
        // ?modelId&carType&carNo&enginNo -> UserCar
        s.route("/api/user/car/create", r -> {
            JSONObject c = new JSONObject();
            c.put("userId", r.uid());
            putCar(st, r, c, "enginNo");
            if (!c.containsKey("carModelId")) throw ApiError.param("modelId");
            st.add("userCars", c);
            return car(st, r.uid());
        });
        s.route("/api/club/carBrand/list", r -> {
            List<JSONObject> list = st.all("carBrands");
            list.sort((a, b) -> a.getString("letterIndex").compareTo(b.getString("letterIndex")));
            return list;
        });
        // ?brandId (0 = any brand) -> {carModels[], carBrands[] (theirs)}
        s.route("/api/club/carModel/list", r -> {
            long brandId = r.lng("brandId", 0);
            if (brandId != 0 && st.get("carBrands", brandId) == null) throw ApiError.param("brandId");
            JSONObject m = new JSONObject(true);
            m.put("carModels", st.find("carModels", x -> brandId == 0 || x.getLongValue("brandId") == brandId));
            m.put("carBrands", st.find("carBrands", b -> brandId == 0 || b.getLongValue("id") == brandId));
            return m;
        });
        // ?type (0 post, 1 feed, 2 user)&objectId&content -> null
        s.route("/api/user/report/createReport", r -> {
            JSONObject rep = new JSONObject();
            rep.put("userId", r.uid());
            rep.put("type", r.num("type", 0));
            rep.put("objectId", r.lng("objectId", 0));
            if (rep.getLongValue("objectId") <= 0) throw ApiError.param("objectId");
            String kind = rep.getIntValue("type") == 2 ? "users" : rep.getIntValue("type") == 1 ? "feeds" : null;
            if (kind != null && st.get(kind, rep.getLongValue("objectId")) == null) throw ApiError.param("objectId");
            rep.put("content", r.str("content", ""));
            st.add("reports", rep);
            return null;
        });
        // POST content&contact&location&operator (+ file "file", the app's error log) -> null
        s.route("/api/user/feedback", r -> {
            JSONObject f = new JSONObject();
            f.put("userId", r.viewer());
            f.put("content", r.need("content"));
            for (String k : new String[]{"contact", "location", "operator"}) f.put(k, r.str(k, ""));
            f.put("files", r.files.toString());
            st.add("feedbacks", f);
            return null;
        });
        // the newest app version: AppVersion{versionNum, versionName, url (served below), des}
        s.route("/api/app/update", r -> {
            JSONObject v = latest(st);
            if (v == null) return null;
            JSONObject out = Store.pick(v, "versionNum", "versionName", "des");
            out.put("url", r.server.baseUrl() + v.getString("file"));
            return out;
        });
        for (JSONObject v : st.all("appVersions"))
            s.file(v.getString("file"), "application/vnd.android.package-archive", () -> apk(v));
        // MyLevel{currentScore, currentLevel, currentLevelScore, nextLevel, nextLevelScore, taskList[TaskInfo]}
        s.route("/api/user/myLevel", r -> {
            long uid = r.uid();
            int score = scoreOf(st, uid), lv = levelOf(score);
            JSONObject m = new JSONObject(true);
            m.put("currentScore", score);
            m.put("currentLevel", lv);
            m.put("currentLevelScore", LEVELS[lv - 1]);
            m.put("nextLevel", Math.min(lv + 1, LEVELS.length));
            m.put("nextLevelScore", LEVELS[Math.min(lv, LEVELS.length - 1)]);
            JSONArray tasks = new JSONArray();
            for (JSONObject t : st.all("scoreTasks")) {
                JSONObject o = Store.pick(t, "id", "actionType", "name", "desc", "shortDesc", "score", "type", "isRule");
                o.put("isFinish", done(st, uid, t.getIntValue("actionType"), t.getBooleanValue("daily")) ? 1 : 0);
                tasks.add(o);
            }
            m.put("taskList", tasks);
            return m;
        });
        // Entity_Record{total, wealth, active, charm, wealthTask[], activeTask[], charmTask[]} of the session user
        s.route("/api/user/rewardList", r -> {
            long uid = r.uid();
            JSONObject m = new JSONObject(true);
            String[] kinds = {"wealth", "active", "charm"};
            int total = 0;
            for (int k = 0; k < 3; k++) {
                int sum = 0;
                JSONArray list = new JSONArray();
                for (JSONObject x : records(st, uid)) {
                    JSONObject t = st.first("scoreTasks", y -> y.getIntValue("actionType") == x.getIntValue("actionType"));
                    if (t != null && t.getIntValue("type") == k + 1) {
                        sum += x.getIntValue("score");
                        list.add(Store.pick(x, "id", "actionType", "score", "remark", "endTime"));
                    }
                }
                m.put(kinds[k], sum);
                m.put(kinds[k] + "Task", list);
                total += sum;
            }
            m.put("total", total);
            return m;
        });
        // ?actionType -> ScoreRule{rule[TaskInfo], task[TaskInfo]}
        s.route("/api/user/scoreRule", r -> {
            int type = r.num("actionType", 0);
            List<JSONObject> rule = st.find("scoreTasks", t -> t.getIntValue("actionType") == type);
            if (rule.isEmpty()) throw ApiError.param("actionType");
            JSONObject m = new JSONObject(true);
            m.put("rule", rule);
            m.put("task", st.all("scoreTasks"));
            return m;
        });
        // ?second (time in the app since the last report) -> "" ; every full 30 minutes earns the task's score
        s.route("/api/user/duration", r -> {
            long uid = r.uid(), second = r.lng("second", 0);
            if (second < 0) throw ApiError.param("second");
            for (long n = second / 1800; n > 0; n--) score(st, uid, 4, false);
            return "";
        });
    }

    static JSONObject byPhone(Store st, String phone) {
        return st.first("users", u -> phone.equals(u.getString("telPhone")));
    }

    static JSONObject byName(Store st, String name) {
        return st.first("users", u -> name.equals(u.getString("userName")) || name.equals(u.getString("email")));
    }

    static String password(Req r) throws ApiError {
        String p = r.str("password", "");
        if (!p.matches("\\S{6,16}")) throw new ApiError(ApiError.PASSWORD_INVALID, "无效的密码");
        return p;
    }

    /** Checks and uses up the newest code sent to the phone for this purpose (valid 10 minutes). */
    static void useCode(Store st, String phone, int type, String code) throws ApiError {
        List<JSONObject> sent = st.find("checkCodes", c -> c.getString("phone").equals(phone) && c.getIntValue("type") == type);
        JSONObject c = sent.isEmpty() ? null : sent.get(sent.size() - 1);
        if (c == null || !c.getString("code").equals(code) || System.currentTimeMillis() - c.getLongValue("time") > 600000)
            throw new ApiError(CODE_INVALID, "无效的验证码");
        st.remove("checkCodes", c.getLongValue("id"));
    }

    static JSONObject session(Store st, Req r, JSONObject u) {
        JSONObject out = view(st, u, true);
        out.put("loginKey", r.server.login(u.getLongValue("id")));
        return out;
    }

    /** A user as the app reads it (phone and mail only for the user himself), with his counters. */
    static JSONObject view(Store st, JSONObject u, boolean self) {
        long id = u.getLongValue("id");
        JSONObject o = Store.pick(u, "id", "userName", "nickName", "avatarImg", "backgroundImg", "gender", "age", "birthday",
                "personalSign", "emotionStatus", "userCity", "wantGo", "hadGo", "interest", "level");
        if (self) o.putAll(Store.pick(u, "telPhone", "email"));
        o.put("feedNum", st.count("feeds", f -> f.getLongValue("userId") == id));
        o.put("driveNum", st.count("trips", t -> t.getLongValue("creatorId") == id));
        o.put("travelNoteNum", st.count("travels", t -> t.getLongValue("creatorId") == id));
        return o;
    }

    static List<JSONObject> newest(Store st, String kind, String owner, long id, String... fields) {
        List<JSONObject> list = st.find(kind, x -> x.getLongValue(owner) == id);
        list.sort(Store.desc("id"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : list) out.add(Store.pick(x, fields));
        return out;
    }

    static void putCar(Store st, Req r, JSONObject c, String engineParam) throws ApiError {
        long model = r.lng(r.has("modelId") ? "modelId" : "carModelId", 0);
        if (model != 0) {
            if (st.get("carModels", model) == null) throw ApiError.param("modelId");
            c.put("carModelId", model);
        }
        if (r.has("carType")) {
            int type = r.num("carType", 0);
            if (type != 1 && type != 2) throw ApiError.param("carType");
            c.put("carType", type);
        }
        if (r.params.containsKey("carNo")) c.put("carNo", r.str("carNo", ""));
        if (r.params.containsKey(engineParam)) c.put("engineNo", r.str(engineParam, ""));
    }

    /** UserCar{id, carBrand, carModel, brandImg, carBrandId, carModelId, carType, carNo, engineNo, driveYears} (the newest), null without a car. */
    static JSONObject car(Store st, long userId) {
        List<JSONObject> cars = st.find("userCars", c -> c.getLongValue("userId") == userId);
        if (cars.isEmpty()) return null;
        JSONObject c = cars.get(cars.size() - 1);
        JSONObject o = Store.pick(c, "id", "carModelId", "carType", "carNo", "engineNo", "driveYears");
        JSONObject m = st.get("carModels", c.getLongValue("carModelId"));
        JSONObject b = m == null ? null : st.get("carBrands", m.getLongValue("brandId"));
        if (b != null) {
            o.put("carModel", m.getString("model"));
            o.put("carBrand", b.getString("name"));
            o.put("carBrandId", b.getLongValue("id"));
            o.put("brandImg", b.getString("logo"));
        }
        return o;
    }

    static List<JSONObject> records(Store st, long uid) {
        return st.find("scoreRecords", x -> x.getLongValue("userId") == uid);
    }

    static int scoreOf(Store st, long uid) {
        int sum = 0;
        for (JSONObject x : records(st, uid)) sum += x.getIntValue("score");
        return sum;
    }

    static int levelOf(int score) {
        int lv = 1;
        while (lv < LEVELS.length && score >= LEVELS[lv]) lv++;
        return lv;
    }

    static boolean done(Store st, long uid, int actionType, boolean daily) {
        String today = Store.now().substring(0, 10);
        return st.first("scoreRecords", x -> x.getLongValue("userId") == uid && x.getIntValue("actionType") == actionType
                && (!daily || x.getString("endTime").startsWith(today))) != null;
    }

    /** Adds the task's score to the user (once a day for daily tasks, once ever for others unless repeat) and updates his level. */
    static void score(Store st, long uid, int actionType, boolean daily) {
        JSONObject t = st.first("scoreTasks", x -> x.getIntValue("actionType") == actionType);
        if (t == null || (!t.getBooleanValue("repeat") && done(st, uid, actionType, daily))) return;
        JSONObject x = new JSONObject();
        x.put("userId", uid);
        x.put("actionType", actionType);
        x.put("score", t.getIntValue("score"));
        x.put("remark", t.getString("name"));
        x.put("endTime", Store.now());
        st.add("scoreRecords", x);
        JSONObject u = st.get("users", uid);
        if (u != null) u.put("level", levelOf(scoreOf(st, uid)));
    }

    static JSONObject latest(Store st) {
        List<JSONObject> all = st.all("appVersions");
        all.sort(Store.desc("versionNum"));
        return all.isEmpty() ? null : all.get(0);
    }

    /** The package of a version: a zip holding its name and notes. */
    static byte[] apk(JSONObject v) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            // The archive holds only this text entry, so it is not an installable Android package,
            // even though it is served with the Android package content type: Android's installer
            // needs AndroidManifest.xml and compiled code inside an APK.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((v.getString("versionName") + "\n" + v.getString("des")).getBytes(StandardCharsets.UTF_8));
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
