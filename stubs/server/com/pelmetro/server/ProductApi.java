// App backend replacement: the shop (table "products"), receivers' addresses ("addresses"), orders ("orders") and
// refund requests ("refunds"). Orders are priced from the products here; no payment service reports to this server,
// so an order stays unpaid (1000) until the back office (data.json) moves it on.
package com.pelmetro.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class ProductApi {

    static void register(Server s) {
        Store st = s.store;
        // ?pageIndex&pageSize -> Product[] on sale (status 5000 = off the shelf)
        s.route("/api/product/list", r -> r.page(st.find("products", p -> p.getIntValue("status") != 5000)));
        // ?id -> Product
        s.route("/api/product/detail", r -> TravelsApi.get(st, "products", r.lng("id", 0), "id"));
        // -> UserAddress[] of the session's user, the default one first
        s.route("/api/user/address/list", r -> {
            long uid = r.uid();
            List<JSONObject> list = st.find("addresses", a -> a.getLongValue("userId") == uid);
            list.sort(Store.desc("isDefult").thenComparing(Store.desc("id")));
            return list;
        });
        // ?address&receiver&tel&isDefult&checkCode (type 5 code sent to tel) -> null
        s.route("/api/user/address/create", r -> {
            long uid = r.uid();
            JSONObject a = new JSONObject(true);
            a.put("address", r.need("address"));
            a.put("receiver", r.need("receiver"));
            String tel = r.need("tel");
            a.put("tel", tel);
            if (!tel.matches(UserApi.PHONE)) throw new ApiError(UserApi.PHONE_INVALID, "无效的手机号");
            UserApi.useCode(st, tel, 5, r.need("checkCode"));
            int def = r.num("isDefult", 0) == 1 ? 1 : 0;
            if (def == 1) for (JSONObject o : st.find("addresses", o -> o.getLongValue("userId") == uid)) o.put("isDefult", 0);
            a.put("userId", uid);
            a.put("isDefult", def);
            st.add("addresses", a);
            return null;
        });
        // POST ?productId&count&receiver&tel&address&remark (freight sent by the app is not used) -> Order, unpaid
        s.route("/api/order/create", r -> {
            long uid = r.uid();
            JSONObject p = TravelsApi.get(st, "products", r.lng("productId", 0), "productId");
            int count = r.num("count", 0);
            if (p.getIntValue("status") == 5000) throw new ApiError(ApiError.PARAMETER_INVALID, "此商品已下架");
            if (count < 1 || count > p.getIntValue("stock") || count > p.getIntValue("buyLimit"))
                throw new ApiError(ApiError.PARAMETER_INVALID, "无效的购买数量");
            BigDecimal price = p.getBigDecimal("salePrice"), freight = p.getBigDecimal("freight"),
                    amount = price.multiply(BigDecimal.valueOf(count));
            JSONObject d = Store.pick(p, "productName", "productIcon", "marketPrice");
            d.put("productId", p.getLongValue("id"));
            d.put("count", count);
            d.put("price", price);
            d.put("amount", amount);
            JSONObject o = new JSONObject(true);
            o.put("userId", uid);
            o.put("status", 1000);
            o.put("amount", amount.add(freight));
            o.put("freight", freight);
            o.put("receiver", r.need("receiver"));
            o.put("tel", r.need("tel"));
            o.put("address", r.need("address"));
            o.put("remark", r.str("remark", ""));
            o.put("orderDetails", new JSONArray(Collections.singletonList(d)));
            st.add("orders", o);
            o.put("orderNo", o.getString("createTime").replaceAll("\\D", "") + o.getLongValue("id"));
            return o;
        });
        // ?id -> Order of the session's user
        s.route("/api/order/detail", r -> order(st, r, 0));
        // ?id of an unpaid order -> its payment request for the billing service (signed here by a digest); nothing reports back
        s.route("/api/order/sign", r -> {
            JSONObject o = order(st, r, 1000);
            String info = "out_trade_no=\"" + o.getString("orderNo") + "\"&subject=\""
                    + o.getJSONArray("orderDetails").getJSONObject(0).getString("productName") + "\"&total_fee=\""
                    + o.getBigDecimal("amount") + "\"";
            return info + "&sign=\"" + Integer.toHexString(info.hashCode()) + "\"&sign_type=\"RSA\"";
        });
        // ?pageIndex&pageSize&status (0 = all) -> Order[] of the session's user, newest first
        s.route("/api/order/list", r -> {
            long uid = r.uid();
            int status = r.num("status", 0);
            List<JSONObject> list = st.find("orders", o -> o.getLongValue("userId") == uid && (status == 0 || o.getIntValue("status") == status));
            list.sort(Store.desc("id"));
            return r.page(list);
        });
        // -> {"1000": unpaid, "2000": paid, "3000": shipped} orders of the session's user
        s.route("/api/order/orderCount", r -> {
            long uid = r.uid();
            JSONObject c = new JSONObject(true);
            for (String k : new String[]{"1000", "2000", "3000"})
                c.put(k, st.count("orders", o -> o.getLongValue("userId") == uid && o.getString("status").equals(k)));
            return c;
        });
        // ?id -> null: unpaid -> cancelled (9000)
        s.route("/api/order/cancel", r -> {
            order(st, r, 1000).put("status", 9000);
            return null;
        });
        // ?id -> null: a finished (4000) or cancelled (9000) order is removed
        s.route("/api/order/delete", r -> {
            JSONObject o = order(st, r, 0);
            if (o.getIntValue("status") != 4000 && o.getIntValue("status") != 9000) throw state();
            st.remove("orders", o.getLongValue("id"));
            return null;
        });
        // ?id -> null: shipped (3000) -> finished (4000)
        s.route("/api/order/confirm", r -> {
            JSONObject o = order(st, r, 3000);
            o.put("status", 4000);
            o.put("receivedTime", Store.now());
            return null;
        });
        // ?id of a paid order -> null; the seller is told to ship it
        s.route("/api/order/remind", r -> {
            s.log("remind seller to ship order " + order(st, r, 2000).getString("orderNo"));
            return null;
        });
        // ?id of a paid (2000) or finished (4000) order -> null; one refund request per order
        s.route("/api/order/refund", r -> {
            JSONObject o = order(st, r, 0);
            long id = o.getLongValue("id");
            if (o.getIntValue("status") != 2000 && o.getIntValue("status") != 4000) throw state();
            if (st.first("refunds", f -> f.getLongValue("orderId") == id) != null)
                throw new ApiError(ApiError.PARAMETER_INVALID, "已申请过退款");
            JSONObject f = new JSONObject(true);
            f.put("orderId", id);
            f.put("userId", o.getLongValue("userId"));
            st.add("refunds", f);
            return null;
        });
    }

    /** The session user's order ?id, refused unless its status is the one given (0 = any). */
    private static JSONObject order(Store st, Req r, int status) throws ApiError {
        long uid = r.uid();
        JSONObject o = TravelsApi.get(st, "orders", r.lng("id", 0), "id");
        if (o.getLongValue("userId") != uid) throw TravelsApi.noPermission();
        if (status != 0 && o.getIntValue("status") != status) throw state();
        return o;
    }

    private static ApiError state() {
        return new ApiError(ApiError.PARAMETER_INVALID, "订单状态不允许此操作");
    }
}
