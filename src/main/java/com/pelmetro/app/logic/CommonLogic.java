/*
 * Turns app intents into HTTP requests to the app's API and reports each outcome back as a
 * broadcast that carries a Bundle. handleIntent reads the intent action and its extras, builds the
 * matching request and passes it to a private loader. Each loader attaches a response handler and
 * then calls sendRequest. Most handlers decode the body as JSON, run checkResponse, read code and,
 * on code 0, parse result into entity objects placed in the Bundle; they then send either a
 * success notice id or a failure notice id with error info. The global settings handler also
 * writes city version preferences and app properties, and loadResource lets a caller supply its
 * own handler.
 */
package com.pelmetro.app.logic;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiResponseHandler;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.request.AppGlobalSettingReq;
import com.pelmetro.app.api.request.AppUpdateReq;
import com.pelmetro.app.api.request.ClubGetRequest;
import com.pelmetro.app.api.request.DiscoveryDataReq;
import com.pelmetro.app.api.request.EmptyRequest;
import com.pelmetro.app.api.request.HomeDataRequest;
import com.pelmetro.app.api.request.IdQueryRequest;
import com.pelmetro.app.api.request.IdSelectRequest;
import com.pelmetro.app.api.request.OrderCancelRequest;
import com.pelmetro.app.api.request.OrderCommitRequest;
import com.pelmetro.app.api.request.OrderDeleteRequest;
import com.pelmetro.app.api.request.OrderDetailRequest;
import com.pelmetro.app.api.request.OrderListRequest;
import com.pelmetro.app.api.request.OrderRefundRequest;
import com.pelmetro.app.api.request.OrderSignRequest;
import com.pelmetro.app.api.request.ProductDetailRequest;
import com.pelmetro.app.api.request.ProductListRequest;
import com.pelmetro.app.api.request.SlideListRequest;
import com.pelmetro.app.api.request.UserNotifyReq;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.AppVersion;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.Order;
import com.pelmetro.app.entity.Product;
import com.pelmetro.app.entity.Setting;
import com.pelmetro.app.entity.Banner;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.entity.UserSearch;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.PreferencesUtils;
import com.pelmetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;

/**
 * The request methods share one shape. A fresh Bundle is created per call and captured by the
 * anonymous handler, so concurrent requests never share result data. The handler is attached
 * before sendRequest, and the outcome arrives later through onSuccess or onFailure. A method with
 * fixed notice ids always broadcasts that pair, while the others take the pair from the intent so
 * each screen can listen for its own ids.
 */
public class CommonLogic extends BaseLogic {
    /**
     * handleIntent matches the intent action exactly against these ACTION values. Each one must
     * also be added to the list in the constructor, or ActionRegistry is never told about it.
     */
    public static String ACTION_SLIDE_LIST = "CommonLogic.ACTION_SLIDELIST";
    /**
     * loadSlides uses this bundle key for the Banner list it broadcasts with notice 50.
     */
    public static String ITEMS_KEY = "items";
    public static String ACTION_GLOBAL_SETTING = "CommonLogic.ACTION_GLOBAL_SETTING";
    public static String ACTION_HOME_DATA = "CommonLogic.ACTION_HOME_DATA";
    public static String ACTION_SEARCH = "CommonLogic.ACTION_SEARCH";
    public static String ACTION_GET_VERSION = "CommonLogic.ACTION_GET_VERSION";
    public static String ACTION_DISCOVERY_DATA = "CommonLogic.ACTION_DISCOVERY_DATA";
    /**
     * search uses this key for the Travels list. It is filled with an empty list when the response
     * has no travels entry.
     */
    public static String TRAVELS_LIST_KEY = "travels_list";
    public static String EVENT_LIST_KEY = "event_list";
    public static String BANNER_LIST_KEY = "banner_list";
    public static String MIDDLE_BANNER_KEY = "middle_banner";
    public static String RECOMMEND_NAV_KEY = "recommend_nav";
    public static String ACTION_GET_PRODUCT_LIST = "CommonLogic.ACTION_GET_PRODUCT_LIST";
    public static String ACTION_GET_PRODUCT_DETAIL = "CommonLogic.ACTION_GET_PRODUCT_DETAIL";
    public static String ACTION_ORDER_COMMIT = "CommonLogic.ACTION_ORDER_COMMIT";
    public static String ACTION_GET_ORDER_DETAIL = "CommonLogic.ACTION_GET_ORDER_DETAIL";
    public static String ACTION_GET_SIGN = "CommonLogic.ACTION_GET_SIGN";
    public static String ACTION_ORDER_LIST = "CommonLogic.ACTION_ORDER_LIST";
    public static String ACTION_ORDER_CANCEL = "CommonLogic.ACTION_ORDER_CANCEL";
    public static String ACTION_ORDER_DELETE = "CommonLogic.ACTION_ORDER_DELETE";
    public static String ACTION_ORDER_CONFIRM = "CommonLogic.ACTION_ORDER_CONFIRM";
    /**
     * This value's spelling differs from the constant's name, and matching is exact string
     * equality, so senders must use this constant rather than retyping the action text.
     */
    public static String ACTION_ORDER_REMIND = "CommonLogic.ACITON_ORDER_REMIND";
    public static String ACTION_ORDER_REFUND = "CommonLogic.ACTION_ORDER_REFUND";
    public static String ACTION_ORDER_COUNT = "CommonLogic.ACTION_ORDER_COUNT";
    /**
     * search fills this key with Club objects and CLUB_USER_LIST_KEY with UserSearch objects. Both
     * keys are always present on a successful search.
     */
    public static String CLUB_LIST_KEY = "key_club_list";
    public static String CLUB_USER_LIST_KEY = "key_club_user_list";
    /**
     * search puts the Destination list under this key. It is an empty list when the result has no
     * destinations entry.
     */
    public static String DESTINATION_LIST_KEY = "key_destination_list";
    public static String TALENT_LIST_KEY = "key_talent_list";
    public static String MIDDLEBANNER_LIST_KEY = "key_middlebanner_list";
    public static String TRAVELS_SUBJECTS_LIST_KEY = "key_travelssubjects_list";
    public static String TRIP_SUBJECTS_LIST_KEY = "key_tripsubjects_list";

