/*
 * Turns travel-related intents into HTTP API calls and reports each outcome as a numbered
 * broadcast carrying a Bundle. handleIntent matches the intent action against the action strings
 * registered in the constructor, reads the extras with defaults, and calls one private loader or
 * writer. That method builds a request object, attaches an AsyncHttpResponseHandler and hands the
 * request to sendRequest. Each handler decodes the body as UTF-8 JSON, runs checkResponse and
 * treats code 0 as success, storing fastjson-parsed entities under TravelsLogic.KEY_* bundle keys.
 * A finally block then sends at most one success or failure event, whose id comes from intent
 * extras, from a caller tag string, or is fixed per method. submitTravelsStatus is public and
 * static and is not dispatched by handleIntent.
 */
package com.pelmetro.app.logic;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.request.TravelsCommentCreateRequest;
import com.pelmetro.app.api.request.TravelsCommentListRequest;
import com.pelmetro.app.api.request.TravelsContentCreateRequest;
import com.pelmetro.app.api.request.TravelsContentDeleteRequest;
import com.pelmetro.app.api.request.TravelsContentListRequest;
import com.pelmetro.app.api.request.TravelsContentPageRequest;
import com.pelmetro.app.api.request.TravelsContentUpdateRequest;
import com.pelmetro.app.api.request.TravelsCreateRequest;
import com.pelmetro.app.api.request.TravelsGetRequest;
import com.pelmetro.app.api.request.TravelsLikeRequest;
import com.pelmetro.app.api.request.TravelsListRequest;
import com.pelmetro.app.api.request.TravelsMemberListRequest;
import com.pelmetro.app.api.request.TravelsMemberUpdateReq;
import com.pelmetro.app.api.request.TravelsListReq;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.entity.TravelsComment;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.entity.TravelsItineray;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Travels Logic
 */

public class TravelsLogic extends BaseLogic {

    /**
     * 创建自驾游
     */
    public static String ACTION_CREATE_TRAVELS = "TravelsLogic.ACTION_CREATE_TRAVELS";

    /**
     * 自驾游一览
     */
    public static String ACTION_GET_TRAVELS_LIST = "TravelsLogic.ACTION_GET_TRAVELS_LIST";

    /**
     * 用户自驾游列表
     */
    public static String ACTION_GET_USER_TRAVELS_LIST = "TravelsLogic.ACTION_GET_USER_TRAVELS_LIST";


    /**
     * 获取自驾游详情
     */
    public static String ACTION_GET_TRAVELS_DETAIL = "TravelsLogic.ACTION_GET_TRAVELS_DETAIL";
    /**
     * 获取自驾游坐标列表
     */
    public static String ACTION_GET_TRAVELS_CONTENT_LIST = "TravelsLogic.ACTION_GET_TRAVELS_CONTENT_LIST";
    /**
     * 删除状态点
     */
    public static String ACTION_TRAVELS_CONTENT_DEL = "TravelsLogic.ACTION_TRAVELS_CONTENT_DEL";
    /**
     * 对自驾游坐标点赞
     */
    public static String ACTION_TRAVELS_CONTENT_LIKE = "TravelsLogic.ACTION_TRAVEKS_CONTENT_LIKE";
    /**
     * 获取坐标明细(查询评论)
     */
    public static String ACTION_TRAVELS_CONTENT_DETAIL = "TravelsLogic.ACTION_TRAVELS_CONTENT_DETAIL";
    /**
     * 获取坐标评论列表
     */
    public static String ACTION_TRAVELS_CONTENT_COMMENT_LIST = "TravelsLogic.ACTION_TRAVELS_CONTENT_COMMENT_LIST";
    /**
     * 创建评论
     */
    public static String ACTION_TRAVELS_COMMENT_CREATE = "EventLogic.ACTION_TRAVELS_COMMENT_CREATE";
    /**
     * 自驾游列表
     */
    public static String ACTION_TRAVELS_LIST = "EventLogic.ACTION_TRAVELS_LIST";
    /**
     * 自驾游坐标更新
     */
    public static String ACTION_TRAVELS_CONTENT_UPDATE = "EventLogic.ACTION_TRAVELS_CONTENT_UPDATE";
    /**
     * 获取自驾游参与人列表
     */
    public static String ACTION_TRAVELS_MEMBER_LIST = "TravelsLogic.ACTION_TRAVELS_MEMBER_LIST";
    /**
     * 对自驾游参与人状态进行修改
     */
    public static String ACTION_TRAVELS_MEMBER_UPDATE = "TravelsLogic.ACTION_TRAVELS_MEMBER_UPDATE";


