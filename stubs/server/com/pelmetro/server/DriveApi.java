// App backend replacement: recorded drives (table "runRecords").
package com.pelmetro.server;

import com.alibaba.fastjson.JSONObject;

public class DriveApi {

    static void register(Server s) {
        Store st = s.store;
        s.route("/api/location/runRecord/info", r -> {
            long uid = r.uid();
            JSONObject m = new JSONObject(true);
            m.put("time", (long) sum(st, uid, "duration"));
            m.put("distance", (long) sum(st, uid, "distance"));
            m.put("count", st.count("runRecords", x -> x.getLongValue("userId") == uid));
            return m;
        });
    }

    static double sum(Store st, long uid, String field) {
        double total = 0;
        for (JSONObject x : st.find("runRecords", x -> x.getLongValue("userId") == uid)) total += x.getDoubleValue(field);
        return total;
    }
}