    /**
     * The constructor hands the ApiService to BaseLogic and then registers all eighteen actions
     * that handleIntent branches on. The two sets must stay in step: a registered action with no
     * branch is silently ignored, and a branch with no registration is never reached through the
     * registry.
     */
    public CommonLogic(ApiService apiService) {
        super(apiService);
        List<String> actionList = new ArrayList<>();
        actionList.add(ACTION_SLIDE_LIST);
        actionList.add(ACTION_GLOBAL_SETTING);
        actionList.add(ACTION_HOME_DATA);
        actionList.add(ACTION_SEARCH);
        actionList.add(ACTION_GET_VERSION);
        actionList.add(ACTION_DISCOVERY_DATA);
        actionList.add(ACTION_GET_PRODUCT_LIST);
        actionList.add(ACTION_GET_PRODUCT_DETAIL);
        actionList.add(ACTION_ORDER_COMMIT);
        actionList.add(ACTION_GET_ORDER_DETAIL);
        actionList.add(ACTION_GET_SIGN);
        actionList.add(ACTION_ORDER_LIST);
        actionList.add(ACTION_ORDER_CANCEL);
        actionList.add(ACTION_ORDER_DELETE);
        actionList.add(ACTION_ORDER_CONFIRM);
        actionList.add(ACTION_ORDER_REMIND);
        actionList.add(ACTION_ORDER_REFUND);
        actionList.add(ACTION_ORDER_COUNT);
        // Registration happens after the list is fully built, so the registry receives all
        // eighteen actions in a single call.
        ActionRegistry.register(this, actionList);
    }