    /**
     * Passes the API service to BaseLogic, then hands this instance and a list of fourteen action
     * strings to ActionRegistry.register. Every action constant declared above appears in this
     * list, and each has a matching branch in handleIntent. Adding an action therefore means
     * declaring the constant, adding it here and adding a branch there; leaving out any one of
     * these means the action is either never registered or registered but ignored.
     */
    public TravelsLogic(ApiService pApiService) {
        super(pApiService);
        List<String> _actions = new ArrayList<>();
        _actions.add(ACTION_CREATE_TRAVELS);
        _actions.add(ACTION_GET_TRAVELS_LIST);
        _actions.add(ACTION_GET_TRAVELS_DETAIL);
        _actions.add(ACTION_GET_TRAVELS_CONTENT_LIST);
        _actions.add(ACTION_TRAVELS_CONTENT_DEL);
        _actions.add(ACTION_TRAVELS_CONTENT_LIKE);
        _actions.add(ACTION_TRAVELS_CONTENT_DETAIL);
        _actions.add(ACTION_TRAVELS_CONTENT_COMMENT_LIST);
        _actions.add(ACTION_TRAVELS_COMMENT_CREATE);
        _actions.add(ACTION_TRAVELS_LIST);
        _actions.add(ACTION_TRAVELS_CONTENT_UPDATE);
        _actions.add(ACTION_TRAVELS_MEMBER_LIST);
        _actions.add(ACTION_TRAVELS_MEMBER_UPDATE);
        _actions.add(ACTION_GET_USER_TRAVELS_LIST);
        ActionRegistry.register(this, _actions);
    }

