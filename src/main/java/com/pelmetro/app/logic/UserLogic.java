/*
 * Turns Intent actions into server requests for account, profile, collection, messaging, address
 * and ranking features, and reports each outcome as a numbered broadcast carrying a Bundle. The
 * constructor registers the action strings with ActionRegistry. handleIntent matches the Intent's
 * action, reads its extras and calls a private loader; the loader builds a request, attaches an
 * AsyncHttpResponseHandler and passes it to sendRequest. Most handlers decode the UTF-8 body with
 * fastjson, treat a "code" of 0 as success, copy parsed entities into the Bundle and choose the
 * success or failure event in a finally block. Login, register and profile update also write user
 * fields into App preferences, and a few static methods return Rx observables instead of
 * broadcasting.
 */
package com.pelmetro.app.logic;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiResponseHandler;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.request.LocationUpdateRequest;
import com.pelmetro.app.api.request.RankingTopRequest;
import com.pelmetro.app.api.request.RunRecordInfoRequest;
import com.pelmetro.app.api.request.UserAddCollectionReq;
import com.pelmetro.app.api.request.UserAddressCreateReq;
import com.pelmetro.app.api.request.UserAddressListReq;
import com.pelmetro.app.api.request.UserCarCreateReq;
import com.pelmetro.app.api.request.UserCheckCodeReq;
import com.pelmetro.app.api.request.UserCollectionReq;
import com.pelmetro.app.api.request.UserFeedbackReq;
import com.pelmetro.app.api.request.UserInfoGetReq;
import com.pelmetro.app.api.request.UserInfoUpdateReq;
import com.pelmetro.app.api.request.UserInviteReq;
import com.pelmetro.app.api.request.UserLetterListReq;
import com.pelmetro.app.api.request.UserLetterSendReq;
import com.pelmetro.app.api.request.UserLoginReq;
import com.pelmetro.app.api.request.UserMineReq;
import com.pelmetro.app.api.request.UserRecommendReq;
import com.pelmetro.app.api.request.UserRegisterReq;
import com.pelmetro.app.api.request.UserRemoveCollectionReq;
import com.pelmetro.app.api.request.UserReportCreateReportReq;
import com.pelmetro.app.api.request.UserSearchListReq;
import com.pelmetro.app.api.request.UserSetPasswordReq;
import com.pelmetro.app.api.request.UserSettingReq;
import com.pelmetro.app.api.request.UserWantGoReq;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.core.App;
import com.pelmetro.app.core.AppStorage;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.Entity_Record;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.MyLevel;
import com.pelmetro.app.entity.PrivateMessage;
import com.pelmetro.app.entity.RankingTop;
import com.pelmetro.app.entity.Ranks;
import com.pelmetro.app.entity.RunRecordInfo;
import com.pelmetro.app.entity.ScoreRule;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.entity.UserAddress;
import com.pelmetro.app.entity.UserCar;
import com.pelmetro.app.entity.UserMine;
import com.pelmetro.app.entity.UserParams;
import com.pelmetro.app.entity.UserSearch;
import com.pelmetro.app.net.ApiClient;
import com.pelmetro.app.net.ObjectResultMapper;
import com.pelmetro.app.net.SchedulerTransformers;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;
import org.simple.eventbus.EventBus;

/**
 * Every loader and public request method creates its own Bundle and captures it in its handler, so
 * two requests in flight at once never write into the same result data.
 */
public class UserLogic extends BaseLogic {

    /**
     * Action names that handleIntent compares with equals and that the constructor registers. The
     * fields are public and not final. Reassigning one after construction would leave
     * ActionRegistry holding the old string while handleIntent compares against the new one, so
     * senders should always build Intents from these fields.
     */
    public static String actionGetCheckCode    = "UserLogic.ACTION_GET_CHECKCODE";
    public static String actionRegister        = "UserLogic.ACTION_REGISTER";
    public static String actionLogin           = "UserLogic.ACTION_LOGIN";
    public static String actionSetPassword     = "UserLogic.ACTION_SET_PASSWORD";
    public static String actionGetUserInfo     = "UserLogic.ACTION_GET_USER_INFO";
    public static String actionUpdateUserInfo  = "UserLogic.ACTION_UPDATE_USER_INFO";
    public static String actionCreateCar       = "UserLogic.ACTION_CREATE_CAR";
    public static String actionFeedback        = "UserLogic.ACTION_FEEDBACK";
    public static String actionUserSetting     = "UserLogic.ACTION_USER_SETTING";

    public static String actionGetUserPrivateMessage = "UserLogic.ACTION_GET_USER_PRIVATE_MESSAGE";
    public static String actionPostPrivateMessage    = "UserLogic.ACTION_USER_POST_PRIVATE_MESSAGE";

    public static String actionAddCollection           = "UserLogic.ACTION_USER_ADD_COLLECTION";
    public static String actionCancelCollection        = "UserLogic.ACTION_USER_CANCEL_COLLECTION";
    public static String actionAddGo                   = "UserLogic.ACTION_ADD_GO";
    public static String actionRemoveGo                = "UserLogic.ACTION_REMOVE_GO";

    public static String actionUserSearch              = "UserLogic.ACTION_USER_SEARCH";
    public static String actionAddReport               = "UserLogic.ACTION_ADD_REPORT";

    public static String actionUserInvite              = "UserLogic.ACTION_USER_INVITE";
    public static String actionUserRecommend           = "UserLogic.ACTION_USER_RECOMMEND";
    public static String actionLocationUpdate          = "UserLogic.ACTION_LOCATION_UPDATE";
    public static String actionCollectionTravelsList   = "UserLogic.ACTION_COLLECTION_TRAVELS_LIST";
    public static String actionCollectionEventList     = "UserLogic.ACTION_COLLECTION_EVENT_LIST";
    public static String actionCollectionDestinationList = "UserLogic.ACTION_COLLECTION_DESTINATION_LIST";

    public static String actionAddressCreate           = "UserLogic.ACITION_USER_ADDRESS_CREATE";
    public static String actionUserAddressList         = "UserLogic.ACTION_USER_ADDRESS_LIST";