    /**
     * Fetches the slide banners with fixed notices: 50 carries the Banner list under ITEMS_KEY,
     * and 51 carries error info. No arguments are taken, so each call sends the same request.
     */
    private void loadSlides() {
        final Bundle bundle = new Bundle();
        SlideListRequest slideListRequest = new SlideListRequest(200003);
        slideListRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // success stays false unless the code-0 branch finishes, and the finally block
                // reads it to pick the notice. code carries the server code into setErrorInfo, or
                // DATA_EXCEPTION_ERROR once the catch has run.
                boolean success = false;
                int code = 0;
                try {
                    // The body is decoded as UTF-8 whatever the response headers say. Any
                    // exception from decoding, parsing or checkResponse is caught, leaving success
                    // false and setting code to DATA_EXCEPTION_ERROR for the failure notice.
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    // checkResponse runs before code is read, so if it throws, the catch sets code
                    // to DATA_EXCEPTION_ERROR before the finally block reports the failure.
                    BaseLogic.checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" + response.toJSONString());
                    // fastjson's getIntValue gives 0 when code is missing. A response without code
                    // therefore takes the success branch, unless checkResponse has already thrown.
                    code = response.getIntValue("code");
                    LogUtils.logInfo("code", "" + code);
                    // Code 0 alone marks success, and result is not checked for presence first. A
                    // malformed result throws before success is set and ends in failure notice 51.
                    if (code == 0) {
                        List slides = JSON.parseArray(response.getString("result"), Banner.class);
                        // The raw cast needs the parsed list to be an ArrayList. If it is not, the
                        // ClassCastException lands in the catch, and notice 51 goes out with
                        // DATA_EXCEPTION_ERROR.
                        bundle.putParcelableArrayList(CommonLogic.ITEMS_KEY, (ArrayList) slides);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // The outcome is reported even when parsing failed
                    if (success) {
                        CommonLogic.this.sendBroadcast(50, bundle);
                    } else {
                        // Server-side failures get their text from getResultMessage. Transport
                        // failures in onFailure use getNetworkErrorMessage instead, so the same
                        // notice 51 can carry either kind of message.
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(51, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Reached when the HTTP call itself fails or returns an error status. No body is
                // parsed; the Throwable is mapped to an error code, and the same failure notice as
                // a parse failure is sent.
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(51, bundle);
            }
        });
        sendRequest(slideListRequest);
    }

    /**
     * Loads global settings with fixed notices 52 and 53. Besides broadcasting, it stores the city
     * version in preferences and pushes tag, loading picture and latest version values into
     * App.getInstance().setPrefs. The success broadcast carries an empty bundle, so listeners must
     * read the stored values rather than the bundle.
     */
    private void loadGlobalSetting() {
        final Bundle bundle = new Bundle();
        AppGlobalSettingReq appGlobalSettingReq = new AppGlobalSettingReq(200002);
        appGlobalSettingReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    // Both conditions are required. Code 0 with no result falls to notice 53
                    // carrying code 0, because no exception runs to replace it.
                    if (code == 0 && CommonLogic.this.hasKey(response, "result")) {
                        JSONObject result = response.getJSONObject("result");
                        // success is set before settings, tags and version are read. An exception
                        // in any of them is caught but still ends in notice 52, and if it comes
                        // before setPrefs, no properties are stored.
                        success = true;
                        // Values are gathered here and written in one setPrefs call at the end, so
                        // a partial read never reaches App.
                        Properties properties = new Properties();
                        if (CommonLogic.this.hasKey(result, "settings")) {
                            new ArrayList<>();
                            List settings = JSON.parseArray(result.getString("settings"), Setting.class);
                            int cityVersion = 0;
                            if (settings != null && settings.size() > 0) {
                                // Every entry is visited, and only entries named city_version
                                // replace cityVersion, so the last such entry wins. For example,
                                // entries [other, city_version "4", city_version "6"] leave
                                // cityVersion at 6. With none, it stays 0.
                                for (int index = 0; index < settings.size(); index++) {
                                    cityVersion = "city_version".equals(((Setting) settings.get(index)).getSettingName()) ? StringUtils.toInt((Object) ((Setting) settings.get(index)).getSettingValue()) : cityVersion;
                                }
                            }
                            // The update only moves forward. With a stored 3 and a server value of
                            // 5, the flag is set true and 5 is stored. A server value of 3 or 2
                            // changes nothing. This code only sets the flag, so whatever reads it
                            // is left to clear it.
                            if (cityVersion > PreferencesUtils.getIntPref(CommonLogic.this.context, "cache_key_preference", "pre_last_city_version", 0)) {
                                PreferencesUtils.putBooleanPref(CommonLogic.this.context, "cache_key_preference", "pre_is_new_city_version", true);
                                PreferencesUtils.putIntPref(CommonLogic.this.context, "cache_key_preference", "pre_last_city_version", cityVersion);
                            }
                        }
                        // The four tag values default to the empty string, and all four are put
                        // into properties below whether or not the server sent them. An absent
                        // tags object therefore yields four empty tag properties rather than none.
                        String tagsTravels = "";
                        String tagsClub = "";
                        String tagsFeed = "";
                        String tagsTrip = "";
                        if (CommonLogic.this.hasKey(result, "tags")) {
                            JSONObject tags = result.getJSONObject("tags");
                            if (tags != null) {
                                if (tags.containsKey("tags_travels")) {
                                    tagsTravels = tags.getString("tags_travels");
                                }
                                if (tags.containsKey("tags_club")) {
                                    tagsClub = tags.getString("tags_club");
                                }
                                if (tags.containsKey("tags_feed")) {
                                    tagsFeed = tags.getString("tags_feed");
                                }
                                if (tags.containsKey("tags_trip")) {
                                    tagsTrip = tags.getString("tags_trip");
                                }
                            }
                        }
                        properties.setProperty("tags_travels", tagsTravels);
                        properties.setProperty("tags_club", tagsClub);
                        properties.setProperty("tags_feed", tagsFeed);
                        properties.setProperty("tags_trip", tagsTrip);
                        // Unlike the tags, setting_load_pic is added only when imgUrl is present
                        // and not blank, so a missing picture leaves that property out of the set
                        // passed to setPrefs.
                        if (CommonLogic.this.hasKey(result, "loadingPic")) {
                            JSONObject loadingPic = result.getJSONObject("loadingPic");
                            if (loadingPic.containsKey("imgUrl") && !StringUtils.isBlank(loadingPic.getString("imgUrl"))) {
                                properties.setProperty("setting_load_pic", loadingPic.getString("imgUrl"));
                            }
                        }
                        // The four latest version fields follow the same rule as the tags: each
                        // defaults to the empty string and is always put into properties, so
                        // missing fields reach setPrefs as empty values.
                        String versionNum = "";
                        String versionName = "";
                        String versionDesc = "";
                        String versionUrl = "";
                        if (CommonLogic.this.hasKey(result, "latestVersion")) {
                            JSONObject latestVersion = result.getJSONObject("latestVersion");
                            if (latestVersion.containsKey("versionNum")) {
                                versionNum = latestVersion.getString("versionNum");
                            }
                            if (latestVersion.containsKey("versionName")) {
                                versionName = latestVersion.getString("versionName");
                            }
                            if (latestVersion.containsKey("des")) {
                                versionDesc = latestVersion.getString("des");
                            }
                            if (latestVersion.containsKey("url")) {
                                versionUrl = latestVersion.getString("url");
                            }
                        }
                        properties.setProperty("setting_version_num", versionNum);
                        properties.setProperty("setting_version_name", versionName);
                        properties.setProperty("setting_version_desc", versionDesc);
                        properties.setProperty("setting_version_url", versionUrl);
                        // By this point properties holds at least the four tag and four version
                        // entries, so setPrefs runs whenever result was present and nothing above
                        // threw.
                        if (properties != null && properties.size() > 0) {
                            App.getInstance().setPrefs(properties);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(52, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(53, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(53, bundle);
            }
        });
        sendRequest(appGlobalSettingReq);
    }

    /**
     * Loads home data through ApiResponseHandler instead of an inline handler. The cache key from
     * the intent is set on the request, and notices 54 and 55 are declared on it. Parsing and
     * broadcasting happen inside that handler.
     */
    private void loadCache(String cacheKey) {
        Bundle bundle = new Bundle();
        HomeDataRequest homeDataRequest = new HomeDataRequest(200001);
        homeDataRequest.setCacheKey(cacheKey);
        homeDataRequest.setSuccessCode(54);
        homeDataRequest.setFailCode(55);
        // ApiResponseHandler receives both the request and the bundle, so the cache key and the
        // two notice codes set above must be in place before this line.
        homeDataRequest.setHandler(new ApiResponseHandler(homeDataRequest, bundle));
        sendRequest(homeDataRequest);
    }

    /**
     * Asks for the current app version with fixed notices 8 and 9. On success, the parsed
     * AppVersion is placed under data_object.
     */
    private void loadAppVersion() {
        final Bundle bundle = new Bundle();
        AppUpdateReq appUpdateReq = new AppUpdateReq(110007);
        appUpdateReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    // Code 0 alone is not enough here; result must also be present, or notice 9
                    // goes out with code 0.
                    if (code == 0 && CommonLogic.this.hasKey(response, "result")) {
                        AppVersion appVersion = JSON.parseObject(response.getString("result"), AppVersion.class);
                        success = true;
                        bundle.putParcelable("data_object", appVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(8, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(9, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(9, bundle);
            }
        });
        sendRequest(appUpdateReq);
    }

    /**
     * Loads the discovery data, one Travels and one Event, under notice ids chosen by the caller.
     * handleIntent passes 0 for either id when the intent lacks it.
     */
    private void loadTravelsAndEvent(final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        DiscoveryDataReq discoveryDataReq = new DiscoveryDataReq(200004);
        discoveryDataReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" + response.toJSONString());
                    code = response.getIntValue("code");
                    if (code == 0) {
                        // success is set only after result is read. If travels or trip fails to
                        // parse, the exception is caught and the failure notice goes out instead.
                        JSONObject result = response.getJSONObject("result");
                        // Each part is optional. A missing travels or trip key just leaves
                        // intent_travels or intent_event out of the bundle, and success is still
                        // reported, so listeners must cope with either key being absent.
                        if (BaseLogic.hasKey(result, "travels")) {
                            Travels travels = JSON.parseObject(result.getString("travels"), Travels.class);
                            bundle.putParcelable("intent_travels", travels);
                        }
                        if (BaseLogic.hasKey(result, "trip")) {
                            Event event = JSON.parseObject(result.getString("trip"), Event.class);
                            bundle.putParcelable("intent_event", event);
                        }
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }
        });
        sendRequest(discoveryDataReq);
    }

    /**
     * Searches with a keyword that handleIntent has already checked is not blank. The result is
     * broadcast as four lists with fixed notices 6 and 7.
     */
    private void search(String keyword) {
        final Bundle bundle = new Bundle();
        ClubGetRequest clubGetRequest = new ClubGetRequest(200010, keyword);
        clubGetRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    LogUtils.logDebug("HttpClient", "response:" + response.toJSONString());
                    code = response.getIntValue("code");
                    if (code == 0) {
                        // If result is missing, or present but null, success stays false and
                        // notice 7 is sent with code 0, since no exception replaced it.
                        if (CommonLogic.this.hasKey(response, "result")) {
                            JSONObject result = response.getJSONObject("result");
                            List emptyDestinations = new ArrayList<>();
                            ArrayList emptyTravels = new ArrayList<>();
                            List emptyClubs = new ArrayList<>();
                            List emptyUsers = new ArrayList<>();
                            if (result != null) {
                                // A list missing from the response is replaced by an empty one. On
                                // success all four bundle keys are therefore set, and listeners
                                // can read them without a presence check.
                                List destinations = CommonLogic.this.hasKey(result, "destinations") ? JSON.parseArray(result.getString("destinations"), Destination.class) : emptyDestinations;
                                List travels = CommonLogic.this.hasKey(result, "travels") ? JSON.parseArray(result.getString("travels"), Travels.class) : emptyTravels;
                                List clubs = CommonLogic.this.hasKey(result, "clubs") ? JSON.parseArray(result.getString("clubs"), Club.class) : emptyClubs;
                                List users = CommonLogic.this.hasKey(result, "users") ? JSON.parseArray(result.getString("users"), UserSearch.class) : emptyUsers;
                                bundle.putParcelableArrayList(CommonLogic.DESTINATION_LIST_KEY, (ArrayList) destinations);
                                bundle.putParcelableArrayList(CommonLogic.TRAVELS_LIST_KEY, (ArrayList) travels);
                                bundle.putParcelableArrayList(CommonLogic.CLUB_LIST_KEY, (ArrayList) clubs);
                                bundle.putParcelableArrayList(CommonLogic.CLUB_USER_LIST_KEY, (ArrayList) users);
                                success = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(6, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(7, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(7, bundle);
            }
        });
        sendRequest(clubGetRequest);
    }

    /**
     * Fetches one page of products, passing pageIndex and pageSize straight into the request, and
     * broadcasts the Product list under data_list with caller-chosen notice ids.
     */
    private void loadProductList(int pageIndex, int pageSize, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        ProductListRequest productListRequest = new ProductListRequest(120001, pageIndex, pageSize);
        productListRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                List emptyList = new ArrayList<>();
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    LogUtils.logDebug("HttpClient", "response:" + response.toJSONString());
                    code = response.getIntValue("code");
                    if (code == 0) {
                        // A missing result gives an empty list, so code 0 always reports success
                        // here, even when no products are returned.
                        List products = CommonLogic.this.hasKey(response, "result") ? JSON.parseArray(response.getString("result"), Product.class) : emptyList;
                        success = true;
                        bundle.putParcelableArrayList("data_list", (ArrayList) products);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }
        });
        sendRequest(productListRequest);
    }

    /**
     * Fetches one page of orders filtered by status. The parameter order differs from the request
     * constructor, which takes pageIndex, pageSize and then status, so swapping arguments here
     * would silently filter wrongly.
     */
    private void loadOrderList(int status, int pageIndex, int pageSize, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        OrderListRequest orderListRequest = new OrderListRequest(120004, pageIndex, pageSize, status);
        orderListRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                List emptyList = new ArrayList<>();
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    LogUtils.logDebug("HttpClient", "response:" + response.toJSONString());
                    code = response.getIntValue("code");
                    if (code == 0) {
                        // As with products, a missing result yields an empty list and still counts
                        // as success, so an empty page and a missing result look the same to
                        // listeners.
                        List orders = CommonLogic.this.hasKey(response, "result") ? JSON.parseArray(response.getString("result"), Order.class) : emptyList;
                        success = true;
                        bundle.putParcelableArrayList("data_list", (ArrayList) orders);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }
        });
        sendRequest(orderListRequest);
    }

    /**
     * Fetches one product by id and broadcasts it under data_object. A missing product id reaches
     * here as 0 from handleIntent's default.
     */
    private void loadProductDetail(long productId, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        ProductDetailRequest productDetailRequest = new ProductDetailRequest(120002, productId);
        productDetailRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    // Unlike the list loaders, a missing result is a failure: code 0 with no
                    // result sends the failure id with code 0.
                    if (code == 0 && CommonLogic.this.hasKey(response, "result")) {
                        Product product = JSON.parseObject(response.getString("result"), Product.class);
                        success = true;
                        bundle.putParcelable("data_object", product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }
        });
        sendRequest(productDetailRequest);
    }

    /**
     * The caller builds the request, including the order id, and this method only attaches the
     * handler. The parsed Order is broadcast under intent_object.
     */
    private void loadOrderDetail(OrderDetailRequest orderDetailRequest, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        orderDetailRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    if (code == 0 && CommonLogic.this.hasKey(response, "result")) {
                        Order order = JSON.parseObject(response.getString("result"), Order.class);
                        success = true;
                        bundle.putParcelable("intent_object", order);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }
        });
        sendRequest(orderDetailRequest);
    }

    /**
     * Submits a new order built by handleIntent. The Order the server returns is broadcast under
     * intent_object, the same key loadOrderDetail uses, so one listener can read both.
     */
    private void commitOrder(OrderCommitRequest orderCommitRequest, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        // localOnly is set here for every commit, so callers of commitOrder need not set it
        // themselves.
        orderCommitRequest.localOnly = true;
        orderCommitRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    // A commit with code 0 but no result is treated as failed, even though the
                    // server reported success.
                    if (code == 0 && CommonLogic.this.hasKey(response, "result")) {
                        Order order = JSON.parseObject(response.getString("result"), Order.class);
                        success = true;
                        bundle.putParcelable("intent_object", order);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }
        });
        sendRequest(orderCommitRequest);
    }

    /**
     * Confirms an order by id. Success depends only on code 0; nothing is read from result, so the
     * success broadcast carries an empty bundle.
     */
    private void confirmOrder(IdQueryRequest idQueryRequest, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        idQueryRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    // Any non-zero code goes to the failure id, with its message from
                    // getResultMessage.
                    success = code == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }
        });
        sendRequest(idQueryRequest);
    }

    /**
     * Deletes an order by id, with the same code-only success rule as confirmOrder. Onlythe notice
     * ids tell listeners which operation finished.
     */
    private void deleteOrder(OrderDeleteRequest orderDeleteRequest, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        orderDeleteRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    success = code == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }
        });
        sendRequest(orderDeleteRequest);
    }

    /**
     * Cancels an order by id. As with delete and confirm, the success bundle is empty and only
     * code 0 counts as success.
     */
    private void cancelOrder(OrderCancelRequest orderCancelRequest, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        orderCancelRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    success = code == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }
        });
        sendRequest(orderCancelRequest);
    }

    /**
     * Sends a remind request for an order id. The outcome follows the same code-only rule, with
     * the failure id carrying either a result or a network message.
     */
    private void remindOrder(IdSelectRequest idSelectRequest, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        idSelectRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    success = code == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }
        });
        sendRequest(idSelectRequest);
    }

    /**
     * Requests a refund for an order id. Unlike most loaders here, code is read before
     * checkResponse, so a server error code survives a checkResponse exception.
     */
    private void refundOrder(OrderRefundRequest orderRefundRequest, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        orderRefundRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    code = response.getIntValue("code");
                    BaseLogic.checkResponse(response);
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    success = code == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The server's code is replaced only when it is 0. For example, code 3 with
                    // checkResponse throwing reports 3, while code 0 with a throw reports
                    // DATA_EXCEPTION_ERROR.
                    if (code == 0) {
                        code = ApiErrors.DATA_EXCEPTION_ERROR;
                    }
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }
        });
        sendRequest(orderRefundRequest);
    }

    /**
     * Reads per-status order counts and broadcasts them as three ints. Like refundOrder, code is
     * read first, so a server error code is kept when checkResponse throws.
     */
    private void loadOrderCount(EmptyRequest emptyRequest, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        emptyRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    code = response.getIntValue("code");
                    BaseLogic.checkResponse(response);
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    if (code == 0) {
                        // success is set only after the counts are read. If result is absent, the
                        // NullPointerException is caught, and the finally block sends the failure
                        // notice instead.
                        JSONObject result = response.getJSONObject("result");
                        // The counts are read from result under the keys 1000, 2000 and 3000.
                        // getIntValue gives 0 for a missing key, so an absent count reads as 0
                        // rather than failing.
                        int submitedCount = result.getIntValue("1000");
                        int payedCount = result.getIntValue("2000");
                        int deliveredCount = result.getIntValue("3000");
                        bundle.putInt("submitedCount", submitedCount);
                        bundle.putInt("payedCount", payedCount);
                        bundle.putInt("deliveredCount", deliveredCount);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // As in refundOrder, only a code of 0 is replaced, so a missing result on a
                    // code-0 response reports DATA_EXCEPTION_ERROR.
                    if (code == 0) {
                        code = ApiErrors.DATA_EXCEPTION_ERROR;
                    }
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }
        });
        sendRequest(emptyRequest);
    }

    /**
     * Fetches a sign string for an order id. result is broadcast as a plain string under
     * intent_keyword, with no entity parsing.
     */
    private void loadSign(OrderSignRequest orderSignRequest, final int successNoticeId, final int failedNoticeId) {
        final Bundle bundle = new Bundle();
        orderSignRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int code = 0;
                try {
                    JSONObject response = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    BaseLogic.checkResponse(response);
                    code = response.getIntValue("code");
                    LogUtils.logDebug("HttpClient", "code=" + code);
                    LogUtils.logDebug("HttpClient", "obj=" + response.toJSONString());
                    if (code == 0 && CommonLogic.this.hasKey(response, "result")) {
                        String sign = response.getString("result");
                        success = true;
                        bundle.putString("intent_keyword", sign);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        CommonLogic.this.sendBroadcast(successNoticeId, bundle);
                    } else {
                        String resultMessage = ApiErrors.getResultMessage(code);
                        CommonLogic.this.setErrorInfo(bundle, code, resultMessage);
                        CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int errorCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                CommonLogic.this.setErrorInfo(bundle, errorCode, message);
                CommonLogic.this.sendBroadcast(failedNoticeId, bundle);
            }
        });
        sendRequest(orderSignRequest);
    }

    /**
     * Static entry that skips broadcasting entirely: the caller's handler receives the raw
     * response. Because it is static, the sendRequest it calls is necessarily a static method of
     * BaseLogic.
     */
    public static void loadResource(AsyncHttpResponseHandler asyncHttpResponseHandler, long id) {
        new Bundle();
        UserNotifyReq userNotifyReq = new UserNotifyReq(110017, id);
        userNotifyReq.setHandler(asyncHttpResponseHandler);
        sendRequest(userNotifyReq);
    }

    /**
     * Dispatches on the intent action. Only the first matching branch runs, and an action matching
     * no branch does nothing and sends no notice.
     */
    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_SLIDE_LIST.equals(action)) {
            loadSlides();
        } else if (ACTION_GLOBAL_SETTING.equals(action)) {
            loadGlobalSetting();
        } else if (ACTION_HOME_DATA.equals(action)) {
            // The cache key may be null if the extra is absent; it is passed on to setCacheKey as
            // is.
            loadCache(intent.getStringExtra("intent_cache_key"));
        } else if (ACTION_SEARCH.equals(action)) {
            String keyword = intent.getStringExtra("intent_keyword");
            // A blank or missing keyword sends no request and no broadcast, so a screen waiting on
            // notices 6 or 7 gets no reply.
            if (!StringUtils.isBlank(keyword)) {
                search(keyword);
            }
        } else if (ACTION_GET_VERSION.equals(action)) {
            loadAppVersion();
        } else if (ACTION_DISCOVERY_DATA.equals(action)) {
            // Notice ids default to 0 when absent, so a caller that forgets them receives
            // broadcasts with id 0 for both outcomes.
            loadTravelsAndEvent(intent.getIntExtra("intent_notice_id_success", 0), intent.getIntExtra("intent_notice_id_failed", 0));
        } else if (ACTION_GET_PRODUCT_LIST.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            loadProductList(intent.getIntExtra("intent_page_index", 0), intent.getIntExtra("intent_page_size", 0), successNoticeId, failedNoticeId);
        } else if (ACTION_GET_PRODUCT_DETAIL.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            loadProductDetail(intent.getLongExtra("intent_product_id", 0L), successNoticeId, failedNoticeId);
        } else if (ACTION_ORDER_COMMIT.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            // String extras come back null when absent and are set on the request unchanged. The
            // address is read under the key intent_adderss, so senders must use that exact key.
            String receiver = intent.getStringExtra("intent_name");
            String address = intent.getStringExtra("intent_adderss");
            String phone = intent.getStringExtra("intent_phone");
            double freight = intent.getDoubleExtra("intent_freight", 0.0d);
            long productId = intent.getLongExtra("intent_product_id", 0L);
            // count defaults to 1, while freight and product id default to 0.
            int count = intent.getIntExtra("intent_count", 1);
            String remark = intent.getStringExtra("intent_remark");
            OrderCommitRequest orderCommitRequest = new OrderCommitRequest(120003);
            orderCommitRequest.setRemark(remark);
            orderCommitRequest.setReceiver(receiver);
            orderCommitRequest.setAddress(address);
            orderCommitRequest.setTel(phone);
            orderCommitRequest.setFreight(freight);
            orderCommitRequest.setProductId(productId);
            orderCommitRequest.setCount(count);
            commitOrder(orderCommitRequest, successNoticeId, failedNoticeId);
        } else if (ACTION_GET_ORDER_DETAIL.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            // The order id defaults to 0 when intent_id is missing. The same holds for the sign,
            // cancel, delete, confirm, remind and refund branches below.
            loadOrderDetail(new OrderDetailRequest(120005, intent.getLongExtra("intent_id", 0L)), successNoticeId, failedNoticeId);
        } else if (ACTION_GET_SIGN.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            loadSign(new OrderSignRequest(120006, intent.getLongExtra("intent_id", 0L)), successNoticeId, failedNoticeId);
        } else if (ACTION_ORDER_LIST.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 0);
            // status defaults to 0 and page index and size to 0 when absent. All are forwarded
            // unchecked.
            loadOrderList(intent.getIntExtra("intent_status", 0), pageIndex, pageSize, successNoticeId, failedNoticeId);
        } else if (ACTION_ORDER_CANCEL.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            cancelOrder(new OrderCancelRequest(120007, intent.getLongExtra("intent_id", 0L)), successNoticeId, failedNoticeId);
        } else if (ACTION_ORDER_DELETE.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            deleteOrder(new OrderDeleteRequest(120008, intent.getLongExtra("intent_id", 0L)), successNoticeId, failedNoticeId);
        } else if (ACTION_ORDER_CONFIRM.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            confirmOrder(new IdQueryRequest(120009, intent.getLongExtra("intent_id", 0L)), successNoticeId, failedNoticeId);
        } else if (ACTION_ORDER_REMIND.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            remindOrder(new IdSelectRequest(1200010, intent.getLongExtra("intent_id", 0L)), successNoticeId, failedNoticeId);
        } else if (ACTION_ORDER_REFUND.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            refundOrder(new OrderRefundRequest(1200011, intent.getLongExtra("intent_id", 0L)), successNoticeId, failedNoticeId);
        } else if (ACTION_ORDER_COUNT.equals(action)) {
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failedNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            intent.getLongExtra("intent_id", 0L);
            // The count request is built from EmptyRequest and carries no order id; only the
            // notice ids from the intent shape the outcome.
            loadOrderCount(new EmptyRequest(1200014), successNoticeId, failedNoticeId);
        }
    }
}