    /**
     * 获取自驾游参与人列表
     */
    private void loadMembers(long pTravelsId, final int pNoticeIdSuccess, final int pNoticeIdFailed) {
        // Requests the member list of one travels, built from the fixed value 800012 and the
        // travels id, and reports through the caller-chosen event ids. The bundle is declared
        // final so the anonymous handler can capture it, and a new one is made per call, so
        // concurrent calls never share payloads. On code 0 the Friend list goes under
        // TravelsLogic.KEY_TRAVELS_MEMBER_LIST, and a response without a result key still counts
        // as success with an empty list.
        final Bundle _bundle = new Bundle();
        TravelsMemberListRequest _members = new TravelsMemberListRequest(800012, pTravelsId);
        _members.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    // The raw bytes are decoded as UTF-8 before fastjson parses them; a null body
                    // or malformed JSON throws at this point and is turned into the
                    // DATA_EXCEPTION_ERROR failure by the catch below.
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    // If an exception is thrown before this line runs, the catch sets retCode to
                    // DATA_EXCEPTION_ERROR and the failure event goes out with that code.
                    retCode = json.getIntValue("code");
                    List<Friend> friendList = new ArrayList<>();
                    if (retCode == 0) {
                        if (hasKey(json, "result")){
                            // Each element of the result array is mapped to a Friend; the next
                            // line stores it through a raw ArrayList cast, and any
                            // ClassCastException from that cast would also end up in the catch as
                            // a data error.
                            friendList = JSON.parseArray(json.getString("result"), Friend.class);
                        }
                        _bundle.putParcelableArrayList("TravelsLogic.KEY_TRAVELS_MEMBER_LIST", (ArrayList) friendList);
                        // Logged after being stored; when the result key was absent this logs the
                        // empty list created above.
                        LogUtils.logInfo("friends:", friendList.toString());
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // The finally block runs whether parsing succeeded or threw, so each response
                    // yields one broadcast. For example, a server code of 5 leaves success false
                    // and sends pNoticeIdFailed with the message from getResultMessage(5), while a
                    // parse exception sends it with DATA_EXCEPTION_ERROR.
                    if (success) {
                        sendBroadcast(pNoticeIdSuccess, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(pNoticeIdFailed, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures, such as no connection or a non-2xx HTTP status in the loopj
                // client, arrive here instead of onSuccess; the Throwable is mapped to an error
                // code and described with the network message table, which is kept apart from the
                // server result messages used in onSuccess.
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(pNoticeIdFailed, _bundle);
            }
        });

        // The handler is attached before sending, so the callbacks are in place before any
        // response can arrive.
        sendRequest(_members);
    }

    /**
     * 自驾游详情
     */
    private void loadTravelsDetail(long pTravelsId, final int pPageSize, final int pNoticeIdSuccess, final int pNoticeIdFailed) {
        // Fetches one travels, built from 800004, the travels id and a page size, and reports to
        // caller-chosen ids. The result object is parsed twice: once into a Travels entity stored
        // under TravelsLogic.KEY_TRAVELS, and once as a raw JSONObject so that the nested
        // contents, itineray and likedContentIds arrays can be pulled out into three separate
        // bundle lists.
        final Bundle _bundle = new Bundle();
        TravelsGetRequest _membersRequest = new TravelsGetRequest(800004, pTravelsId, pPageSize);
        _membersRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    if (retCode == 0) {
                        // Unlike the list loaders, a code-0 response without a result key leaves
                        // success false here, so the failure event goes out with retCode 0 and the
                        // message getResultMessage(0).
                        if (hasKey(json, "result")) {
                            Travels _travelsObj = JSON.parseObject(json.getString("result"), Travels.class);
                            _bundle.putParcelable("TravelsLogic.KEY_TRAVELS", _travelsObj);
                            JSONObject jsonResult = JSON.parseObject(json.getString("result"));
                            List<TravelsContent> contentList = new ArrayList<>();
                            List<TravelsItineray> _travelsItinerayList = new ArrayList<>();
                            List<String> contentIdList = new ArrayList<>();
                            // Each nested array falls back to the empty list created just above
                            // when its key is missing, so a missing key produces an empty bundle
                            // list rather than an absent entry that a receiver would read as null.
                            contentList = hasKey(jsonResult, "contents") ? JSON.parseArray(jsonResult.getString("contents"), TravelsContent.class) : contentList;
                            _travelsItinerayList = hasKey(jsonResult, "itineray") ? JSON.parseArray(jsonResult.getString("itineray"), TravelsItineray.class) : _travelsItinerayList;
                            contentIdList = hasKey(jsonResult, "likedContentIds") ? JSON.parseArray(jsonResult.getString("likedContentIds"), String.class) : contentIdList;
                            _bundle.putParcelableArrayList("TravelsLogic.KEY_TRAVELS_CONTENT_LIST", (ArrayList) contentList);
                            _bundle.putParcelableArrayList("TravelsLogic.KEY_TRAVELS_ITINERAY_LIST", (ArrayList) _travelsItinerayList);
                            // The liked ids were parsed with String as the element type, so they
                            // are stored with putStringArrayList, not as parcelables like the
                            // other two lists.
                            _bundle.putStringArrayList("TravelsLogic.KEY_TRAVELS_CONTENT_LIKED_IDS", (ArrayList) contentIdList);
                            success = true;
                        }
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(pNoticeIdSuccess, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(pNoticeIdFailed, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(pNoticeIdFailed, _bundle);
            }
        });
        sendRequest(_membersRequest);
    }

    /**
     * 获取自驾游轨迹列表
     */
    private void loadTravelsContentList(long pOgranoId, final int pPageIndex, final int pPageSize, final int pNoticeIdSuccess, final int pNoticeIdFailed) {
        // Loads one page of content points for a travels, built from 800010, the travels id, the
        // page index and the page size. On code 0 the page is stored under
        // TravelsLogic.KEY_TRAVELS_CONTENT_LIST, the same key that loadTravelsDetail uses for its
        // embedded contents, so a receiver reads both the same way. A missing result key succeeds
        // with an empty page.
        final Bundle _bundle = new Bundle();
        TravelsContentPageRequest _pageRequest = new TravelsContentPageRequest(800010, pOgranoId, pPageIndex, pPageSize);
        _pageRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    // A null body or malformed JSON throws here and is reported through the catch
                    // as DATA_EXCEPTION_ERROR to pNoticeIdFailed.
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    // checkResponse runs before the code is read; anything it throws skips the
                    // rest of the try and is turned into DATA_EXCEPTION_ERROR.
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    List<TravelsContent> _contentList = new ArrayList<>();
                    if (retCode == 0) {
                        _contentList = hasKey(json, "result") ? JSON.parseArray(json.getString("result"), TravelsContent.class) : _contentList;
                        _bundle.putParcelableArrayList("TravelsLogic.KEY_TRAVELS_CONTENT_LIST", (ArrayList) _contentList);
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(pNoticeIdSuccess, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(pNoticeIdFailed, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(pNoticeIdFailed, _bundle);
            }
        });
        sendRequest(_pageRequest);
    }

    /**
     * 删除自驾游状态
     */
    private void deleteContent(long pContentId, final String TAG) {
        // Deletes one content point, built from 800011 and the content id. Instead of
        // caller-supplied ids, the event is chosen by TAG: TravelsPrefaceActivity gets 218 on
        // success and 219 on failure, and TravelsEditActivity gets 220 and 221. TAG must be
        // non-null because equals is called on it, and any other value sends no event at all.
        final Bundle _bundle = new Bundle();
        TravelsContentDeleteRequest _deleteRequest = new TravelsContentDeleteRequest(800011, pContentId);
        _deleteRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    // Success needs only code 0; nothing from the response goes into the bundle,
                    // so the success event carries an empty bundle.
                    if (retCode == 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        // The same two-way tag chain appears in the failure branch below and in
                        // onFailure; a new caller tag has to be added to all three places or its
                        // events will be missing for some outcomes.
                        if (TAG.equals("TravelsPrefaceActivity")) {
                            sendBroadcast(218, _bundle);
                        } else if (TAG.equals("TravelsEditActivity")) {
                            sendBroadcast(220, _bundle);
                        }
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        if (TAG.equals("TravelsPrefaceActivity")) {
                            sendBroadcast(219, _bundle);
                        } else if (TAG.equals("TravelsEditActivity")) {
                            sendBroadcast(221, _bundle);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                if (TAG.equals("TravelsPrefaceActivity")) {
                    sendBroadcast(219, _bundle);
                } else if (TAG.equals("TravelsEditActivity")) {
                    sendBroadcast(221, _bundle);
                }
            }
        });
        // localOnly is set before sendRequest, as in the other write calls here (content update,
        // status submit, travels creation and member update); the like and comment-create requests
        // leave it unset.
        _deleteRequest.localOnly = true;
        sendRequest(_deleteRequest);
    }