    public static String actionGetUserMine             = "UserLogic.ACTION_GET_USER_MINE";
    public static String actionGetRunRecordInfo        = "UserLogic.ACTION_GET_RUNRECORD_INFO";
    public static String actionRankingTopList          = "UserLogic.ACTION_RANKING_TOP_LIST";

    /**
     * Builds the level lookup as an Rx chain. ObjectResultMapper turns the raw API result into a
     * MyLevel, and applySchedulers then sets its threading. Nothing is broadcast, unlike the
     * Intent-driven loaders below. The caller must subscribe and handle errors through the
     * observable itself.
     */
    public static rx.Observable<MyLevel> fetchMyLevel() {
        return ApiClient.getInstance().getApiService().getUserLevel()
                .map(new ObjectResultMapper(MyLevel.class))
                .compose(SchedulerTransformers.<MyLevel>applySchedulers());
    }

    /**
     * Same chain shape as fetchMyLevel, but the reply of recordDuration for the given id is mapped
     * to a plain String rather than an entity class.
     */
    public static rx.Observable<String> fetchStringById(long id) {
        return ApiClient.getInstance().getApiService().recordDuration(id)
                .map(new ObjectResultMapper(String.class))
                .compose(SchedulerTransformers.<String>applySchedulers());
    }

    /**
     * Passes the int id straight to getScoreRule and maps the reply into a single ScoreRule, with
     * the same scheduler composition as the other fetch methods.
     */
    public static rx.Observable<ScoreRule> fetchScoreRule(int id) {
        return ApiClient.getInstance().getApiService().getScoreRule(id)
                .map(new ObjectResultMapper(ScoreRule.class)).compose(SchedulerTransformers.<ScoreRule>applySchedulers());
    }

    /**
     * Maps the reward-list reply into one Entity_Record object, not a list of them, so any list
     * structure must live inside that entity.
     */
    public static rx.Observable<Entity_Record> fetchEntityRecord() {
        return ApiClient.getInstance().getApiService().getRewardList()
                .map(new ObjectResultMapper(Entity_Record.class))
                .compose(SchedulerTransformers.<Entity_Record>applySchedulers());
    }

    /**
     * Bundle keys under which the loaders store parsed results. Receivers read them back with the
     * matching getParcelable or getParcelableArrayList call. loadUserInfo fills keyUser,
     * keyUserCar, keyEventList, keyTravelList and keyFeedList. keyEventList and keyTravelList are
     * also reused by loadEventList and loadTravelsList, so a receiver has to tell those sources
     * apart by the event code.
     */
    public static String keyUser = "UserLogic.KEY_USER";
    public static String keyEvent = "UserLogic.KEY_EVENT";
    public static String keyTravels = "UserLogic.KEY_TRAVELS";
    public static String keyUserCar = "UserLogic.KEY_USER_CAR";
    public static String keyUserMessages = "UserLogic.KEY_USER_MESSAGES";
    public static String keyUserMessage = "UserLogic.KEY_USER_MESSAGE";
    public static String keyTargetUser = "UserLogic.KEY_TARGETUSER";
    public static String keyFeedList = "UserLogic.KEY_FEED_LIST";
    public static String keyEventList = "UserLogic.KEY_EVENT_LIST";
    public static String keyTravelList = "UserLogic.KEY_TRAVEL_LIST";
    public static String keyDestinationList = "UserLogic.KEY_DESTINATION_LIST";

    /**
     * Passes apiService up to the base class, then registers all 28 action names with
     * ActionRegistry in one list. An action left out of this list is not registered here, even if
     * handleIntent still has a branch for it.
     */
    public UserLogic(ApiService apiService) {
        super(apiService);
        List<String> actionList = new ArrayList<String>();
        actionList.add(actionGetCheckCode);
        actionList.add(actionRegister);
        actionList.add(actionLogin);
        actionList.add(actionSetPassword);
        actionList.add(actionFeedback);
        actionList.add(actionUserSetting);
        actionList.add(actionGetUserInfo);
        actionList.add(actionUpdateUserInfo);
        actionList.add(actionCreateCar);
        actionList.add(actionGetUserPrivateMessage);
        actionList.add(actionPostPrivateMessage);
        actionList.add(actionAddCollection);
        actionList.add(actionCancelCollection);
        actionList.add(actionAddGo);
        actionList.add(actionRemoveGo);
        actionList.add(actionUserSearch);
        actionList.add(actionAddReport);
        actionList.add(actionUserInvite);
        actionList.add(actionUserRecommend);
        actionList.add(actionLocationUpdate);
        actionList.add(actionCollectionTravelsList);
        actionList.add(actionCollectionEventList);
        actionList.add(actionCollectionDestinationList);
        actionList.add(actionAddressCreate);
        actionList.add(actionUserAddressList);
        actionList.add(actionGetUserMine);
        actionList.add(actionGetRunRecordInfo);
        actionList.add(actionRankingTopList);
        // Registration comes last, after super has run and the list is complete, so the registry
        // receives a fully built instance and the whole set of actions in one call.
        ActionRegistry.register(this, actionList);
    }

