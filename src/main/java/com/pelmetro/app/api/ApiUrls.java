/*
 * Resolves integer request codes to endpoint URLs. getUrl picks a literal URL from one large
 * switch, and every literal is written with the same built-in host prefix. It then swaps that
 * prefix for getHost, which returns the api.host system property or, if that is unset, the same
 * built-in host. A code with no case gives an empty string.
 */
package com.pelmetro.app.api;

public class ApiUrls {

    /**
     * 服务器地址；系统属性 api.host 可以把它指向别的服务器（如本机）
     */
    public static String getHost() {
        // The property should hold scheme, host and port with no trailing slash, because every
        // path starts with one; a trailing slash would put a double slash after the host.
        return System.getProperty("api.host", "http://203.0.113.10:6080");
    }

    /**
     * 根据请求ID获取URL
     * @param urlCode 请求ID
     * @return 对应请求的URL
     */
    public static String getUrl(int urlCode) {

        // Starting empty makes a code with no case return an empty string rather than null.
        String url = "";

        switch (urlCode) {

            //-----------账户 ---------------
            case 100001:
                // Account entry codes run from 100001 to 100004 with no gaps; the signed-in user's
                // codes follow as the 1100xx family.
                url = "http://203.0.113.10:6080/api/user/checkCode/get";
                // Each case ends with break. Without one, control would fall through and overwrite
                // url with the next literal, so 100001 would resolve to the register path.
                break;
            case 100002:
                url = "http://203.0.113.10:6080/api/user/register";
                break;
            case 100003:
                url = "http://203.0.113.10:6080/api/user/login";
                break;
            case 100004:
                url = "http://203.0.113.10:6080/api/user/setPassword";
                break;
            // The user family runs from 110001 to 110024 with no gaps. 110007 resolves to the app
            // update path and 110024 to the running rank path, so the family prefix does not
            // always match the first path segment.
            case 110001:
                url = "http://203.0.113.10:6080/api/user/info/get";
                break;
            case 110002:
                url = "http://203.0.113.10:6080/api/user/friends";
                break;
            case 110003:
                url = "http://203.0.113.10:6080/api/user/car/create";
                break;
            case 110004:
                url = "http://203.0.113.10:6080/api/user/info/update";
                break;
            case 110005:
                url = "http://203.0.113.10:6080/api/user/setting";
                break;
            case 110006:
                url = "http://203.0.113.10:6080/api/user/feedback";
                break;
            case 110007:
                url = "http://203.0.113.10:6080/api/app/update";
                break;
            case 110008:
                url = "http://203.0.113.10:6080/api/user/letter/list";
                break;
            case 110009:
                url = "http://203.0.113.10:6080/api/user/letter/send";
                break;
            case 110010:
                url = "http://203.0.113.10:6080/api/user/letter/delete";
                break;
            case 110011:
                url = "http://203.0.113.10:6080/api/user/notify/list";
                break;
            case 110012:
                url = "http://203.0.113.10:6080/api/user/notify/delete";
                break;
            case 110013:
                url = "http://203.0.113.10:6080/api/user/recentLinkman/delete";
                break;
            case 110014:
                url = "http://203.0.113.10:6080/api/user/recentLinkman/list";
                break;
            case 110015:
                url = "http://203.0.113.10:6080/api/user/addCollection";
                break;
            // 110017 is listed before 110016; a switch jumps straight to the matching label, so
            // listing order has no effect, and the language allows each label only once.
            case 110017:
                url = "http://203.0.113.10:6080/api/user/notify";
                break;
            case 110016:
                url = "http://203.0.113.10:6080/api/user/removeCollection";
                break;
            case 110018:
                url = "http://203.0.113.10:6080/api/user/addGo";
                break;
            case 110019:
                url = "http://203.0.113.10:6080/api/user/removeGo";
                break;
            case 110020:
                url = "http://203.0.113.10:6080/api/user/search";
                break;
            case 110021:
                url = "http://203.0.113.10:6080/api/user/report/createReport";
                break;
            case 110022:
                url = "http://203.0.113.10:6080/api/user/recommend";
                break;
            case 110023:
                url = "http://203.0.113.10:6080/api/user/collections";
                break;
            case 110024:
                url = "http://203.0.113.10:6080/api/location/runRecord/rank";
                break;


            //-----------位置 --------------
            case 500001:
                // Location codes run from 500001 to 500006 and mix the province, city and district
                // lists with location update and photo upload.
                url = "http://203.0.113.10:6080/api/landmark/list";
                break;
            case 500002:
                url = "http://203.0.113.10:6080/api/city/list";
                break;
            case 500003:
                url = "http://203.0.113.10:6080/api/district/list";
                break;
            case 500004:
                url = "http://203.0.113.10:6080/api/location/update";
                break;
            case 500005:
                url = "http://203.0.113.10:6080/api/photo/upload";
                break;
            case 500006:
                url = "http://203.0.113.10:6080/api/province/list";
                break;

            //-----------首页、发现、----------
            case 200001:
                // Home and discovery codes run from 200001 to 200004; 200010 and 200011 further
                // down share the 2000xx prefix but sit in their own blocks.
                url = "http://203.0.113.10:6080/api/homeData";
                break;
            case 200002:
                url = "http://203.0.113.10:6080/api/app/globalSetting";
                break;
            case 200003:
                url = "http://203.0.113.10:6080/api/app/banner";
                break;
            case 200004:
                url = "http://203.0.113.10:6080/api/discovery";
                break;


            //-----------行程----------
            case 300001:
                // Trip codes run from 300001 to 300007 as six digits, then continue from 30008 to
                // 30012 with five digits. Callers must pass those exact values: for example,
                // 300008 matches no case and resolves to an empty URL.
                url = "http://203.0.113.10:6080/api/trip/list";
                break;
            case 300002:
                url = "http://203.0.113.10:6080/api/trip/create";
                break;
            case 300003:
                url = "http://203.0.113.10:6080/api/trip/get";
                break;
            case 300004:
                url = "http://203.0.113.10:6080/api/trip/invite";
                break;
            case 300005:
                url = "http://203.0.113.10:6080/api/trip/comment/list";
                break;
            case 300006:
                url = "http://203.0.113.10:6080/api/trip/comment/create";
                break;
            case 300007:
                url = "http://203.0.113.10:6080/api/trip/apply";
                break;
            case 30008:
                url = "http://203.0.113.10:6080/api/trip/cancel";
                break;
            case 30009:
                url = "http://203.0.113.10:6080/api/trip/myApplications";
                break;
            case 30010:
                url = "http://203.0.113.10:6080/api/trip/applications";
                break;
            case 30011:
                url = "http://203.0.113.10:6080/api/trip/agreed";
                break;
            case 30012:
                url = "http://203.0.113.10:6080/api/trip/refuse";
                break;


            //----------朋友----------
            case 400001:
                // Friend codes run from 400001 to 400007; 400007 is listed before 400006 with no
                // effect on matching.
                url = "http://203.0.113.10:6080/api/friends/list";
                break;
            case 400002:
                url = "http://203.0.113.10:6080/api/friends/nearby";
                break;
            case 400003:
                url = "http://203.0.113.10:6080/api/friends/hobby";
                break;
            case 400004:
                url = "http://203.0.113.10:6080/api/friends/random";
                break;
            case 400005:
                url = "http://203.0.113.10:6080/api/friends/apply";
                break;
            case 400007:
                url = "http://203.0.113.10:6080/api/friends/recommend";
                break;
            case 400006:
                url = "http://203.0.113.10:6080/api/friends/cancel";
                break;



            //---------订单----------
            case 120001:
                // Product and order codes run from 120001 to 120009. More order codes use the
                // seven-digit 12000xx form below, so 1200010 is a different code from 120001 and
                // resolves to the order remind path.
                url = "http://203.0.113.10:6080/api/product/list";
                break;
            case 120002:
                url = "http://203.0.113.10:6080/api/product/detail";
                break;
            case 120003:
                url = "http://203.0.113.10:6080/api/order/create";
                break;
            case 120004:
                url = "http://203.0.113.10:6080/api/order/list";
                break;
            case 120005:
                url = "http://203.0.113.10:6080/api/order/detail";
                break;
            case 120006:
                url = "http://203.0.113.10:6080/api/order/sign";
                break;
            case 120007:
                url = "http://203.0.113.10:6080/api/order/cancel";
                break;
            case 120008:
                url = "http://203.0.113.10:6080/api/order/delete";
                break;
            case 120009:
                url = "http://203.0.113.10:6080/api/order/confirm";
                break;



            //---------俱乐部--------
            case 700001:
                // Club codes run from 700001 to 700029 with no gaps. They cover clubs, members,
                // car models and brands, posts with their comments and likes, topics, applications
                // and tags.
                url = "http://203.0.113.10:6080/api/club/list";
                break;
            case 700002:
                url = "http://203.0.113.10:6080/api/club/get";
                break;
            case 700003:
                url = "http://203.0.113.10:6080/api/club/apply";
                break;
            case 700004:
                url = "http://203.0.113.10:6080/api/club/member/list";
                break;
            case 700005:
                url = "http://203.0.113.10:6080/api/club/member/auditing";
                break;
            case 700006:
                url = "http://203.0.113.10:6080/api/club/member/update";
                break;
            case 700007:
                url = "http://203.0.113.10:6080/api/club/carModel/list";
                break;
            case 700008:
                url = "http://203.0.113.10:6080/api/club/create";
                break;
            case 700009:
                url = "http://203.0.113.10:6080/api/club/update";
                break;
            case 700010:
                url = "http://203.0.113.10:6080/api/club/carBrand/list";
                break;
            case 700011:
                url = "http://203.0.113.10:6080/api/club/index";
                break;
            case 700012:
                url = "http://203.0.113.10:6080/api/club/post/create";
                break;
            case 700013:
                url = "http://203.0.113.10:6080/api/club/post/update";
                break;
            case 700014:
                url = "http://203.0.113.10:6080/api/club/post/del";
                break;
            case 700015:
                url = "http://203.0.113.10:6080/api/club/post/list";
                break;
            case 700016:
                url = "http://203.0.113.10:6080/api/club/post/detail";
                break;
            case 700017:
                url = "http://203.0.113.10:6080/api/club/post/likes";
                break;
            case 700018:
                url = "http://203.0.113.10:6080/api/club/post/comment/create";
                break;
            case 700019:
                url = "http://203.0.113.10:6080/api/club/post/comment/del";
                break;
            case 700020:
                url = "http://203.0.113.10:6080/api/club/post/comment/list";
                break;
            case 700021:
                url = "http://203.0.113.10:6080/api/club/quit";
                break;
            case 700022:
                url = "http://203.0.113.10:6080/api/club/member/remove";
                break;
            case 700023:
                url = "http://203.0.113.10:6080/api/club/topic/list";
                break;
            case 700024:
                url = "http://203.0.113.10:6080/api/club/topic/get";
                break;
            case 700025:
                url = "http://203.0.113.10:6080/api/club/post/likeList";
                break;
            case 700026:
                url = "http://203.0.113.10:6080/api/club/post/essence";
                break;
            case 700027:
                url = "http://203.0.113.10:6080/api/club/post/stick";
                break;
            case 700028:
                url = "http://203.0.113.10:6080/api/club/applications";
                break;
            case 700029:
                url = "http://203.0.113.10:6080/api/club/tags/list";
                break;


            //-------游记---------
            case 800001:
                // Travel note codes run from 800001 to 800014; 800012 is listed last but still
                // matches normally.
                url = "http://203.0.113.10:6080/api/travels/create";
                break;
            case 800002:
                url = "http://203.0.113.10:6080/api/travels/member/update";
                break;
            case 800003:
                url = "http://203.0.113.10:6080/api/travels/list";
                break;
            case 800004:
                url = "http://203.0.113.10:6080/api/travels/get";
                break;
            case 800005:
                url = "http://203.0.113.10:6080/api/travels/comment/list";
                break;
            case 800006:
                url = "http://203.0.113.10:6080/api/travels/comment/create";
                break;
            case 800007:
                url = "http://203.0.113.10:6080/api/travels/like";
                break;
            case 800008:
                url = "http://203.0.113.10:6080/api/travels/update";
                break;
            case 800009:
                url = "http://203.0.113.10:6080/api/travels/content/create";
                break;
            case 800010:
                url = "http://203.0.113.10:6080/api/travels/content/list";
                break;
            case 800011:
                url = "http://203.0.113.10:6080/api/travels/content/del";
                break;
            case 800013:
                url = "http://203.0.113.10:6080/api/travels/content/detail";
                break;
            case 800014:
                url = "http://203.0.113.10:6080/api/travels/content/update";
                break;
            case 800012:
                url = "http://203.0.113.10:6080/api/travels/member/list";
                break;


            //---------目的地--------
            case 900001:
                // Destination codes run from 900001 to 900009. Further destination and city codes
                // use the seven-digit 90000xx form listed later, so 900001 and 9000010 are
                // separate entries with different paths.
                url = "http://203.0.113.10:6080/api/destination/index";
                break;
            case 900002:
                url = "http://203.0.113.10:6080/api/destination/list";
                break;
            case 900003:
                url = "http://203.0.113.10:6080/api/destination/subject";
                break;
            case 900004:
                url = "http://203.0.113.10:6080/api/destination/strategy";
                break;
            case 900005:
                url = "http://203.0.113.10:6080/api/destination/specialSale";
                break;
            case 900006:
                url = "http://203.0.113.10:6080/api/destination/channel/recommend";
                break;
            case 900007:
                url = "http://203.0.113.10:6080/api/destination/hot";
                break;
            case 900008:
                url = "http://203.0.113.10:6080/api/destination/search";
                break;
            case 900009:
                url = "http://203.0.113.10:6080/api/destination/subjectDetail";
                break;

            //----------搜索--------

            case 200010:
                // Search uses 200010 and invite uses 200011, both in the same 2000xx range as the
                // home codes.
                url = "http://203.0.113.10:6080/api/search";
                break;

            //------------ 邀请 ---------
            case 200011:
                url = "http://203.0.113.10:6080/api/user/invite";
                break;

            //------------ 麦圈 ---------
            case 600001:
                // Feed codes run from 600001 to 600010 with no gaps; 600009 resolves to the feed
                // root path, which has no action segment.
                url = "http://203.0.113.10:6080/api/feed/list";
                break;
            case 600002:
                url = "http://203.0.113.10:6080/api/feed/comment/list";
                break;
            case 600003:
                url = "http://203.0.113.10:6080/api/feed/comment/create";
                break;
            case 600004:
                url = "http://203.0.113.10:6080/api/feed/like";
                break;
            case 600005:
                url = "http://203.0.113.10:6080/api/feed/create";
                break;
            case 600006:
                url = "http://203.0.113.10:6080/api/feed/community";
                break;
            case 600007:
                url = "http://203.0.113.10:6080/api/feed/get";
                break;
            case 600008:
                url = "http://203.0.113.10:6080/api/feed/delete";
                break;
            case 600009:
                url = "http://203.0.113.10:6080/api/feed";
                break;
            case 600010:
                url = "http://203.0.113.10:6080/api/feed/likeList";
                break;



            //-------专栏---------

            case 9000016:
                // This block holds seven-digit codes: 9000016 and 9000017 for special columns,
                // 9000010 to 9000015 for city and destination details, and 1200010 to 1200013 for
                // order remind, refund and user addresses.
                url = "http://203.0.113.10:6080/api/specialColumn/list";
                break;
            case 9000017:
                url = "http://203.0.113.10:6080/api/specialColumn/comments/save";
                break;
            case 9000010:
                url = "http://203.0.113.10:6080/api/city/detail";
                break;
            case 9000013:
                url = "http://203.0.113.10:6080/api/destination/get";
                break;
            case 9000014:
                url = "http://203.0.113.10:6080/api/destination/travels";
                break;
            case 9000015:
                url = "http://203.0.113.10:6080/api/destination/strategyDetail";
                break;
            case 9000011:
                url = "http://203.0.113.10:6080/api/city/getCity";
                break;
            case 9000012:
                url = "http://203.0.113.10:6080/api/destination/specialSaleList";
                break;
            case 1200010:
                url = "http://203.0.113.10:6080/api/order/remind";
                break;
            case 1200011:
                url = "http://203.0.113.10:6080/api/order/refund";
                break;
            case 1200012:
                url = "http://203.0.113.10:6080/api/user/address/create";
                break;
            case 1200013:
                url = "http://203.0.113.10:6080/api/user/address/list";
                break;

            // 1200014 and 1200015 continue the seven-digit 12000xx run, with the order count and
            // the user's own summary.
            case 1200014:
                url = "http://203.0.113.10:6080/api/order/orderCount";
                break;
            case 1200015:
                url = "http://203.0.113.10:6080/api/user/mine";
                break;

            //---------跑步模块------
            case 1200016:
                // Running codes run from 1200016 to 1200021 and cover run and GPS records; the
                // related rank endpoint is 110024 in the user block.
                url = "http://203.0.113.10:6080/api/location/runRecord/info";
                break;
            case 1200017:
                url = "http://203.0.113.10:6080/api/location/runRecord/create";
                break;
            case 1200018:
                url = "http://203.0.113.10:6080/api/location/gpsRecord/create";
                break;
            case 1200019:
                url = "http://203.0.113.10:6080/api/location/runRecord/list";
                break;
            case 1200020:
                url = "http://203.0.113.10:6080/api/location/gpsRecord/list";
                break;
            case 1200021:
                url = "http://203.0.113.10:6080/api/location/runRecord/share";
                break;

        }

        // The replace swaps every occurrence of the built-in prefix, and each literal holds it
        // once at the start, so only the host part changes. With api.host unset, getHost returns
        // that same prefix and the URL is unchanged. An empty url stays empty.
        return url.replace("http://203.0.113.10:6080", getHost());
    }

}