    /**
     * 自驾游坐标状态点赞
     */
    private void likeContent(final long pContentId, final int pPosition, final int pNoticeIdSuccess, final int pNoticeIdFailed) {
        // Likes one content point, built from 800007 and the content id. The position and content
        // id are put into the bundle before the request is sent, so both the success and failure
        // events carry them and the receiver can tell which item the event concerns. The int
        // position is stored with putLong, so it must be read back with getLong, or Bundle returns
        // the default instead.
        final Bundle _bundle = new Bundle();
        _bundle.putLong("intent_position", pPosition);
        _bundle.putLong("intent_travels_content_id", pContentId);
        TravelsLikeRequest _likeRequest = new TravelsLikeRequest(800007, pContentId);
        _likeRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    if (retCode == 0) {
                        _bundle.putLong("intent_travels_content_id", pContentId);
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(pNoticeIdSuccess, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(pNoticeIdFailed, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(pNoticeIdFailed, _bundle);
            }
        });
        sendRequest(_likeRequest);
    }

    /**
     * 自驾游坐标创建评论
     */
    private void createComment(long pContentId, long pReplyToUserId, long pParentId, String pContent) {
        // Posts a comment on a content point, built from 800006, the content id, the reply-to user
        // id, the parent id and the text. handleIntent passes 0 for the reply-to user and the
        // parent when those extras are absent. Events are fixed: 238 on success and 239 on
        // failure.
        final Bundle _bundle = new Bundle();
        TravelsCommentCreateRequest _commentCreateRequest = new TravelsCommentCreateRequest(800006, pContentId, pReplyToUserId, pParentId, pContent);
        _commentCreateRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    if (retCode == 0) {
                        // A blank result string is treated as failure even with code 0, so the
                        // failure event then goes out with retCode 0. Success requires a parsed
                        // TravelsComment stored under TravelsLogic.KEY_TRAVELS_COMMENT.
                        if (!StringUtils.isBlank(json.getString("result"))) {
                            TravelsComment _travelsComment = JSON.parseObject(json.getString("result"), TravelsComment.class);
                            _bundle.putParcelable("TravelsLogic.KEY_TRAVELS_COMMENT", _travelsComment);
                            success = true;
                        }
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(238, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(239, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(239, _bundle);
            }
        });
        sendRequest(_commentCreateRequest);
    }

    /**
     * 自驾游坐标更新
     */
    private void updateContent(long pContentId, String tags, String content, String locationtime, String location, double lat, double lng) {
        // Updates a content point's tags, text, location time, place name and coordinates, built
        // from 800014 and those values; handleIntent passes 0 for lat and lng when absent. Events
        // are fixed: 42 on success with an empty bundle, and 43 on failure with the error info.
        final Bundle _bundle = new Bundle();
        TravelsContentUpdateRequest request = new TravelsContentUpdateRequest(800014, pContentId, tags, content, locationtime, location, lat, lng);
        request.localOnly = true;
        request.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    // Only the code matters here; the result, if any, is not read.
                    if (retCode == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(42, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(43, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(43, _bundle);
            }
        });
        sendRequest(request);
    }

    /**
     * 提交自驾游状态
     */
    public static void submitTravelsStatus(TravelsContentCreateRequest pRequest) {
        // Sends a content-creation request that the caller has already built and filled. The
        // caller's request object is changed in place: localOnly is set and this method's handler
        // is attached, so the same object should not be reused with a different handler. Events
        // are fixed: 216 on success with an empty bundle and 217 on failure.
        final Bundle _bundle = new Bundle();

        pRequest.localOnly = true;
        pRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    if (retCode == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(216, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(217, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(217, _bundle);
            }
        });
        sendRequest(pRequest);
    }