    /**
     * Requests a ranking of rankingType and reports under the caller's codes. A good reply yields
     * two entries: the whole result as a RankingTop under "intent_object", and its "ranks" array
     * as Ranks items under "data_list". Example: code 0 with no "result" key leaves success false
     * and resultCode 0, so failCode is broadcast with the message for code 0.
     */
    private void loadRankingTop(int rankingType, int successCode, int failCode){
        final Bundle resultData = new Bundle();
        RankingTopRequest request = new RankingTopRequest(110024, rankingType);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    // The body is decoded as UTF-8 and parsed before anything else. A null body or
                    // malformed JSON throws here and ends in the catch as DATA_EXCEPTION_ERROR.
                    // The other loaders start the same way.
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    // checkResponse runs before the code is read, so any exception it throws is
                    // handled exactly like a parse error. It is repeated in every inline handler
                    // in this class.
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                            if (hasKey(jsonobj, "result")){
                                String resultText = jsonobj.getString("result");
                                RankingTop obj = JSON.parseObject(resultText, RankingTop.class);
                                resultData.putParcelable("intent_object", obj);
                                List<Ranks> list = new ArrayList<Ranks>();
                                // The result is read a second time, as a JSONObject, only to reach
                                // its "ranks" field. RankingTop and the Ranks list therefore come
                                // from the same reply text.
                                JSONObject resultObj = jsonobj.getJSONObject("result");
                                if (!StringUtils.isBlank(resultObj.getString("ranks"))){
                                    list = JSON.parseArray(resultObj.getString("ranks"), Ranks.class);
                                }
                                // The empty default list is an ArrayList, so the cast holds when
                                // "ranks" is blank. For parsed ranks, any ClassCastException would
                                // be caught below and reported as DATA_EXCEPTION_ERROR.
                                resultData.putParcelableArrayList("data_list", (ArrayList<Ranks>) list);
                                success = true;
                            }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one thrown after code 0 was read, overwrites
                    // resultCode. The failure broadcast then reports a data error rather than
                    // whatever the server sent.
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                }finally{
                    // The finally block broadcasts exactly one of successCode or failCode for each
                    // reply that reaches onSuccess. On failure, setErrorInfo first puts the code
                    // and the message looked up from it into the same Bundle.
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            // Transport failures never reach onSuccess. The Throwable is mapped to an error code,
            // the code to a network message, and failCode is broadcast with both.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * 更新用户设置
     */
    private void updateUserSetting(int reply, int letter, int like, int fans) {
        // Sends the four setting flags and reports the fixed events 20 and 21, not caller-chosen
        // codes. handleIntent passes -1 for any flag missing from the Intent, and that -1 is sent
        // unchanged. On success the Bundle carries no data, so only the event number tells the
        // receiver that the update worked.
        final Bundle resultData = new Bundle();
        UserSettingReq request = new UserSettingReq(110005, reply, letter, like, fans);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        success = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure replaces the code with DATA_EXCEPTION_ERROR, so event 21 can
                    // mean either a server refusal or an unreadable reply. The error info in the
                    // Bundle tells them apart.
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(20, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(21, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(21, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Fetches one page of saved destinations. Unlike loadRankingTop, code 0 without a "result" key
     * still counts as success here. It broadcasts an empty list under keyDestinationList, so
     * receivers must expect zero items. handleIntent fills userId from the "intent_type" extra.
     */
    private void loadDestinations(int userId, int pageIndex, int pageSize, final int successCode, final int failCode){
        final Bundle resultData = new Bundle();
        // loadEventList and loadTravelsList use the same request class and the same first argument
        // 110023. The three loaders differ only in the entity class the reply is parsed into and
        // the Bundle key that receives it.
        UserCollectionReq request = new UserCollectionReq(110023, userId, pageIndex, pageSize);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    // The empty default is created before the code check, so a reply with no
                    // result still puts a non-null list into the Bundle.
                    List<Destination> list = new ArrayList<Destination>();
                    if (resultCode == 0) {
                        if (hasKey(jsonobj, "result")){
                            list = JSON.parseArray(jsonobj.getString("result"), Destination.class);
                        }
                        resultData.putParcelableArrayList(keyDestinationList, (ArrayList<Destination>) list);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Saves an item of the given type and reports the new collection id. position goes into the
     * Bundle before sending, so both the success and the failure broadcast tell the caller which
     * row the reply belongs to. The id stored under "intent_collection_id" is the value that the
     * cancel branch of handleIntent later reads to call removeCollection.
     */
    private void addCollection(int type, long targetId, final int successCode, final int failCode, final int position){
        final Bundle resultData = new Bundle();
        resultData.putInt("intent_position", position);
        UserAddCollectionReq request = new UserAddCollectionReq(110015, type, targetId);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        // Success needs a "result" object. With code 0 and no object, success
                        // stays false and the failure broadcast carries the message for code 0.
                        JSONObject obj = jsonobj.getJSONObject("result");
                        if (obj != null){
                            // getLong yields a Long. If "id" is absent, unboxing it throws and the
                            // reply is reported as DATA_EXCEPTION_ERROR, without a collection id.
                            long id = obj.getLong("id");
                            resultData.putLong("intent_collection_id", id);
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Files a report with free-text content about targetId of the given type. Only the reply code
     * is checked, and a successful Bundle carries no data.
     */
    private void addReport(int type, long targetId, String content, final int successCode, final int failCode){
        final Bundle resultData = new Bundle();
        UserReportCreateReportReq request = new UserReportCreateReportReq(110021, type, targetId, content);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Marks an object as wanted. objectId is a String that handleIntent takes from the
     * "intent_name" extra. removeGo sends the same request class and fields with 110019 instead of
     * 110018 as the first argument, so any change to one should be mirrored in the other.
     */
    private void addGo(int type, String objectId, final int successCode, final int failCode){
        final Bundle resultData = new Bundle();
        UserWantGoReq request = new UserWantGoReq(110018, type, objectId);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Deletes by collection id, not by item id; that id is the one addCollection returned. As in
     * addCollection, position travels in the Bundle for both outcomes.
     */
    private void removeCollection(long collectionId, final int successCode, final int failCode, final int position){
        final Bundle resultData = new Bundle();
        resultData.putInt("intent_position", position);
        UserRemoveCollectionReq request = new UserRemoveCollectionReq(110016, collectionId);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Mirror of addGo. Only the first request argument differs, and success depends on the reply
     * code alone.
     */
    private void removeGo(int type, String objectId, final int successCode, final int failCode){
        final Bundle resultData = new Bundle();
        UserWantGoReq request = new UserWantGoReq(110019, type, objectId);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Loads a page of letters exchanged with targetuId, starting from sinceId in the direction
     * given by since_type, and reports the fixed events 168 and 169. On success it echoes sinceId
     * and since_type back, so the receiver can tell which page the reply answers. The letters and
     * the other user's profile go alongside them.
     */
    private void loadPrivateMessages(long sinceId, int since_type, long targetuId, int pageSize) {
        final Bundle resultData = new Bundle();
        UserLetterListReq request = new UserLetterListReq(110008, sinceId, since_type, targetuId, pageSize);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                // list and targetUser are declared outside the try so the finally block can put
                // them into the Bundle. When "result" is blank they stay an empty list and null,
                // and the reply still counts as success.
                List<PrivateMessage> list = new ArrayList<PrivateMessage>();
                User targetUser = null;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        if (!StringUtils.isBlank(jsonobj.getString("result"))){
                            JSONObject job = jsonobj.getJSONObject("result");
                            list = JSON.parseArray(job.getString("letters"), PrivateMessage.class);
                            targetUser = JSON.parseObject(job.getString("targetUser"), User.class);
                        }
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // The echo and the data are added only on success. A failure Bundle, from
                    // either callback, carries just the error info.
                    if (success) {
                        resultData.putLong("intent_since_id", sinceId);
                        resultData.putInt("intent_since_type", since_type);
                        resultData.putParcelableArrayList(keyUserMessages, (ArrayList<PrivateMessage>)list);
                        resultData.putParcelable(keyTargetUser, targetUser);
                        sendBroadcast(168, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(169, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(169, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Invites the user targetuId to the item targetId of targetType and reports under the caller's
     * codes, with position carried in both outcomes. The request constructor takes targetuId
     * first, then targetId, then targetType, an order different from this method's parameters.
     * Keep that order when editing, or the ids land in the wrong request fields.
     */
    private void inviteUser(long targetId, int targetType, long targetuId, final int successCode, final int failCode, int position) {
        final Bundle resultData = new Bundle();
        resultData.putInt("intent_position", position);
        UserInviteReq request = new UserInviteReq(200011, targetuId, targetId, targetType);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Sends one letter with content to targetuId and reports the fixed events 170 and 171. Success
     * needs a non-blank "result". That result is parsed into the PrivateMessage stored under
     * keyUserMessage, so the receiver gets the sent letter as the server recorded it.
     */
    private void loadPrivateMessage(long targetuId, String content, int since_type) {
        final Bundle resultData = new Bundle();
        UserLetterSendReq request = new UserLetterSendReq(110009, targetuId, content, since_type);
        request.setHandler(new AsyncHttpResponseHandler() {
            // Inside this handler the name content refers to the response bytes and shadows the
            // letter text parameter, so the text cannot be reached under that name here.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        if (!StringUtils.isBlank(jsonobj.getString("result"))){
                            PrivateMessage obj = JSON.parseObject(jsonobj.getString("result"), PrivateMessage.class);
                            resultData.putParcelable(keyUserMessage, obj);
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(170, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(171, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(171, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Registers a car from model id, type, plate and engine numbers and reports the fixed events
     * 28 and 29. Code 0 is enough for success. The result text is parsed into the UserCar stored
     * under keyUserCar.
     */
    private void createCar(long modelId, int carType, String plateNo, String engineNo) {

        final Bundle resultData = new Bundle();
        UserCarCreateReq request = new UserCarCreateReq(110003, modelId, carType, plateNo, engineNo);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        String resultText = jsonobj.getString("result");
                        UserCar obj = JSON.parseObject(resultText, UserCar.class);
                        resultData.putParcelable(keyUserCar, obj);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(28, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(29, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(29, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Takes a request that handleIntent has already built, so only reply handling lives here. With
     * code 0, the result is parsed into a RunRecordInfo under "data_object". loadUserMine puts a
     * UserMine under that same key, so receivers must tell the two apart by event code.
     */
    private void loadRunRecordInfo(RunRecordInfoRequest request, final int successCode, final int failCode) {
        final Bundle resultData = new Bundle();
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    resultCode = jsonobj.getIntValue("code");
                    // This loader reads and logs the code before logging the full body, unlike
                    // most others, but the outcome logic is the same.
                    LogUtils.logInfo("HttpClient", "code="+resultCode);
                    LogUtils.logInfo("HttpClient", "obj="+jsonobj.toJSONString());
                    if (resultCode == 0) {
                        RunRecordInfo obj = JSON.parseObject(jsonobj.getString("result"), RunRecordInfo.class);
                        resultData.putParcelable("data_object", obj);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Sends a prebuilt address-create request. Success rests on the code alone, and the Bundle
     * carries nothing besides error info on failure.
     */
    private void addUserAddress(UserAddressCreateReq request, final int successCode, final int failCode) {
        final Bundle resultData = new Bundle();
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    resultCode = jsonobj.getIntValue("code");
                    LogUtils.logInfo("HttpClient", "code="+resultCode);
                    LogUtils.logInfo("HttpClient", "obj="+jsonobj.toJSONString());
                    if (resultCode == 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Lists the user's addresses under "data_list". As with the collection lists, code 0 without a
     * result still succeeds with an empty list.
     */
    private void loadUserAddresses(UserAddressListReq request, final int successCode, final int failCode){
        final Bundle resultData = new Bundle();
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:"+jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    List<UserAddress> list = new ArrayList<UserAddress>();
                    if(resultCode == 0){
                        if (hasKey(jsonobj, "result")){
                            list = JSON.parseArray(jsonobj.getString("result"), UserAddress.class);
                        }
                        resultData.putParcelableArrayList("data_list", (ArrayList<UserAddress>) list);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Logs in with either credentials or a third-party identity, depending on how handleIntent
     * built the request, and reports the fixed events 14 and 15. A good reply is parsed into a
     * User whose fields are written to App preferences in one setPrefs call. The login key is
     * encrypted by DesUtil and stored as "private_token".
     */
    private void loginUser(UserLoginReq request) {

        final Bundle resultData = new Bundle();
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response code:" + jsonobj.getIntValue("code"));
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                            // success is set before the User is parsed. Once code is 0, the
                            // finally block therefore sends 14 even if parsing, the preference
                            // writes or the session restore below throw.
                            success = true;
                            User user = JSON.parseObject(jsonobj.getString("result"), User.class);
                            // A Properties subclass with an instance initializer collects all
                            // twelve values, so they are handed to setPrefs together. Each value
                            // goes through String.valueOf, so an object field that is null is
                            // stored as the text "null".
                            App.getInstance().setPrefs(new Properties() {
                                {
                                    setProperty("user.uid", String.valueOf(user.getId()));
                                    setProperty("user.username", String.valueOf(user.getUserName()));
                                    setProperty("user.nickname", String.valueOf(user.getNickName()));
                                    setProperty("private_token", DesUtil.encrypt("YOUR_DES_KEY", String.valueOf(user.getLoginKey())));
                                    setProperty("user.avatar", String.valueOf(user.getAvatarImg()));
                                    setProperty("user.gender", String.valueOf(user.getGender()));
                                    setProperty("user.age", String.valueOf(user.getAge()));
                                    setProperty("user.phone", String.valueOf(user.getTelPhone()));
                                    setProperty("user.backgroundImg", String.valueOf(user.getBackgroundImg()));
                                    setProperty("user.personalsign", String.valueOf(user.getPersonalSign()));
                                    setProperty("user.birthday", String.valueOf(user.getBirthday()));
                                    setProperty("user.level", String.valueOf(user.getLevel()));
                                }
                            });
                            // Both a plain post and a sticky post go out on the "getRunRecord"
                            // tag. The event bus keeps the sticky one for subscribers that
                            // register later.
                            EventBus.getDefault().post(true,"getRunRecord");
                            EventBus.getDefault().postSticky(true,"getRunRecord");

                            // restoreSession is called only after the preferences have been
                            // written and the events posted.
                            App.getInstance().restoreSession();
                    }

                } catch (Exception e) {
                    // Unlike most loaders, this catch leaves resultCode unchanged. A body that
                    // fails to parse before the code is read therefore reports the message for
                    // code 0 under event 15, not DATA_EXCEPTION_ERROR.
                    e.printStackTrace();
                } finally {
                    if (success) {
                        sendBroadcast(14, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(15, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(15, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Same shape as loadRunRecordInfo: a prebuilt request, the code logged first, and the result
     * parsed into a UserMine under "data_object".
     */
    private void loadUserMine(UserMineReq request, final int successCode, final int failCode) {
        final Bundle resultData = new Bundle();
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    resultCode = jsonobj.getIntValue("code");
                    LogUtils.logInfo("HttpClient", "code="+resultCode);
                    LogUtils.logInfo("HttpClient", "obj="+jsonobj.toJSONString());
                    if (resultCode == 0) {
                        UserMine obj = JSON.parseObject(jsonobj.getString("result"), UserMine.class);
                        resultData.putParcelable("data_object", obj);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Registers an account and reports the fixed events 12 and 13. On code 0 it stores a smaller
     * set of five preferences than login does (id, user name, nickname, level and the encrypted
     * login key) and then calls restoreSession.
     */
    private void registerUser(UserRegisterReq request) {

        final Bundle resultData = new Bundle();
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response code:" + jsonobj.getIntValue("code"));
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        // As in loginUser, success is set before parsing and the catch keeps
                        // resultCode as it was. A later exception still yields 12, and an early
                        // one yields 13 with the message for code 0.
                        success = true;
                        User user = JSON.parseObject(jsonobj.getString("result"), User.class);
                        App.getInstance().setPrefs(new Properties() {
                            {
                                setProperty("user.uid", String.valueOf(user.getId()));
                                setProperty("user.username", String.valueOf(user.getUserName()));
                                setProperty("user.nickname", String.valueOf(user.getNickName()));
                                setProperty("user.level", String.valueOf(user.getLevel()));
                                setProperty("private_token", DesUtil.encrypt("YOUR_DES_KEY", String.valueOf(user.getLoginKey())));
                            }
                        });
                        App.getInstance().restoreSession();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (success) {
                        sendBroadcast(12, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(13, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(13, resultData);
            }
        });
        sendRequest(request);
    }

    // failures are always reported under event 27, whatever failCode is
    private void updateUserInfo(UserParams user_params, int successCode, int failCode) {
        // Sends the changed profile fields from UserParams. On success it rewrites eleven
        // preferences, one setPref call at a time. Unlike loginUser it does not write
        // "user.birthday", so that preference keeps its earlier value. The success Bundle carries
        // no data.
        final Bundle resultData = new Bundle();
        UserInfoUpdateReq request = new UserInfoUpdateReq(110004, user_params);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response code:" + jsonobj.getIntValue("code"));
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        // success is set before parsing. Code 0 sends successCode even if a later
                        // setPref throws, and because setPref is called field by field, an
                        // exception partway through leaves earlier fields updated and later ones
                        // unchanged.
                        success = true;
                        User user = JSON.parseObject(jsonobj.getString("result"), User.class);
                        App.getInstance().setPref("user.uid", String.valueOf(user.getId()));
                        App.getInstance().setPref("user.username", String.valueOf(user.getUserName()));
                        App.getInstance().setPref("user.nickname", String.valueOf(user.getNickName()));
                        App.getInstance().setPref("private_token", DesUtil.encrypt("YOUR_DES_KEY", String.valueOf(user.getLoginKey())));
                        App.getInstance().setPref("user.avatar", String.valueOf(user.getAvatarImg()));
                        App.getInstance().setPref("user.gender", String.valueOf(user.getGender()));
                        App.getInstance().setPref("user.age", String.valueOf(user.getAge()));
                        App.getInstance().setPref("user.phone", String.valueOf(user.getTelPhone()));
                        App.getInstance().setPref("user.backgroundImg", String.valueOf(user.getBackgroundImg()));
                        App.getInstance().setPref("user.personalsign", String.valueOf(user.getPersonalSign()));
                        App.getInstance().setPref("user.level", String.valueOf(user.getLevel()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(27, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(27, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Asks for a verification code for phone and reports a wait in seconds under "intent_seconds".
     * Example: code 0 with result "45" stores 45 and broadcasts successCode. Code 0 with a blank
     * result stores the default of 60.
     */
    private void sendCheckCode(String phone, int type, final int successCode, final int failCode) {
        final Bundle resultData = new Bundle();
        UserCheckCodeReq request = new UserCheckCodeReq(100001, phone, type);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                // 60 is the fallback used whenever the reply carries no number in the field being
                // read.
                int seconds = 60;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        String secondsText = jsonobj.getString("result");
                        if (!StringUtils.isBlank(secondsText)) {
                            seconds = Integer.parseInt(secondsText);
                        }
                        resultData.putInt("intent_seconds", seconds);
                        success = true;
                    } else if (resultCode == ApiErrors.SERVER_REQUEST_ERROR) {
                        String secondsText = jsonobj.getString("msg");
                        if (!StringUtils.isBlank(secondsText)) {
                            seconds = Integer.parseInt(secondsText);
                        }
                        resultData.putInt("intent_seconds", seconds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // resultCode is replaced only while it is still 0. A SERVER_REQUEST_ERROR
                    // whose "msg" is not a number keeps its own code, and that failure Bundle has
                    // no "intent_seconds". A code-0 reply with a non-numeric result becomes
                    // DATA_EXCEPTION_ERROR.
                    if (resultCode == 0) {
                        resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                    }
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                int error_type = ApiErrors.toErrorCode(e);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                // only type 1 sends a failure event
                if (type == 2) {

                } else if (type == 1) {
                    // The failure event here is the fixed 11, not the failCode passed in. For
                    // other types the error info is written into the Bundle but never sent.
                    sendBroadcast(11, resultData);
                }
            }
        });
        sendRequest(request);
    }

    /**
     * Searches users by keyword with paging and puts the UserSearch items under "data_list".
     * Unlike the collection lists, code 0 without a "result" key counts as failure here. failCode
     * then carries the message for code 0.
     */
    private void searchUsers(String keyword, int index, int pageSize, final int successCode, final int failCode) {
        final Bundle resultData = new Bundle();
        UserSearchListReq request = new UserSearchListReq(110020, keyword, index, pageSize);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    List<UserSearch> list = new ArrayList<UserSearch>();
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        if (hasKey(jsonobj, "result")){
                            if (hasKey(jsonobj, "result")){
                                list = JSON.parseArray(jsonobj.getString("result"), UserSearch.class);
                            }
                            resultData.putParcelableArrayList("data_list", (ArrayList<UserSearch>) list);
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }
        });
        sendRequest(request);
    }

    /**
     * Sends phone, new password and check code, and reports the fixed events 16 and 17. Only the
     * reply code matters, and success carries no data.
     */
    private void setPassword(String phone, String password, String checkcode) {
        final Bundle resultData = new Bundle();
        UserSetPasswordReq request = new UserSetPasswordReq(100004, phone, password, checkcode);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        success = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(16, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(17, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(17, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Sends feedback text with contact, location and operator, and reports the fixed events 18 and
     * 19. localOnly is set on the request before the optional log file is attached and before it
     * is sent.
     */
    private void sendFeedback(String content, String contact, String location, String operator) {
        final Bundle resultData = new Bundle();
        UserFeedbackReq request = new UserFeedbackReq(110006, content, contact, location, operator);
        request.localOnly = true;
        //上传错误日志
        String errorlog = AppStorage.logDir+"error.log";
        File file=new File(errorlog);
        // The log is attached under the form field "file" only when it exists on disk, so feedback
        // still goes out without it.
        if(file!=null&&file.exists()){
            request.addFileParam("file", errorlog);
        }
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(18, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(19, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(19, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Loads a user's profile and reports the fixed events 22 and 23. The result is parsed twice:
     * once as a User stored under keyUser, and once as a JSONObject. Its optional "trip",
     * "travel", "feed" and "car" fields become Event, Travels and Feed lists and a UserCar.
     */
    private void loadUserInfo(long id) {

        final Bundle resultData = new Bundle();
        UserInfoGetReq request = new UserInfoGetReq(110001, id);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(content, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    if (resultCode == 0) {
                            User user = JSON.parseObject(jsonobj.getString("result"), User.class);
                            JSONObject resultObj = jsonobj.getJSONObject("result");
                            // If result is null, the optional extras are skipped but keyUser is
                            // still written and the reply counts as success.
                            if (resultObj != null) {
                                // Each optional field is added only when present and not blank.
                                // Receivers of 22 must therefore treat keyEventList,
                                // keyTravelList, keyFeedList and keyUserCar as possibly absent;
                                // keyUser is set on every success.
                                if (resultObj.containsKey("trip")) {
                                    if (!StringUtils.isBlank(resultObj.getString("trip"))) {
                                        List<Event> list = JSON.parseArray(resultObj.getString("trip"), Event.class);
                                        resultData.putParcelableArrayList(keyEventList, (ArrayList<Event>) list);
                                    }
                                }
                                if (resultObj.containsKey("travel")) {
                                    if (!StringUtils.isBlank(resultObj.getString("travel"))) {
                                        List<Travels> list = JSON.parseArray(resultObj.getString("travel"), Travels.class);
                                        resultData.putParcelableArrayList(keyTravelList, (ArrayList<Travels>) list);
                                    }
                                }
                                if (resultObj.containsKey("feed")) {
                                    if (!StringUtils.isBlank(resultObj.getString("feed"))) {
                                        List<Feed> list = JSON.parseArray(resultObj.getString("feed"), Feed.class);
                                        resultData.putParcelableArrayList(keyFeedList, (ArrayList<Feed>) list);
                                    }
                                }
                                if (resultObj.containsKey("car")) {
                                    if (!StringUtils.isBlank(resultObj.getString("car"))) {
                                        UserCar car = JSON.parseObject(resultObj.getString("car"), UserCar.class);
                                        resultData.putParcelable(keyUserCar, car);
                                    }
                                }
                            }
                            resultData.putParcelable(keyUser, user);
                            success = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(22, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(23, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {

                int error_type = ApiErrors.toErrorCode(error);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(23, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Fetches a page of saved events as Event items under keyEventList, using the same request as
     * loadDestinations. A missing result still counts as success with an empty list.
     */
    private void loadEventList(int userId, int pageIndex, int pageSize, final int successCode, final int failCode){
        final Bundle resultData = new Bundle();
        UserCollectionReq request = new UserCollectionReq(110023, userId, pageIndex, pageSize);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    List<Event> list = new ArrayList<Event>();
                    if (resultCode == 0) {
                        if (hasKey(jsonobj, "result")){
                            list = JSON.parseArray(jsonobj.getString("result"), Event.class);
                        }
                        resultData.putParcelableArrayList(keyEventList, (ArrayList<Event>) list);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * Fetches a page of saved travels as Travels items under keyTravelList, with the same request
     * and the same empty-list rule as loadEventList.
     */
    private void loadTravelsList(int userId, int pageIndex, int pageSize, final int successCode, final int failCode){
        final Bundle resultData = new Bundle();
        UserCollectionReq request = new UserCollectionReq(110023, userId, pageIndex, pageSize);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                boolean success = false;
                String msg = "";
                int resultCode = 0;
                try {
                    JSONObject jsonobj = JSONObject.parseObject(new String(bytes, "utf-8"));
                    checkResponse(jsonobj);
                    LogUtils.logInfo("HttpClient", "response:" + jsonobj.toJSONString());
                    resultCode = jsonobj.getIntValue("code");
                    List<Travels> list = new ArrayList<Travels>();
                    if (resultCode == 0) {
                        if (hasKey(jsonobj, "result")){
                            list = JSON.parseArray(jsonobj.getString("result"), Travels.class);
                        }
                        resultData.putParcelableArrayList(keyTravelList, (ArrayList<Travels>) list);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(successCode, resultData);
                    } else {
                        msg = ApiErrors.getResultMessage(resultCode);
                        setErrorInfo(resultData, resultCode, msg);
                        sendBroadcast(failCode, resultData);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                int error_type = ApiErrors.toErrorCode(throwable);
                String error_msg = ApiErrors.getNetworkErrorMessage(error_type);
                setErrorInfo(resultData, error_type, error_msg);
                sendBroadcast(failCode, resultData);
            }
        });
        sendRequest(request);
    }

    /**
     * 更新位置信息
     */
    public void updateLocation() {
        // The request takes only its first constructor argument. The reply is handled by
        // ApiResponseHandler with this request and Bundle, not by an inline handler.
        final Bundle resultData = new Bundle();
        LocationUpdateRequest request = new LocationUpdateRequest(500004);
        // No screen waits for this answer, so it goes out under 0, which none registers; 24/25
        // are the recommended users' page (loadRecommendUsers, TalentListActivity).
        request.setSuccessCode(0);
        request.setFailCode(0);
        request.setHandler(new ApiResponseHandler(request, resultData));
        sendRequest(request);
    }

    /**
     * Public, so it can be called directly as well as through actionUserRecommend. The codes 24
     * and 25 are set on the request itself, and ApiResponseHandler processes the reply with that
     * request and this Bundle.
     */
    public void loadRecommendUsers(int pageIndex, int pageSize){
        final Bundle resultData = new Bundle();
        UserRecommendReq request = new UserRecommendReq(110022, pageIndex, pageSize);
        request.setSuccessCode(24);
        request.setFailCode(25);
        request.setHandler(new ApiResponseHandler(request, resultData));
        sendRequest(request);
    }

    /**
     * Dispatches on the Intent action through a chain of equals checks. An action that matches no
     * branch, including a null action, is ignored. Caller-chosen event codes come from
     * "intent_notice_id_success" and "intent_notice_id_failed" and default to 0 when absent.
     * Extras are read under their exact key spellings, such as "intent_adderss", "intent_isdefult"
     * and "intent_thrid_platform", so senders must use the same ones.
     */
    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (actionGetCheckCode.equals(action)) {
            String phone = intent.getStringExtra("intent_phone");
            int type = intent.getIntExtra("intent_type", 0);
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            sendCheckCode(phone, type, successCode, failedCode);
        } else if (actionRegister.equals(action)) {
            String phone = intent.getStringExtra("intent_phone");
            String checkcode = intent.getStringExtra("intent_check_code");
            String password = intent.getStringExtra("intent_password");
            String userName = intent.getStringExtra("intent_user_name");
            // isphone defaults to true when the Intent omits it, and is passed to the request
            // through setUsePhone.
            boolean isphone = intent.getBooleanExtra("intent_isphone", true);
            UserRegisterReq request = new UserRegisterReq(100002);
            request.setPhone(phone);
            request.setPassword(password);
            request.setCheckCode(checkcode);
            request.setUserName(userName);
            request.setUsePhone(isphone);
            registerUser(request);
        } else if (actionLogin.equals(action)) {
            UserLoginReq request;
            String phone = intent.getStringExtra("intent_phone");
            String password = intent.getStringExtra("intent_password");
            String openId = intent.getStringExtra("intent_open_id");
            String nickName = intent.getStringExtra("intent_user_nickname");
            String avatar = intent.getStringExtra("intent_user_avatar");
            String platform = intent.getStringExtra("intent_thrid_platform");
            // A non-blank open id selects the third-party form of the login request, with
            // nickname, avatar and platform. Otherwise phone and password are used, and the
            // third-party extras are ignored.
            if (!StringUtils.isBlank(openId)) {
                request = new UserLoginReq(100003, openId, nickName, avatar, platform);
            } else {
                request = new UserLoginReq(100003, phone, password);
            }
            loginUser(request);
        } else if (actionSetPassword.equals(action)) {
            String phone = intent.getStringExtra("intent_phone");
            String password = intent.getStringExtra("intent_password");
            String checkcode = intent.getStringExtra("intent_check_code");
            setPassword(phone, password, checkcode);
        } else if (actionFeedback.equals(action)) {
            String content = intent.getStringExtra("intent_content");
            String contact = intent.getStringExtra("intent_contact");
            String location = intent.getStringExtra("intent_location");
            String operator = intent.getStringExtra("intent_operator");
            sendFeedback(content, contact, location, operator);
        } else if (actionUserSetting.equals(action)) {
            // -1 marks a setting missing from the Intent and is forwarded unchanged to
            // updateUserSetting.
            int reply = intent.getIntExtra("intent_reply", -1);
            int letter = intent.getIntExtra("intent_letter", -1);
            int like = intent.getIntExtra("intent_like", -1);
            int fans = intent.getIntExtra("intent_fans", -1);
            updateUserSetting(reply, letter, like, fans);
        } else if (actionGetUserInfo.equals(action)) {
            // A missing target user id becomes 0 and is still sent.
            long id = intent.getLongExtra("intent_target_user_id", 0);
            loadUserInfo(id);
        } else if (actionUpdateUserInfo.equals(action)) {
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            // getParcelableExtra returns null when the extra is absent, and that null goes
            // straight into the update request.
            UserParams params = intent.getParcelableExtra("intent_user_params");
            updateUserInfo(params, successCode, failedCode);
        } else if (actionCreateCar.equals(action)) {
            long modelId = intent.getLongExtra("intent_car_model_id", 0);
            // The car type extra is held in a local named color but is passed as the carType
            // argument.
            int color = intent.getIntExtra("intent_car_type", 0);
            String plateNo = intent.getStringExtra("intent_car_no");
            String engineNo = intent.getStringExtra("intent_car_engin_no");

            createCar(modelId, color, plateNo, engineNo);
        } else if (actionGetUserPrivateMessage.equals(action)) {
            long since_id = intent.getLongExtra("intent_since_id", 0);
            int since_type = intent.getIntExtra("intent_since_type", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            // When absent, the target user id defaults to 10 here and the page size to 10, while
            // since id and since type default to 0.
            long targetuId = intent.getLongExtra("intent_target_user_id", 10);
            loadPrivateMessages(since_id, since_type, targetuId, pageSize);
        }else if(actionPostPrivateMessage.equals(action)){
            long targetuId = intent.getLongExtra("intent_target_user_id", 10);
            // The letter's type is read from "intent_type", not from "intent_since_type" as in the
            // list branch above.
            int since_type = intent.getIntExtra("intent_type", 0);
            String content = intent.getStringExtra("intent_content");
            loadPrivateMessage(targetuId, content, since_type);
        } else if (actionAddCollection.equals(action)){
            // position defaults to -1 and is echoed back in the broadcast unchanged.
            int position = intent.getIntExtra("intent_position", -1);
            int type = intent.getIntExtra("intent_type", 0);
            long id = intent.getLongExtra("intent_item_id", 0);
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            addCollection(type, id, successCode, failedCode, position);
        }else if (actionCancelCollection.equals(action)){
            int position = intent.getIntExtra("intent_position", -1);
            // The id read here is the collection id that addCollection broadcast, not the item id
            // used when adding.
            long id = intent.getLongExtra("intent_collection_id", 0);
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            removeCollection(id, successCode, failedCode, position);
        }else if (actionAddGo.equals(action)){
            int type = intent.getIntExtra("intent_type", 0);
            // The want-to-go object id is a String read from "intent_name"; add and remove read it
            // the same way.
            String id = intent.getStringExtra("intent_name");
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            addGo(type, id, successCode, failedCode);
        }else if (actionRemoveGo.equals(action)){
            int type = intent.getIntExtra("intent_type", 0);
            String id = intent.getStringExtra("intent_name");
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            removeGo(type, id, successCode, failedCode);
        }else if (actionUserSearch.equals(action)){
            String keyword = intent.getStringExtra("intent_keyword");
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            int index = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            searchUsers(keyword, index, pageSize, successCode, failedCode);
        }else if (actionAddReport.equals(action)){
            int type = intent.getIntExtra("intent_type", 0);
            long targetId = intent.getLongExtra("intent_item_id", 0);
            String content = intent.getStringExtra("intent_content");
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            addReport(type, targetId, content, successCode, failedCode);
        }else if (actionUserInvite.equals(action)){
            // targetuId comes from "intent_fans_id" and targetId from "intent_id"; both default to
            // 0.
            long targetId = intent.getLongExtra("intent_id", 0);
            int targetType = intent.getIntExtra("intent_type", 0);
            long targetuId = intent.getLongExtra("intent_fans_id", 0);
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            int position = intent.getIntExtra("intent_position", -1);
            inviteUser(targetId, targetType, targetuId, successCode, failedCode, position);
        }else if (actionUserRecommend.equals(action)){
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            // Routed through the public method, so the recommendation codes are fixed and no
            // caller codes are read.
            loadRecommendUsers(pageIndex, pageSize);
        }else if(actionLocationUpdate.equals(action)){
            updateLocation();
        }else if(actionCollectionTravelsList.equals(action)){
            // The user id for the three collection lists is read from "intent_type", with page
            // index 0 and page size 10 as defaults.
            int userId = intent.getIntExtra("intent_type", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            loadTravelsList(userId, pageIndex, pageSize, successCode, failedCode);
        }else if(actionCollectionEventList.equals(action)){
            int userId = intent.getIntExtra("intent_type", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            loadEventList(userId, pageIndex, pageSize, successCode, failedCode);
        }else if(actionCollectionDestinationList.equals(action)){
            int userId = intent.getIntExtra("intent_type", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            loadDestinations(userId, pageIndex, pageSize, successCode, failedCode);
        }else if(actionAddressCreate.equals(action)){
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            String address = intent.getStringExtra("intent_adderss");
            String userName = intent.getStringExtra("intent_user_name");
            String phone = intent.getStringExtra("intent_phone");
            int isDefault = intent.getIntExtra("intent_isdefult", -1);
            String checkcode = intent.getStringExtra("intent_check_code");
            // The request is built here with its first argument and passed in whole, as in the
            // address-list, user-mine and run-record branches below.
            addUserAddress(new UserAddressCreateReq(1200012, address, userName, phone, isDefault, checkcode), successCode, failedCode);
        }else if(actionUserAddressList.equals(action)){
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            loadUserAddresses(new UserAddressListReq(1200013), successCode, failedCode);
        }else if(actionGetUserMine.equals(action)){
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            loadUserMine(new UserMineReq(1200015), successCode, failedCode);
        } else if (actionGetRunRecordInfo.equals(action)) {
            int successCode = intent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = intent.getIntExtra("intent_notice_id_failed", 0);
            loadRunRecordInfo(new RunRecordInfoRequest(1200016), successCode, failedCode);
        }else if(actionRankingTopList.equals(action)){
            // The ranking type defaults to 0 when absent, as do both event codes.
            loadRankingTop(intent.getIntExtra("intent_ranking_top_type", 0), intent.getIntExtra("intent_notice_id_success", 0), intent.getIntExtra("intent_notice_id_failed", 0));
        }
    }
}
