/*
 * Turns action intents about trip events into asynchronous API calls, then reports each outcome as
 * a numbered broadcast that carries a Bundle. The constructor registers the action strings with
 * ActionRegistry, and handleIntent matches an intent's action against the same strings. It reads
 * the intent's extras and calls one private loader. Most loaders build a request and attach an
 * AsyncHttpResponseHandler that decodes the JSON reply, fills the Bundle and sends either a
 * success notice or an error notice with error info. loadEventList instead gives the work to
 * ApiResponseHandler, and the static publishEvent is called directly rather than through
 * handleIntent.
 */
package com.pelmetro.app.logic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiResponseHandler;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.request.TripApplyByIdReq;
import com.pelmetro.app.api.request.TripApplyListReq;
import com.pelmetro.app.api.request.TripApplyReq;
import com.pelmetro.app.api.request.TripCommentCreateReq;
import com.pelmetro.app.api.request.TripCommentListReq;
import com.pelmetro.app.api.request.TripCreateReq;
import com.pelmetro.app.api.request.TripGetReq;
import com.pelmetro.app.api.request.TripListReq;
import com.pelmetro.app.api.request.UserTripApplyListReq;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.EventApply;
import com.pelmetro.app.entity.EventComment;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Every request in this class goes out through sendRequest only after its handler is attached. A
 * reply is therefore always decoded by the handler built in the same method call.
 */
public class EventLogic extends BaseLogic {

    /**
     * Intent actions that this logic answers. The constructor registers each of them, and
     * handleIntent compares the incoming action with them by string equality.
     */
    public static String actionPublishEvent = "EventLogic.ACTION_PUBLISH_EVENT";
    public static String actionEventDetail = "EventLogic.ACTION_EVENT_DETAIL";
    public static String actionEventCommentList = "EventLogic.ACTION_EVENT_COMMENT_LIST";
    public static String actionEventCommentCreate = "EventLogic.ACTION_EVENT_COMMENT_CREATE";
    public static String actionEventApply = "EventLogic.ACTION_EVENT_APPLY";
    public static String actionEventUnapply = "EventLogic.ACTION_EVENT_UNAPPLY";
    public static String actionUserEventList = "EventLogic.ACTION_USER_EVENT_LIST";
    public static String actionUserEventApplyList = "EventLogic.ACTION_USER_EVENT_APPLY_LIST";
    public static String actionEventApplyList = "EventLogic.ACTION_EVENT_APPLY_LIST";
    public static String actionEventList = "EventLogic.ACTION_EVENT_LIST";
    public static String actionEventApplyAgreed = "EventLogic.ACTION_EVENT_APPLY_AGREED";
    public static String actionEventApplyRefuse = "EventLogic.ACTION_EVENT_APPLY_REFUSE";

    /**
     * Bundle keys under which the success handlers store parsed results for receivers of the
     * broadcasts.
     */
    public static String keyEvent = "key_event";
    public static String keyApply = "key_apply";
    public static String keyPhotos = "key_photos";
    public static String keyEventComments = "key_event_comments";
    public static String keyEventComment = "key_event_comment";
    /**
     * Filled by loadUserEventList, so it is used both for the default notices 150/151 and for any
     * caller-chosen notice pair.
     */
    public static String keyUserEventList = "key_user_event_list";
    public static String keyUserEventApplyList = "key_user_event_apply_list";
    public static String keyEventApplyList = "key_event_apply_list";
    public static String keyEventList = "key_event_list";
    /**
     * loadEventDetail stores a single Travels parcelable under this key, and only when the result
     * object contains "travels".
     */
    public static String keyTravelsList = "key_travels_list";

    /**
     * Only the actions added to this list are registered, so a new action constant must be added
     * here as well as to handleIntent.
     */
    public EventLogic(ApiService service) {
        super(service);
        List<String> actions = new ArrayList<String>();
        actions.add(actionPublishEvent);
        actions.add(actionEventDetail);
        actions.add(actionEventCommentList);
        actions.add(actionEventCommentCreate);
        actions.add(actionEventApply);
        actions.add(actionEventUnapply);
        actions.add(actionUserEventList);
        actions.add(actionEventList);
        actions.add(actionUserEventApplyList);
        actions.add(actionEventApplyList);
        actions.add(actionEventApplyAgreed);
        actions.add(actionEventApplyRefuse);
        // Registration passes this instance together with the action list, which ties these twelve
        // action strings to this object's handleIntent.
        ActionRegistry.register(this, actions);
    }