    /**
     * 获取文章的详情和评论列表
     */
    private void loadContentDetail(long pTravelsContentId, final int pPageSize, final String TAG) {
        // Fetches a content point with its comments, built from 800013, the content id and the
        // page size, and routes by TAG: TravelsCommentActivity gets 232 and 233,
        // TravelsEditActivity gets 234 and 235, and other tags send nothing. The result is parsed
        // once as TravelsContent and again as a JSONObject so that the comments array can be
        // stored under TravelsLogic.KEY_TRAVELS_COMMENT_LIST.
        final Bundle _bundle = new Bundle();
        TravelsContentListRequest _listRequest = new TravelsContentListRequest(800013, pTravelsContentId, pPageSize);
        _listRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    if (retCode == 0) {
                        // With code 0 but a blank result, success stays false and the failure
                        // event for the tag is sent with retCode 0.
                        if (!StringUtils.isBlank(json.getString("result"))) {
                            TravelsContent _travelsContent = JSON.parseObject(json.getString("result"), TravelsContent.class);
                            _bundle.putParcelable("TravelsLogic.KEY_TRAVELS_CONTENT", _travelsContent);
                            JSONObject jsonObject = JSON.parseObject(json.getString("result"));
                            List<TravelsComment> travelsCommentList = new ArrayList<>();
                            // A missing comments key keeps the empty list, so a content point
                            // without comments still succeeds with an empty comment list.
                            travelsCommentList = jsonObject.containsKey("comments") ? JSON.parseArray(jsonObject.getString("comments"), TravelsComment.class) : travelsCommentList;
                            _bundle.putParcelableArrayList("TravelsLogic.KEY_TRAVELS_COMMENT_LIST", (ArrayList) travelsCommentList);
                            success = true;
                        }
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        if (TAG.equals("TravelsCommentActivity")) {
                            sendBroadcast(232, _bundle);
                        } else if (TAG.equals("TravelsEditActivity")) {
                            sendBroadcast(234, _bundle);
                        }
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);

                        if (TAG.equals("TravelsCommentActivity")) {
                            sendBroadcast(233, _bundle);
                        } else if (TAG.equals("TravelsEditActivity")) {
                            sendBroadcast(235, _bundle);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);

                if (TAG.equals("TravelsCommentActivity")) {
                    sendBroadcast(233, _bundle);
                } else if (TAG.equals("TravelsEditActivity")) {
                    sendBroadcast(235, _bundle);
                }
            }
        });
        sendRequest(_listRequest);
    }

    /**
     * Sends a filled TravelsCreateRequest with localOnly set. On code 0 it stores the created
     * Travels under TravelsLogic.KEY_TRAVELS and sends event 30; otherwise it sends event 31 with
     * the error info. The result is parsed without the hasKey check that the list loaders use.
     */
    private void createTravels(TravelsCreateRequest req) {
        final Bundle _bundle = new Bundle();
        req.localOnly = true;
        req.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    if (retCode == 0) {
                        Travels _travelsResponse = JSON.parseObject(json.getString("result"), Travels.class);
                        _bundle.putParcelable("TravelsLogic.KEY_TRAVELS", _travelsResponse);
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(30, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(31, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(31, _bundle);
            }
        });
        sendRequest(req);
    }

    /**
     * 自驾游列表
     */
    private void loadTravelsList(TravelsListRequest pListRequest, final int noticeIdSuccess, final int noticeIdFailed) {
        // A null request returns at once and no event is sent, so anything waiting on
        // noticeIdSuccess or noticeIdFailed would receive nothing; the handleIntent path always
        // builds the request just before calling.
        if (pListRequest == null) {
            return;
        }

        // Runs a caller-built TravelsListRequest carrying the club, paging, sort, keyword and
        // filter values from handleIntent, and reports to the caller-chosen ids. On code 0 the
        // list goes under TravelsLogic.KEY_TRAVELS_LIST, and a missing result key gives an empty
        // list.
        final Bundle _bundle = new Bundle();
        pListRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    List<Travels> travelsList = new ArrayList<>();
                    if (retCode == 0) {
                        travelsList = hasKey(json, "result") ? JSON.parseArray(json.getString("result"), Travels.class) : travelsList;
                        _bundle.putParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST", (ArrayList) travelsList);
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(noticeIdSuccess, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(noticeIdFailed, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(noticeIdFailed, _bundle);
            }
        });
        sendRequest(pListRequest);
    }

    /**
     * 获取用户的自驾游日志列表
     */
    private void loadUserTravels(String TAG, final int pIndex, final int pPageSize, long pClubId) {
        // Loads a page of travels with a TravelsListReq built from 800003, the page index, the
        // page size and the long id passed in, which is the same value used by the other travels
        // list requests in this class. It reports with fixed events: 366 on success with the list
        // under TravelsLogic.KEY_TRAVELS_LIST, and 367 on failure.
        final Bundle _bundle = new Bundle();
        TravelsListReq _listReq = new TravelsListReq(800003, pIndex, pPageSize, pClubId);
        _listReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    List<Travels> travelsList = new ArrayList<>();
                    if (retCode == 0) {
                        travelsList = hasKey(json, "result") ? JSON.parseArray(json.getString("result"), Travels.class) : travelsList;
                        _bundle.putParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST", (ArrayList) travelsList);
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(366, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(367, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(367, _bundle);
            }
        });
        sendRequest(_listReq);
    }

    /**
     * 自驾游-修改参与人状态
     */
    private void updateMember(String pUserId, long pTravelsId, int pType, final int pNoticeIdSuccess, final int pNoticeIdFailed) {
        // Changes one member's state in a travels, built from 800002, the user id string, the
        // travels id and a type value, with localOnly set. It reports to caller-chosen ids, with
        // an empty bundle on success.
        final Bundle _bundle = new Bundle();
        TravelsMemberUpdateReq _updateReq = new TravelsMemberUpdateReq(800002, pUserId, pTravelsId, pType);
        _updateReq.localOnly = true;
        _updateReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    if (retCode == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(pNoticeIdSuccess, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(pNoticeIdFailed, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(pNoticeIdFailed, _bundle);
            }
        });
        sendRequest(_updateReq);
    }

    /**
     * 获取评论列表
     */
    private void loadComments(long pTravelsContentId, final int pPageIndex, final int pPageSize) {
        // Loads a page of comments for a content point, built from 800005, the content id, the
        // page index and the page size. Events are fixed: 236 on success and 237 on failure. The
        // list goes under TravelsLogic.KEY_TRAVELS_COMMENT_LIST, the same key loadContentDetail
        // uses for embedded comments.
        final Bundle _bundle = new Bundle();
        TravelsCommentListRequest _listRequest = new TravelsCommentListRequest(800005, pTravelsContentId, pPageIndex, pPageSize);
        _listRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    // There is no else branch here: a nonzero code leaves success false, and the
                    // finally block reports it through getResultMessage.
                    if (retCode == 0) {
                        // Any exception while parsing the comment list is caught and reported as a
                        // failure with DATA_EXCEPTION_ERROR.
                        List<TravelsComment> _list = JSON.parseArray(json.getString("result"), TravelsComment.class);
                        _bundle.putParcelableArrayList("TravelsLogic.KEY_TRAVELS_COMMENT_LIST", (ArrayList) _list);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (success) {
                        sendBroadcast(236, _bundle);
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        sendBroadcast(237, _bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                sendBroadcast(237, _bundle);
            }
        });
        sendRequest(_listRequest);
    }


    /**
     * 自驾游一览，按调用方发送不同的事件
     */
    private void loadTravelsForTarget(final String TAG, int pageIndex, int pPageSize, final long userId) {
        // Loads a page of travels, built from 800003, the page index, the page size and a user id,
        // and routes by TAG. PublishActivity gets 32 and 33, SelectorTravels gets 34 and 35, and
        // MyTravelsActivity gets 40 and 41. Any other or null-safe but unmatched tag sends
        // nothing, while a null TAG throws inside the callback.
        final Bundle _bundle = new Bundle();
        TravelsListRequest _listRequest = new TravelsListRequest(800003, pageIndex, pPageSize, userId);
        _listRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                int retCode = 0;
                try {
                    JSONObject json = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(json);
                    LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                    retCode = json.getIntValue("code");
                    List<Travels> travelsList = new ArrayList<Travels>();
                    if (retCode == 0) {
                        travelsList = hasKey(json, "result") ? JSON.parseArray(json.getString("result"), Travels.class) : travelsList;
                        _bundle.putParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST", (ArrayList) travelsList);
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // The three-way tag chain is repeated in the failure branch and in onFailure,
                    // so a new caller tag must be added in all three places to get both its
                    // success and failure events.
                    if (success) {
                        if (TAG.equals("PublishActivity")) {
                            sendBroadcast(32, _bundle);
                        } else if (TAG.equals("SelectorTravels")) {
                            sendBroadcast(34, _bundle);
                        } else if (TAG.equals("MyTravelsActivity")) {
                            sendBroadcast(40, _bundle);
                        }
                    } else {
                        String message = ApiErrors.getResultMessage(retCode);
                        setErrorInfo(_bundle, retCode, message);
                        if (TAG.equals("PublishActivity")) {
                            sendBroadcast(33, _bundle);
                        } else if (TAG.equals("SelectorTravels")) {
                            sendBroadcast(35, _bundle);
                        } else if (TAG.equals("MyTravelsActivity")) {
                            sendBroadcast(41, _bundle);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                int retCode = ApiErrors.toErrorCode(error);
                String message = ApiErrors.getNetworkErrorMessage(retCode);
                setErrorInfo(_bundle, retCode, message);
                if (TAG.equals("PublishActivity")) {
                    sendBroadcast(33, _bundle);
                } else if (TAG.equals("SelectorTravels")) {
                    sendBroadcast(35, _bundle);
                } else if (TAG.equals("MyTravelsActivity")) {
                    sendBroadcast(41, _bundle);
                }
            }
        });
        sendRequest(_listRequest);
    }

    /**
     * Dispatches on the intent action with one equals check per action, each called on the
     * constant, so a null or unknown action falls through every branch and does nothing. Missing
     * numeric extras take the defaults given in each branch: usually page index 0, page size 10,
     * ids 0 and notice ids 0.
     */
    @Override
    public void handleIntent(Intent pIntent) {
        String _action = pIntent.getAction();
        if (ACTION_CREATE_TRAVELS.equals(_action)) {
            String name = pIntent.getStringExtra("intent_travels_title");
            String picture = pIntent.getStringExtra("intent_travels_cover");
            String tags = pIntent.getStringExtra("intent_travels_tags");
            // The value of the intent_travels_userid extra is held in a local named startPlace and
            // handed to setUserId.
            String startPlace = pIntent.getStringExtra("intent_travels_userid");
            String startTime = pIntent.getStringExtra("intent_start_date");
            String endTime = pIntent.getStringExtra("intent_end_date");
            String startLocation = pIntent.getStringExtra("intent_start_location");
            String endLocation = pIntent.getStringExtra("intent_end_location");
            // A missing onTheWay extra becomes 0.
            int onTheWay = pIntent.getIntExtra("intent_onTheWay", 0);
            TravelsCreateRequest _req = new TravelsCreateRequest(800001);
            _req.setTitle(name);
            _req.setCover(picture);
            _req.setTags(tags);
            _req.setUserId(startPlace);
            _req.setStartDate(startTime);
            _req.setEndDate(endTime);
            _req.setStartLocation(startLocation);
            _req.setEndLocation(endLocation);
            _req.setOnTheWay(onTheWay);
            createTravels(_req);
        } else if (ACTION_GET_TRAVELS_LIST.equals(_action)) {
            // This branch reads the lowercase tag extra, while the delete and content-detail
            // branches read TAG, so callers must use the key the branch expects.
            String TAG = pIntent.getStringExtra("tag");
            int pageIndex = pIntent.getIntExtra("intent_page_index", 0);
            int pageSize = pIntent.getIntExtra("intent_page_size", 10);
            // The user id comes from the logged-in session held by App rather than from the
            // intent.
            long userId = App.getInstance().getLoginUid();
            loadTravelsForTarget(TAG, pageIndex, pageSize, userId);
        } else if (ACTION_GET_TRAVELS_DETAIL.equals(_action)) {
            long travelsId = pIntent.getLongExtra("intent_travels_id", 0);
            int index = pIntent.getIntExtra("intent_page_index", 0);
            int pSize = pIntent.getIntExtra("intent_page_size", 10);
            int successId = pIntent.getIntExtra("intent_notice_id_success", 0);
            int failedId = pIntent.getIntExtra("intent_notice_id_failed", 0);
            loadTravelsDetail(travelsId, pSize, successId, failedId);
        } else if (ACTION_GET_TRAVELS_CONTENT_LIST.equals(_action)) {
            long ogranoId = pIntent.getLongExtra("intent_travels_id", 0);
            int pageIndex = pIntent.getIntExtra("intent_page_index", 0);
            int pageSize = pIntent.getIntExtra("intent_page_size", 10);
            int successId = pIntent.getIntExtra("intent_notice_id_success", 0);
            int failedId = pIntent.getIntExtra("intent_notice_id_failed", 0);
            loadTravelsContentList(ogranoId, pageIndex, pageSize, successId, failedId);
        } else if (ACTION_TRAVELS_CONTENT_DEL.equals(_action)) {
            long contentId = pIntent.getLongExtra("intent_travels_content_id", 0);
            // deleteContent sends an event only when this extra is TravelsPrefaceActivity or
            // TravelsEditActivity.
            String TAG = pIntent.getStringExtra("TAG");
            deleteContent(contentId, TAG);
        } else if (ACTION_TRAVELS_CONTENT_LIKE.equals(_action)) {
            long contentId = pIntent.getLongExtra("intent_travels_content_id", 0);
            // Read as an int here but stored as a long by likeContent before it is sent back in
            // both events.
            int position = pIntent.getIntExtra("intent_position", 0);
            int successId = pIntent.getIntExtra("intent_notice_id_success", 0);
            int failedId = pIntent.getIntExtra("intent_notice_id_failed", 0);
            likeContent(contentId, position, successId, failedId);
        } else if (ACTION_TRAVELS_CONTENT_DETAIL.equals(_action)) {
            long contentId = pIntent.getLongExtra("intent_travels_content_id", 0);
            int pageIndex = pIntent.getIntExtra("intent_page_index", 0);
            int pageSize = pIntent.getIntExtra("intent_page_size", 10);
            String TAG = pIntent.getStringExtra("TAG");
            loadContentDetail(contentId, pageSize, TAG);
        } else if (ACTION_TRAVELS_CONTENT_COMMENT_LIST.equals(_action)) {
            long contentId = pIntent.getLongExtra("intent_travels_content_id", 0);
            int pageIndex = pIntent.getIntExtra("intent_page_index", 0);
            int pageSize = pIntent.getIntExtra("intent_page_size", 10);
            loadComments(contentId, pageIndex, pageSize);
        } else if (ACTION_TRAVELS_COMMENT_CREATE.equals(_action)) {
            long contentId = pIntent.getLongExtra("intent_travels_content_id", 0);
            // A missing reply-to user or parent id becomes 0 and is passed to the request
            // unchanged.
            long replyToUserId = pIntent.getLongExtra("intent_reply_to_user_id", 0);
            long parentId = pIntent.getLongExtra("intent_parent_id", 0);
            String content = pIntent.getStringExtra("intent_content");
            createComment(contentId, replyToUserId, parentId, content);
        } else if (ACTION_TRAVELS_LIST.equals(_action)) {
            int index = pIntent.getIntExtra("intent_page_index", 0);
            int pSize = pIntent.getIntExtra("intent_page_size", 10);
            int successCode = pIntent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = pIntent.getIntExtra("intent_notice_id_failed", 0);
            // clubId defaults to -1, unlike the other id extras in this method, which default to
            // 0. The sort, onTheWay and isEssence values default to 0, and keyword is null when
            // absent.
            long clubId = pIntent.getLongExtra("intent_club_id", -1);
            int sortType = pIntent.getIntExtra("intent_sort_type", 0);
            int onTheWay = pIntent.getIntExtra("intent_onTheWay", 0);
            int isEssence = pIntent.getIntExtra("intent_isEssence", 0);
            String keyword = pIntent.getStringExtra("intent_keyword");
            // Built with 800003 only and filled through setters, whereas loadTravelsForTarget and
            // loadUserTravels pass the paging values to the request constructors.
            TravelsListRequest _travelsLIstRequest = new TravelsListRequest(800003);
            _travelsLIstRequest.setClubId(clubId);
            _travelsLIstRequest.setPageIndex(index);
            _travelsLIstRequest.setPageSize(pSize);
            _travelsLIstRequest.setSortType(sortType);
            _travelsLIstRequest.setKeyword(keyword);
            _travelsLIstRequest.setOnTheWay(onTheWay);
            _travelsLIstRequest.setIsEssence(isEssence);
            loadTravelsList(_travelsLIstRequest, successCode, failedCode);
        } else if (ACTION_TRAVELS_CONTENT_UPDATE.equals(_action)) {
            long contentId = pIntent.getLongExtra("intent_travels_content_id", 0);
            String tags = pIntent.getStringExtra("intent_travels_content_tags");
            String content = pIntent.getStringExtra("intent_travels_content");
            String locationtime = pIntent.getStringExtra("intent_travels_content_locationtime");
            String location = pIntent.getStringExtra("intent_location");
            // Missing coordinates become 0.0 for both lat and lng.
            double lat = pIntent.getDoubleExtra("intent_lat", 0);
            double lng = pIntent.getDoubleExtra("intent_lng", 0);
            updateContent(contentId, tags, content, locationtime, location, lat, lng);
        } else if (ACTION_TRAVELS_MEMBER_LIST.equals(_action)) {
            long travelsId = pIntent.getLongExtra("intent_travels_id", 0);
            int successcode = pIntent.getIntExtra("intent_notice_id_success", 0);
            int failedCode = pIntent.getIntExtra("intent_notice_id_failed", 0);
            loadMembers(travelsId, successcode, failedCode);
        } else if (ACTION_TRAVELS_MEMBER_UPDATE.equals(_action)) {
            // intent_user_id is read as a String here but as a long in the user travels branch
            // below. Android's Bundle returns the default (null or 0) instead of throwing when the
            // stored type differs, so a caller must put the type that the matching branch expects.
            String userId = pIntent.getStringExtra("intent_user_id");
            long travelsId = pIntent.getLongExtra("intent_travels_id", 0);
            int type = pIntent.getIntExtra("intent_type", 0);
            int succeeCode = pIntent.getIntExtra("intent_notice_id_success", 0);
            int failCode = pIntent.getIntExtra("intent_notice_id_failed", 0);
            updateMember(userId, travelsId, type, succeeCode, failCode);
        } else if (ACTION_GET_USER_TRAVELS_LIST.equals(_action)) {
            String TAG = pIntent.getStringExtra("tag");
            int pageIndex = pIntent.getIntExtra("intent_page_index", 0);
            int pageSize = pIntent.getIntExtra("intent_page_size", 10);
            // Defaults to 0 when absent or when the extra was stored as a String.
            long userId = pIntent.getLongExtra("intent_user_id", 0);
            // The user id goes in as the last argument of loadUserTravels, whose parameter is
            // named pClubId, and the tag read above is passed first.
            loadUserTravels(TAG, pageIndex, pageSize, userId);
        }
    }

}
