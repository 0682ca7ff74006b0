// App backend replacement: the shop (table "products").
package com.pelmetro.server;

public class ProductApi {

    static void register(Server s) {
        Store st = s.store;
        // ?pageIndex&pageSize -> Product[] on sale (status 5000 = off the shelf)
        s.route("/api/product/list", r -> r.page(st.find("products", p -> p.getIntValue("status") != 5000)));
    }
}
