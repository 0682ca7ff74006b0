/*
 * Turns friend-related intents into asynchronous API requests and reports each outcome as a
 * broadcast carrying a Bundle. The constructor registers eight action strings with ActionRegistry.
 * handleIntent matches an intent's action, reads its extras and calls one private loader, which
 * builds a request, attaches an AsyncHttpResponseHandler and hands it to sendRequest. Each handler
 * decodes the body as UTF-8 JSON, treats a "code" of 0 as success, and sends one broadcast: the
 * success notice with any data, or the failure notice after setErrorInfo adds the code and
 * message. The nearby lookup uses fixed notice ids 114 and 115 instead of ids taken from the
 * intent.
 */
package com.pelmetro.app.logic;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.request.FriendsApplyReq;
import com.pelmetro.app.api.request.FriendsCancelReq;
import com.pelmetro.app.api.request.FriendsListReq;
import com.pelmetro.app.api.request.FriendsNearbyReq;
import com.pelmetro.app.api.request.FriendsRandomReq;
import com.pelmetro.app.api.request.FriendsRecommendRequest;
import com.pelmetro.app.api.request.FriendsSearchListRequest;
import com.pelmetro.app.api.request.TripInviteReq;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.utils.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class FriendLogic extends BaseLogic {
    /**
     * handleIntent compares Intent.getAction() against these strings, and the constructor also
     * registers them. An action is served only if it is in the registered list and has a branch in
     * handleIntent. The fields are public and non-final, so the constructor copies their values at
     * construction time while handleIntent reads them at each call.
     */
    public static String actionFriendList = "FriendLogic.ACTION_FRIEND_LIST";
    public static String actionFriendNearby = "FriendLogic.ACTION_FRIEND_NEARBY";
    public static String actionFriendApply = "FriendLogic.ACTION_FRIEND_APPLY";
    public static String actionFriendCancel = "FriendLogic.ACTION_FRIEND_CANCEL";
    public static String actionFriendsRecommend = "FriendLogic.ACTION_FRIENDS_RECOMMEND";
    public static String actionFriendsRandom = "FriendLogic.ACTION_FRIENDS_RANDOM";
    public static String actionFriendSearch = "FriendLogic.ACTION_FRIEND_SEARCH";
    public static String actionFriendInvite = "FriendLogic.ACTION_FRIEND_INVITE";

    /**
     * Registration happens once per instance: this object and the complete action list are passed
     * together after the list is filled.
     */
    public FriendLogic(ApiService apiService) {
        super(apiService);
        // register the actions this logic handles
        List<String> actions = new ArrayList<>();
        actions.add(actionFriendList);
        actions.add(actionFriendNearby);
        actions.add(actionFriendApply);
        actions.add(actionFriendCancel);
        actions.add(actionFriendsRecommend);
        actions.add(actionFriendsRandom);
        actions.add(actionFriendSearch);
        actions.add(actionFriendInvite);


        ActionRegistry.register(this, actions);
    }

    /**
     * Fetches one page of friends near the given coordinates and broadcasts the parsed list.
     * Unlike the other loaders it takes no notice ids: success is always broadcast as 114 and any
     * failure as 115, so listeners must use those fixed ids.
     */
    private void loadNearbyFriends(double lat, double lng, int pageIndex, int pageSize) {
        // A new bundle per call, captured by the handler, so the results of concurrent calls do
        // not share state. The failure paths add their error info to this same bundle.
        final Bundle bundle = new Bundle();

        FriendsNearbyReq request = new FriendsNearbyReq(400002, lat, lng, pageIndex, pageSize);

        // The HTTP library invokes one of these callbacks when the request completes, so each
        // request ends in one broadcast.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport-level failures use ApiErrors' network message table, whereas codes
                // reported by the server go through getResultMessage in onSuccess.
                int code = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(bundle, code, message);

                sendBroadcast(115, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Starts as true so that every path that does not explicitly reach success,
                // including a thrown exception, takes the failure branch in finally.
                boolean error = true;
                // Set to DATA_EXCEPTION_ERROR if decoding or parsing throws before "code" is read.
                int code = 0;

                String result;

                try {
                    // A null body throws here and is caught below as DATA_EXCEPTION_ERROR.
                    result = new String(responseBody, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(result);

                    // Runs before the code is checked, so server time is passed to logServerTime
                    // for failed results too.
                    logServerTime(jsonObject);

                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());

                    // fastjson's getIntValue returns 0 when "code" is absent, so a body without it
                    // is handled as success.
                    code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        List<Friend> dataList = new ArrayList<Friend>();
                        // Without a "result" key the empty list created above is sent, so
                        // listeners receive a zero-length list rather than an error.
                        if (hasKey(jsonObject, "result")) {
                            String resultJson = jsonObject.getString("result");
                            dataList = JSON.parseArray(resultJson, Friend.class);
                        }

                        // putParcelableArrayList requires an ArrayList, hence the cast. If the
                        // cast failed, the catch below would report DATA_EXCEPTION_ERROR.
                        bundle.putParcelableArrayList("data_list", (ArrayList<Friend>) dataList);

                        error = false;
                    }
                } catch (Exception ex) {
                    // Any exception here overrides whatever code was already read, so the failure
                    // message is the one for DATA_EXCEPTION_ERROR.
                    ex.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // The broadcast sits in finally so that one notice goes out whether the try
                    // completed or threw. Example: {"code":3} leaves error true and code 3, so the
                    // failure notice carries getResultMessage(3).
                    if (!error) {
                        sendBroadcast(114, bundle);
                    } else {
                        // setErrorInfo writes the code and message into the same bundle before it
                        // is broadcast.
                        String message = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, message);

                        sendBroadcast(115, bundle);
                    }
                }
            }
        };
        request.setHandler(handler);
        sendRequest(request);
    }

    /**
     * Requests a single friend and, on success, stores it under "FriendLogic.KEY_FRIEND" as one
     * Parcelable rather than as a list. The caller chooses both notice ids through the intent.
     */
    private void loadRandomFriend(final int noticeIdSuccess, final int noticeIdFailed) {
        final Bundle bundle = new Bundle();

        FriendsRandomReq request = new FriendsRandomReq(400004);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(bundle, code, message);

                sendBroadcast(noticeIdFailed, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean error = true;
                int code = 0;
                String result;

                try {
                    result = new String(responseBody, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    logServerTime(jsonObject);

                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());

                    code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        // Success here also requires the "result" key. A code of 0 without it
                        // leaves error true, so the failure notice is sent with
                        // getResultMessage(0).
                        if (hasKey(jsonObject, "result")) {
                            Friend friend = JSON.parseObject(jsonObject.getString("result"), Friend.class);
                            bundle.putParcelable("FriendLogic.KEY_FRIEND", friend);
                            // The flag is cleared only after the friend is stored, so a parse
                            // exception on the line above keeps the failure path.
                            error = false;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (!error) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, message);
                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }
        };
        request.setHandler(handler);
        sendRequest(request);
    }

    /**
     * Fetches up to pageSize recommended friends without a page index. The list reaches listeners
     * under "data_list", as with the other list loaders.
     */
    private void loadRecommendedFriends(int pageSize, final int noticeIdSuccess, final int noticeIdFailed) {
        final Bundle bundle = new Bundle();

        FriendsRecommendRequest request = new FriendsRecommendRequest(400007, pageSize);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(bundle, code, message);

                sendBroadcast(noticeIdFailed, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean error = true;
                int code = 0;

                String result;

                try {
                    result = new String(responseBody, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(result);

                    logServerTime(jsonObject);

                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());

                    code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        List<Friend> dataList = new ArrayList<Friend>();
                        if (hasKey(jsonObject, "result")) {
                            String resultJson = jsonObject.getString("result");
                            dataList = JSON.parseArray(resultJson, Friend.class);
                        }

                        bundle.putParcelableArrayList("data_list", (ArrayList<Friend>) dataList);

                        error = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (!error) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, message);

                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }
        };
        request.setHandler(handler);
        sendRequest(request);
    }

    /**
     * Loads one page of the user's friends of the given type. The coordinates travel as extra HTTP
     * headers, not as request fields.
     */
    private void loadFriendList(int type, int pageIndex, int pageSize, final int noticeIdSuccess, final int noticeIdFailed, double latitude, double lontitude) {
        final Bundle bundle = new Bundle();

        FriendsListReq request = new FriendsListReq(400001, type, pageIndex, pageSize);
        Map<String, String> exhearders = new HashMap<String, String>();
        // Concatenation uses Double.toString form: 31.23 becomes "31.23", and a missing extra
        // (default 0) becomes "0.0". Both headers are therefore always sent.
        exhearders.put("location_bd_lat", latitude + "");
        exhearders.put("location_bd_lng", lontitude + "");
        // The headers are attached before sendRequest below, so they go out with this request.
        request.setExtraHeaders(exhearders);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(bundle, code, message);

                sendBroadcast(noticeIdFailed, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean error = true;
                int code = 0;

                String result;

                try {
                    result = new String(responseBody, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(result);

                    logServerTime(jsonObject);

                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());

                    code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        List<Friend> dataList = new ArrayList<Friend>();
                        if (hasKey(jsonObject, "result")) {
                            String resultJson = jsonObject.getString("result");
                            dataList = JSON.parseArray(resultJson, Friend.class);
                        }

                        error = false;

                        bundle.putParcelableArrayList("data_list", (ArrayList<Friend>) dataList);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (!error) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, message);

                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }
        };
        request.setHandler(handler);
        sendRequest(request);
    }

    /**
     * Searches friends by keyword with paging. The keyword comes straight from the intent and is
     * null when that extra is absent, because getStringExtra returns null then.
     */
    private void searchFriends(int type, String keyword, int pageIndex, int pageSize, final int noticeIdSuccess, final int noticeIdFailed) {
        final Bundle bundle = new Bundle();

        // Request id 400001 is the same one loadFriendList uses; the two calls differ in request
        // class and in the keyword argument.
        FriendsSearchListRequest request = new FriendsSearchListRequest(400001, type, keyword, pageIndex, pageSize);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(bundle, code, message);

                sendBroadcast(noticeIdFailed, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean error = true;
                int code = 0;

                String result;

                try {
                    result = new String(responseBody, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(result);

                    logServerTime(jsonObject);

                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());

                    code = jsonObject.getIntValue("code");

                    if (code == 0) {
                        List<Friend> dataList = new ArrayList<Friend>();
                        if (hasKey(jsonObject, "result")) {
                            String resultJson = jsonObject.getString("result");
                            dataList = JSON.parseArray(resultJson, Friend.class);
                        }

                        bundle.putParcelableArrayList("data_list", (ArrayList<Friend>) dataList);

                        error = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (!error) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, message);

                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }
        };
        request.setHandler(handler);
        sendRequest(request);
    }

    /**
     * Sends a friend application to one user. On success the bundle carries nothing but the list
     * position, so listeners can tell which row the result belongs to.
     */
    private void applyFriend(long targetUserId, final int noticeIdSuccess, final int noticeIdFailed, final int pos) {
        final Bundle bundle = new Bundle();
        // The position is stored before the request is sent, so both the success and the failure
        // broadcasts carry it. It is -1 when the intent gave none.
        bundle.putInt("intent_position", pos);

        FriendsApplyReq request = new FriendsApplyReq(400005, targetUserId);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(bundle, code, message);

                sendBroadcast(noticeIdFailed, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean error = true;
                int code = 0;

                String result;
                try {
                    result = new String(responseBody, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    logServerTime(jsonObject);

                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());

                    code = jsonObject.getIntValue("code");

                    // Only the code decides the outcome here; any "result" in the body is ignored.
                    if (code == 0) {
                        error = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (!error) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, message);

                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }
        };
        request.setHandler(handler);
        sendRequest(request);
    }

    /**
     * Invites a user to a trip. The flow is the same as applyFriend, but it uses a trip request
     * built with 300004, tripId and fansId.
     */
    private void inviteFriend(long tripId, long fansId, final int noticeIdSuccess, final int noticeIdFailed, final int pos) {
        final Bundle bundle = new Bundle();
        // As in applyFriend, both broadcasts carry the position so listeners can match the result
        // to a row.
        bundle.putInt("intent_position", pos);

        TripInviteReq request = new TripInviteReq(300004, tripId, fansId);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(bundle, code, message);

                sendBroadcast(noticeIdFailed, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean error = true;
                int code = 0;

                String result;
                try {
                    result = new String(responseBody, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    logServerTime(jsonObject);

                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());

                    code = jsonObject.getIntValue("code");

                    // No payload is read; a zero code alone counts as success.
                    if (code == 0) {
                        error = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (!error) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, message);

                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }
        };
        request.setHandler(handler);
        sendRequest(request);
    }

    /**
     * Withdraws an application to targetUserId, mirroring applyFriend: the bundle has the same
     * shape with the position, and only the response code decides the outcome.
     */
    private void cancelFriendApply(long targetUserId, final int noticeIdSuccess, final int noticeIdFailed, final int pos) {
        final Bundle bundle = new Bundle();
        bundle.putInt("intent_position", pos);

        FriendsCancelReq request = new FriendsCancelReq(400006, targetUserId);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(bundle, code, message);

                sendBroadcast(noticeIdFailed, bundle);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean error = true;
                int code = 0;

                String result;
                try {
                    result = new String(responseBody, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    logServerTime(jsonObject);

                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());

                    code = jsonObject.getIntValue("code");

                    // As with apply and invite, any body whose code is non-zero goes to the
                    // failure notice with that code's result message.
                    if (code == 0) {
                        error = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (!error) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, message);

                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }
        };
        request.setHandler(handler);
        sendRequest(request);
    }

    /**
     * Dispatches on an exact action match; an action with no branch here is ignored and no
     * broadcast is sent. Missing extras fall back to defaults: 0 for ids, paging, type and
     * coordinates, and -1 for position. A caller that omits a notice id therefore receives
     * broadcasts under id 0.
     */
    @Override
    public void handleIntent(Intent intent) {
        // A null action matches no branch, because equals is called on the constant and not on the
        // action.
        String action = intent.getAction();

        if (actionFriendList.equals(action)) {

            int type = intent.getIntExtra("intent_type", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            // The list branch reads coordinates from the location_bd_* extras, while the nearby
            // branch below reads intent_lat and intent_lng.
            double latitude = intent.getDoubleExtra("location_bd_lat", 0);
            double lontitude = intent.getDoubleExtra("location_bd_lng", 0);

            loadFriendList(type, pageIndex, pageSize, noticeIdSuccess, noticeIdFailed, latitude, lontitude);

        } else if (actionFriendNearby.equals(action)) {

            double latitude = intent.getDoubleExtra("intent_lat", 0);
            double lontitude = intent.getDoubleExtra("intent_lng", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 0);

            // No notice-id extras are read for this action, because loadNearbyFriends broadcasts
            // with its fixed ids.
            loadNearbyFriends(latitude, lontitude, pageIndex, pageSize);

        } else if (actionFriendApply.equals(action)) {

            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            long targetId = intent.getLongExtra("intent_target_user_id", 0);
            // The -1 default distinguishes a missing position from row 0.
            int pos = intent.getIntExtra("intent_position", -1);

            applyFriend(targetId, noticeIdSuccess, noticeIdFailed, pos);

        } else if (actionFriendCancel.equals(action)) {

            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            long targetId = intent.getLongExtra("intent_target_user_id", 0);
            int pos = intent.getIntExtra("intent_position", -1);

            cancelFriendApply(targetId, noticeIdSuccess, noticeIdFailed, pos);

        } else if (actionFriendsRecommend.equals(action)) {
            int pageSize = intent.getIntExtra("intent_page_size", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            loadRecommendedFriends(pageSize, noticeIdSuccess, noticeIdFailed);
        } else if (actionFriendsRandom.equals(action)) {
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            loadRandomFriend(noticeIdSuccess, noticeIdFailed);
        } else if (actionFriendSearch.equals(action)) {
            int type = intent.getIntExtra("intent_type", 0);
            // When this extra is absent the keyword is null and is passed to the search request
            // unchanged.
            String keyword = intent.getStringExtra("intent_keyword");
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            searchFriends(type, keyword, pageIndex, pageSize, noticeIdSuccess, noticeIdFailed);
        } else if (actionFriendInvite.equals(action)) {
            // The trip id comes from intent_event_id. Without that extra it is 0 and is still
            // sent.
            long tripId = intent.getLongExtra("intent_event_id", 0);
            LogUtils.logInfo("tripId:", tripId + "");
            long fansId = intent.getLongExtra("intent_fans_id", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            int pos = intent.getIntExtra("intent_position", -1);
            // The position is passed through so the invite result can be matched to its row, as
            // with apply and cancel.
            inviteFriend(tripId, fansId, noticeIdSuccess, noticeIdFailed, pos);
        }
    }
}