    /**
     * 发布自驾游活动
     *
     * @param request 发布请求
     */
    public static void publishEvent(TripCreateReq request) {
        // A single Bundle is captured by the handler, so onSuccess or onFailure fills whichever
        // one runs and broadcasts that same Bundle.
        final Bundle bundle = new Bundle();
        request.localOnly = true;
        // The handler owns the whole reply path: it decodes, parses and checks the body, then ends
        // in exactly one broadcast, 158 on success or 159 otherwise.
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Event mEvent = new Event();
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    // If responseBody is null, this constructor throws, and the catch below then
                    // reports the reply as DATA_EXCEPTION_ERROR instead of crashing.
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    // checkResponse runs before "code" is read. If it throws, the catch below
                    // turns the response into a failure notice with errorId DATA_EXCEPTION_ERROR.
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:" + js.toJSONString());

                    // fastjson's getIntValue returns 0 when "code" is absent, so a reply that
                    // passes checkResponse but has no code field is treated as success.
                    errorId = js.getIntValue("code");
                    if (errorId == 0) { //成功
                        // Unlike the other handlers, success here needs only code 0. A reply
                        // without a "result" key still broadcasts 158, but with no "data_object"
                        // entry in the Bundle.
                        if (hasKey(js, "result")) { //解析result
                            mEvent = JSON.parseObject(js.getString("result"), Event.class);
                            bundle.putParcelable("data_object", mEvent);
                        }
                        success = true;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // success is set only on the code 0 path. An exception from decoding, parsing
                    // or checkResponse also ends here and is reported as failure notice 159. The
                    // catch sets errorId to DATA_EXCEPTION_ERROR, so getResultMessage supplies
                    // that code's message.
                    if (success)
                        sendBroadcast(158, bundle);
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(159, bundle);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Transport-level failures are mapped from the Throwable and use the network
                // message table. Server-reported codes in onSuccess use getResultMessage instead.
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(159, bundle);
            }

        });
        // The handler has to be set before this call, because the reply is delivered only to the
        // handler already attached to the request.
        sendRequest(request);
    }

    /**
     * 获取自驾游活动详情 task id: 300003
     *
     * @param eventId 活动id
     */
    private void loadEventDetail(long eventId) {
        // Detail results go out as notice 152 on success and 153 on failure. Both paths broadcast
        // this one Bundle.
        final Bundle bundle = new Bundle();

        // The first constructor argument is the numeric task id, and the second is the event to
        // fetch.
        TripGetReq request = new TripGetReq(300003, eventId);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:" + js.toJSONString());
                    errorId = js.getIntValue("code");
                    if (errorId == 0) { //成功
                        // A code 0 reply whose result is blank leaves success false and errorId 0.
                        // That reply is broadcast as 153, with the message that getResultMessage
                        // gives for 0.
                        if (!StringUtils.isBlank(js.getString("result"))) {
                            Event mEvent = JSON.parseObject(js.getString("result"), Event.class);
                            bundle.putParcelable(keyEvent, mEvent);

                            List<String> photoList = new ArrayList<String>();

                            // The result is read a second time as a JSON object to reach the
                            // nested fields. If "result" is not an object this throws, and the
                            // reply becomes DATA_EXCEPTION_ERROR.
                            JSONObject jsEvent = js.getJSONObject("result");

                            // Photos are parsed as a JSON array of strings. For example,
                            // "photos":["a.jpg","b.jpg"] gives a two-element list, while a missing
                            // or blank value keeps the empty list.
                            if (!StringUtils.isBlank(jsEvent.getString("photos"))) {
                                photoList = JSON.parseArray(jsEvent.getString("photos"),
                                        String.class);
                            }
                            // The travels entry is optional. Without it the Bundle simply lacks
                            // keyTravelsList, and the request still succeeds.
                            if (hasKey(jsEvent, "travels")) {
                                Travels mTravels = JSON.parseObject((jsEvent
                                        .getString("travels")), Travels.class);
                                bundle.putParcelable(keyTravelsList, mTravels);

                            }
                            // The photo list is always stored once the event parses, so receivers
                            // get an empty list rather than a missing key when there are no
                            // photos.
                            bundle.putStringArrayList(keyPhotos,
                                    (ArrayList<String>) photoList);
                            success = true;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success)
                        sendBroadcast(152, bundle);
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(153, bundle);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(153, bundle);
            }

        });
        sendRequest(request);
    }

    /**
     * 获取某个自驾游活动的评论列表 task id: 300005
     *
     * @param eventId   活动id
     * @param pageIndex 当前页数
     * @param pageSize  每页的数量
     **/
    private void loadEventComments(long eventId, final int pageIndex,
                                   final int pageSize) {
        final Bundle bundle = new Bundle();

        // Builds the paged comment request from the event id, pageIndex and pageSize passed in by
        // handleIntent.
        TripCommentListReq request = new TripCommentListReq(300005, eventId, pageIndex, pageSize);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:"+js.toJSONString());
                    errorId = js.getIntValue("code");
                    if (errorId == 0) { //成功
                        // A code 0 reply with a blank result broadcasts failure 155 with errorId
                        // 0, not an empty success list.
                        if (!StringUtils.isBlank(js.getString("result"))) {
                            List<EventComment> list = JSON.parseArray(
                                    js.getString("result"), EventComment.class);
                            // The parsed list is put as a parcelable ArrayList under
                            // keyEventComments for the 154 receiver.
                            bundle.putParcelableArrayList(keyEventComments,
                                    (ArrayList<? extends Parcelable>) list);
                            success = true;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // Page index and size are echoed only on success, so a receiver of 154 can
                    // tell which page the comment list belongs to. For example, page 2 of size 10
                    // comes back as 2 and 10.
                    if (success) {
                        bundle.putInt("intent_page_index", pageIndex);
                        bundle.putInt("intent_page_size", pageSize);
                        sendBroadcast(154, bundle);
                    }
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(155, bundle);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(155, bundle);
            }

        });
        sendRequest(request);
    }

    /**
     * 活动管理者同意报名 task id: 30011
     *
     * @param eventId 活动id
     * @param applyId 报名信息的id
     */
    private void agreeApply(final long eventId, final long applyId) {
        final Bundle bundle = new Bundle();

        // Only applyId is sent to the server. eventId is kept solely so that the success broadcast
        // can report it.
        TripApplyByIdReq request = new TripApplyByIdReq(30011, applyId);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:"+js.toJSONString());
                    errorId = js.getIntValue("code");
                    // Success depends on the code alone, because this call stores nothing from the
                    // reply's result.
                    if (errorId == 0) { //成功
                        success = true;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // Notice 228 carries both the event id and the apply id, so a receiver can
                    // find which application in which event was agreed.
                    if (success) {
                        bundle.putLong("intent_event_id", eventId);
                        bundle.putLong("intent_apply_id", applyId);
                        sendBroadcast(228, bundle);
                    }
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(229, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(229, bundle);
            }
        });
        sendRequest(request);
    }

    /**
     * 创建某个自驾游活动的评论 task id: 300006
     *
     * @param eventId       活动id
     * @param reply_to      回复用户的id
     * @param reply_comment 回复评论的id
     * @param content       评论内容
     */
    private void createComment(long eventId, long reply_to,
                                     long reply_comment, String content) {
        final Bundle bundle = new Bundle();
        // The request carries the event, the user being replied to, the parent comment and the
        // text. handleIntent passes 0 for either reply id when the intent lacks it.
        TripCommentCreateReq request = new TripCommentCreateReq(300006, eventId, reply_to, reply_comment, content);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:"+js.toJSONString());
                    errorId = js.getIntValue("code");
                    if (errorId == 0) { //成功
                        // Success needs a non-blank result, which is parsed as the created
                        // comment. A code 0 reply without a result is broadcast as failure 157.
                        if (!StringUtils.isBlank(js.getString("result"))) {
                            EventComment eventComment = JSON.parseObject(js.getString("result"),EventComment.class);
                            // The new comment is stored under "data_object", not keyEventComment,
                            // so receivers of 156 must read that key.
                            bundle.putParcelable("data_object", eventComment);
                            success = true;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success)
                        sendBroadcast(156, bundle);
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(157, bundle);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(157, bundle);
            }

        });
        sendRequest(request);
    }

    /**
     * 报名参加活动 task id:300007
     * @param eventId      活动id
     * @param desc         申请描述
     **/
    private void applyEvent(long eventId, String desc) {
        final Bundle bundle = new Bundle();
        // The request sends the event id and the applicant's description, which comes from the
        // "intent_content" extra.
        TripApplyReq request = new TripApplyReq(300007, eventId, desc);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:"+js.toJSONString());
                    errorId = js.getIntValue("code");
                    if (errorId == 0) { //成功
                        if (!StringUtils.isBlank(js.getString("result"))) {
                            // The created application is parsed from the result and stored under
                            // keyApply for the 164 receiver. A blank result leads to failure 165.
                            EventApply mEventApply =JSONObject.parseObject(js.getString("result"),EventApply.class);
                            bundle.putParcelable(keyApply, mEventApply);
                            success = true;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success)
                        sendBroadcast(164, bundle);
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(165, bundle);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(165, bundle);
            }

        });
        sendRequest(request);
    }

    /**
     * 取消报名参加活动 task id:30008
     *
     * @param appId 报名信息的id
     **/
    private void unapplyEvent(long appId) {
        final Bundle bundle = new Bundle();

        // Cancellation is addressed by the application id alone, with no event id in the request.
        TripApplyByIdReq request = new TripApplyByIdReq(30008, appId);
        request.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:"+js.toJSONString());
                    errorId = js.getIntValue("code");
                    // As with the other id-only actions, code 0 alone counts as success, and any
                    // result body is ignored.
                    if (errorId == 0) { //成功
                            success = true;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // On success, notice 166 is sent with an empty Bundle, so receivers must
                    // already know which application they cancelled.
                    if (success)
                        sendBroadcast(166, bundle);
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(167, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(167, bundle);
            }
        });
        sendRequest(request);
    }

    /**
     * 活动管理者拒绝报名 task id: 30012
     *
     * @param eventId 活动id
     * @param applyId 报名信息的id
     */
    private void refuseApply(final long eventId, final long applyId) {
        final Bundle bundle = new Bundle();

        // Same request shape as agreeApply, with only the task id differing. applyId is sent, and
        // eventId is kept for the broadcast.
        TripApplyByIdReq request = new TripApplyByIdReq(30012, applyId);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:"+js.toJSONString());
                    errorId = js.getIntValue("code");
                    if (errorId == 0) { //成功
                        success = true;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // Notice 230 echoes both ids, mirroring the 228 notice for agreement, so list
                    // screens can drop the refused entry.
                    if (success) {
                        bundle.putLong("intent_event_id", eventId);
                        bundle.putLong("intent_apply_id", applyId);
                        sendBroadcast(230, bundle);
                    }
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(231, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(231, bundle);
            }
        });
        sendRequest(request);
    }

    /**
     * 获取参加活动的列表数据 task id:30009
     * @param pageIndex 当前页数
     * @param pageSize  每页的数量
     */
    private void loadUserEventApplyList(final int pageIndex,
                                        final int pageSize) {
        final Bundle bundle = new Bundle();

        // No user id is passed, so the request depends only on page index and size.
        UserTripApplyListReq request = new UserTripApplyListReq(30009, pageIndex, pageSize);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:"+js.toJSONString());
                    errorId = js.getIntValue("code");
                    if (errorId == 0) { //成功
                        // A blank result on code 0 is reported as failure 147 rather than as an
                        // empty list.
                        if (!StringUtils.isBlank(js.getString("result"))) {
                            List<EventApply> list = JSON.parseArray(
                                    js.getString("result"), EventApply.class);
                            bundle.putParcelableArrayList(keyUserEventApplyList,
                                    (ArrayList<? extends Parcelable>) list);
                            success = true;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // Page index and size are echoed only with success notice 146, matching the
                    // comment-list loader.
                    if (success) {
                        bundle.putInt("intent_page_index", pageIndex);
                        bundle.putInt("intent_page_size", pageSize);
                        sendBroadcast(146, bundle);
                    }
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(147, bundle);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(147, bundle);
            }

        });
        sendRequest(request);
    }

    /**
     * 获取活动的报名列表 task id ： 30010
     * @param eventId 活动id
     */
    private void loadEventApplyList(final long eventId) {
        final Bundle bundle = new Bundle();

        // The application list is not paged. The request carries only the event id.
        TripApplyListReq request = new TripApplyListReq(30010, eventId);
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:"+js.toJSONString());
                    errorId = js.getIntValue("code");
                    if (errorId == 0) { //成功
                        if (!StringUtils.isBlank(js.getString("result"))) {
                            List<EventApply> list = JSON.parseArray(
                                    js.getString("result"), EventApply.class);
                            bundle.putParcelableArrayList(keyEventApplyList,
                                    (ArrayList<? extends Parcelable>) list);
                            success = true;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // The event id is echoed with notice 148 so that a receiver can match the list
                    // to the event it asked about.
                    if (success) {
                        bundle.putLong("intent_event_id", eventId);
                        sendBroadcast(148, bundle);
                    }
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(149, bundle);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(149, bundle);
            }

        });
        sendRequest(request);
    }

    /**
     * 获取用户相关的活动列表数据
     *
     * @param req          活动列表请求
     * @param noticeId_ok  成功回执
     * @param noticeId_err 失败回执
     */
    private void loadUserEventList(TripListReq req, final int noticeId_ok,
                                        final int noticeId_err) {
        // The caller has already set the task id, paging and filter fields on req. This method
        // only attaches the reply handler and sends it.
        final Bundle bundle = new Bundle();

        // 回调
        req.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                boolean success = false;
                int errorId = 0;
                try {
                    response = new String(responseBody, "utf-8");
                    JSONObject js = JSONObject.parseObject(response);
                    checkResponse(js);
                    LogUtils.logInfo("HttpClient", "response:" + js.toJSONString());
                    errorId = js.getIntValue("code");
                    if (errorId == 0) { //成功
                        // Each element of the result array is parsed as an Event. A blank result
                        // counts as failure even when code is 0.
                        if (!StringUtils.isBlank(js.getString("result"))) {
                            List<Event> list = JSON.parseArray(
                                    js.getString("result"), Event.class);
                            bundle.putParcelableArrayList(keyUserEventList,
                                    (ArrayList<? extends Parcelable>) list);
                            success = true;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    errorId = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // Both notice ids come from the caller, so one handler serves different
                    // screens that listen for different notice pairs.
                    if (success)
                        sendBroadcast(noticeId_ok, bundle);
                    else {
                        String errorMessage = ApiErrors.getResultMessage(errorId);
                        setErrorInfo(bundle, errorId, errorMessage);
                        sendBroadcast(noticeId_err, bundle);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                int errorId = ApiErrors.toErrorCode(error);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorId);
                setErrorInfo(bundle, errorId, errorMessage);
                sendBroadcast(noticeId_err, bundle);
            }

        });
        sendRequest(req);
    }

    /**
     * 获取活动列表
     *
     * @param request      活动列表请求
     * @param noticeId_ok  回执成功消息
     * @param noticeId_err 回执失败消息
     * @param mCacheKey    缓存key
     */
    private void loadEventList(TripListReq request, final int noticeId_ok, final int noticeId_err, String mCacheKey) {
        // This bundle is handed to ApiResponseHandler instead of being filled here, so parsing and
        // broadcasting for event lists happen in that handler.
        final Bundle bundle = new Bundle();

        // The cache key and both notice ids are stored on the request before ApiResponseHandler is
        // built from it. Whatever the handler reads from the request therefore already includes
        // them.
        request.setCacheKey(mCacheKey);
        request.setSuccessCode(noticeId_ok);
        request.setFailCode(noticeId_err);
        request.setHandler(new ApiResponseHandler(request, bundle));
        sendRequest(request);
    }

    @Override
    public void handleIntent(Intent intent) {
        // The action is compared against each constant in turn with equals on the constant. A null
        // action matches none of them, and the intent is then ignored.
        String action = intent.getAction();
        if (actionPublishEvent.equals(action)) { //发布自驾游数据
            String eventStartData = intent
                    .getStringExtra("intent_startdata");
            String eventWaysArrays = intent
                    .getStringExtra("intent_eventways");
            String travelerOptions = intent
                    .getStringExtra("intent_travelleropitions");
            String tripDetails = intent
                    .getStringExtra("intent_tripDetails");
            String imageIdStringArr = intent
                    .getStringExtra("intent_tripImages");
        } else if (actionEventDetail.equals(action)) { //获取活动详情
            // A missing event id becomes 0 and is still sent to the server.
            long eventId = intent.getLongExtra("intent_event_id", 0);
            loadEventDetail(eventId);
        } else if (actionEventCommentList.equals(action)) { //获取活动评论列表
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            // Paging defaults are index 0 and size 10 when the extras are absent. The same
            // defaults are used by every paged action below.
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            long eventId = intent.getLongExtra("intent_event_id", 0);
            loadEventComments(eventId, pageIndex, pageSize);
        } else if (actionEventCommentCreate.equals(action)) { //创建活动评论
            long eventId = intent.getLongExtra("intent_event_id", 0);
            // Both reply ids default to 0 when absent, and the comment is sent with those zeros.
            long reply_to = intent.getLongExtra("intent_reply_to_user_id", 0);
            long reply_comment = intent.getLongExtra("intent_parent_id", 0);
            String content = intent.getStringExtra("intent_content");
            createComment(eventId, reply_to, reply_comment, content);
        } else if (actionEventApply.equals(action)) { //报名参加活动
            long eventId = intent.getLongExtra("intent_event_id", 0);
            String desc = intent.getStringExtra("intent_content");
            applyEvent(eventId, desc);
        } else if (actionEventUnapply.equals(action)) { //取消报名参加活动
            // The apply id is the only input to cancellation. It defaults to 0 when the extra is
            // missing.
            long applyId = intent.getLongExtra("intent_apply_id", 0);
            unapplyEvent(applyId);
        } else if (actionUserEventList.equals(action)) { //获取当前用户相关的活动列表,我创建的或者我参加的
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            // Unlike the general event list, this branch falls back to notice ids 150 and 151 when
            // the caller gives none.
            int noticeId_ok = intent.getIntExtra("intent_notice_id_success", 150);
            int noticeId_err = intent.getIntExtra("intent_notice_id_failed", 151);
            long creatorId = intent.getLongExtra("intent_creator_id", 0);
            long userId = intent.getLongExtra("intent_user_id", 0);
            TripListReq request = new TripListReq(300001);
            request.setPageIndex(pageIndex);
            request.setPageSize(pageSize);
            // At most one filter is set, and creatorId takes priority. For example, creatorId 5
            // with userId 9 sends only creatorId 5, while creatorId 0 with userId 9 sends userId
            // 9, and both 0 sends neither.
            if(creatorId > 0) {
                request.setCreatorId(creatorId);
            } else if(userId > 0) {
                request.setUserId(userId);
            }
            loadUserEventList(request, noticeId_ok, noticeId_err);
        } else if (actionEventList.equals(action)) { //获取活动列表
            // Club id defaults to -1 here, and it is set on the request unconditionally, unlike
            // the positive-only checks in the user list branch.
            long clubId = intent.getLongExtra("intent_club_id", -1);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            // Both notice ids default to 0 when absent, so callers of this action are expected to
            // supply their own pair.
            int noticeId_ok = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeId_err = intent.getIntExtra("intent_notice_id_failed", 0);
            int sortType = intent.getIntExtra("intent_sort_type", 0);
            int location = intent.getIntExtra("intent_is_near", 0);
            int keyRecentTip = intent.getIntExtra("intent_recentTrip", 0);
            int keyLongTip = intent.getIntExtra("intent_longTrip", 0);
            // The cache key, tag and keyword may be null when their extras are absent, and they
            // are passed to the request as they are.
            String mCacheKey = intent.getStringExtra("intent_cache_key");
            String tag = intent.getStringExtra("intent_tag");
            String keyword = intent.getStringExtra("intent_keyword");
            TripListReq request = new TripListReq(300001);
            request.setClubId(clubId);
            request.setPageIndex(pageIndex);
            request.setPageSize(pageSize);
            request.setSortType(sortType);
            request.setLocation(location);
            request.setTag(tag);
            request.setKeyword(keyword);
            request.setRecentTrip(keyRecentTip);
            request.setLongTrip(keyLongTip);
            loadEventList(request, noticeId_ok, noticeId_err, mCacheKey);
        } else if (actionUserEventApplyList.equals(action)) { //获取用户报名的活动
            // Same paging defaults as the other lists. No notice ids are read, because this loader
            // always uses 146 and 147.
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            loadUserEventApplyList(pageIndex, pageSize);
        } else if (actionEventApplyList.equals(action)) { //活动的申请列表
            // A missing event id becomes 0, and that value is also what notice 148 echoes back.
            long eventId = intent.getLongExtra("intent_event_id", 0);
            loadEventApplyList(eventId);
        } else if (actionEventApplyAgreed.equals(action)) { //活动管理者，同意 xxx 用户的申请
            // Both ids are read so that the 228 notice can echo the event, although only the apply
            // id goes to the server.
            long eventId = intent.getLongExtra("intent_event_id", 0);
            long applyId = intent.getLongExtra("intent_apply_id", 0);
            agreeApply(eventId, applyId);
        } else if (actionEventApplyRefuse.equals(action)) { //活动管理者，拒绝 xxx 用户的报名
            // Mirrors the agreement branch. The event id is echoed in notice 230, and the apply id
            // is sent.
            long eventId = intent.getLongExtra("intent_event_id", 0);
            long applyId = intent.getLongExtra("intent_apply_id", 0);
            refuseApply(eventId, applyId);
        }
    }
}
