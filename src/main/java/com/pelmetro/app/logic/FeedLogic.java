/*
 * Connects the feed screens to the server in two ways. The static Rx methods build Observables
 * from the ApiClient service, turn each response into entity lists and compose the shared
 * scheduler transformer. The instance side is driven by intents. The constructor registers nine
 * action strings, and handleIntent reads the extras and calls one private loader. Each loader
 * builds a request, attaches a response handler and calls sendRequest. Each handler decodes the
 * body as UTF-8 JSON, checks "code", fills a shared Bundle under "data_list" or "data_object", and
 * posts one broadcast per response: either a success id, or a fail id with error info attached.
 */
package com.pelmetro.app.logic;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.request.FeedCommentCreateReq;
import com.pelmetro.app.api.request.FeedCommentListReq;
import com.pelmetro.app.api.request.FeedCommunityListReq;
import com.pelmetro.app.api.request.FeedCreateReq;
import com.pelmetro.app.api.request.FeedDeleteReq;
import com.pelmetro.app.api.request.FeedGetReq;
import com.pelmetro.app.api.request.FeedLikeListReq;
import com.pelmetro.app.api.request.FeedLikeReq;
import com.pelmetro.app.api.request.FeedListReq;
import com.pelmetro.app.api.request.FeedSelectionReq;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.Banner;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.entity.FeedSelection;
import com.pelmetro.app.entity.FeedSelectionObj;
import com.pelmetro.app.entity.FeedTopic;
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.net.ApiClient;
import com.pelmetro.app.net.ApiException;
import com.pelmetro.app.net.ArrayResultMapper;
import com.pelmetro.app.net.HttpResult;
import com.pelmetro.app.net.SchedulerTransformers;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import rx.Observable;
import rx.functions.Func1;

/**
 * Every handler below relies on the BaseLogic helpers checkResponse, hasKey, setErrorInfo,
 * sendBroadcast and sendRequest.
 */
public class FeedLogic extends BaseLogic {
    /**
     * These strings are both intent actions and the keys handed to ActionRegistry. handleIntent
     * matches them with equals, so a sender must use these exact values.
     */
    public static String actionMyFeed = "FeedLogic.ACTION_MY_FEED";
    public static String actionFeedCommunityList = "FeedLogic.ACTION_GET_FEED_COMMUNITY_LIST";
    public static String actionFeedDetail = "FeedLogic.ACTION_GET_FEED_DETAIL";
    public static String actionFeedCommentList = "FeedLogic.ACTION_GET_FEED_COMMENT_LIST";
    public static String actionCreateFeedComment = "FeedLogic.ACTION_CREATE_FEED_COMMENT";
    public static String actionFeedLike = "FeedLogic.ACTION_FEED_LIKE";
    public static String actionFeedDelete = "FeedLogic.ACTION_FEED_DELETE";

    public static String actionGetFeed = "FeedLogic.ACTION_GET_FEED";

    public static String actionFeedLikeList = "FeedLogic.ACTION_GET_FEED_LIKE_LIST";

    public static String keyMyFeedList = "key_my_feed_list";

    public FeedLogic(ApiService service) {
        super(service);

        {
            // Each action added here has a matching branch in handleIntent, so a new action needs
            // an entry in both places.
            List<String> actionList = new ArrayList<String>();
            actionList.add(actionMyFeed);
            actionList.add(actionFeedCommunityList);
            actionList.add(actionFeedDetail);
            actionList.add(actionFeedCommentList);
            actionList.add(actionCreateFeedComment);
            actionList.add(actionFeedLike);
            actionList.add(actionFeedDelete);
            actionList.add(actionGetFeed);
            actionList.add(actionFeedLikeList);
            ActionRegistry.register(this, actionList);
        }
    }


    /**
     * Rx path for the mixed selection list. mapFeedSelections turns the raw HttpResult into
     * FeedSelection items, so a non-zero code reaches subscribers as an ApiException in onError,
     * not as a list.
     */
    public static Observable<List<FeedSelection>> fetchFeedSelections() {
        return ApiClient
                .getInstance()
                .getApiService()
                .getFeedList()
                .map(new Func1<HttpResult, List<FeedSelection>>() {
                    @Override
                    public List<FeedSelection> call(HttpResult httpResult) {
                        return mapFeedSelections(httpResult);
                    }
                })
                .compose(SchedulerTransformers.<List<FeedSelection>>applySchedulers());
    }



    /**
     * Fetches one page of topics. ArrayResultMapper converts the result into FeedTopic objects,
     * and applySchedulers is composed after the map so it covers the mapped stream.
     */
    public static Observable<List<FeedTopic>> fetchFeedTopics(int pageIndex) {
        return ApiClient
                .getInstance()
                .getApiService()
                .getTopicList(pageIndex)
                .map(new ArrayResultMapper(FeedTopic.class))
                .compose(SchedulerTransformers.<List<FeedTopic>>applySchedulers());
    }

    /**
     * Same pattern as fetchFeedTopics, but with a page size and Feed as the element type.
     */
    public static Observable<List<Feed>> fetchFeeds(int pageIndex, int pageSize) {
        return ApiClient
                .getInstance()
                .getApiService()
                .getCommunity(pageIndex, pageSize)
                .map(new ArrayResultMapper(Feed.class))
                .compose(SchedulerTransformers.<List<Feed>>applySchedulers());
    }

    /**
     * Loads one page of community feeds and forwards type as the recommend flag. Code 0 is a
     * success even when "result" is absent, and then the Bundle has no "data_list" key at all, so
     * receivers must handle the key being missing.
     */
    private void loadFeedCommunity(int pageIndex, int pageSize, final int successId,
                                   final int failId, int type){
        // The Bundle is created before the handler and captured by both callbacks, so whatever a
        // callback adds to it travels with the one broadcast that callback sends.
        final Bundle data = new Bundle();

        FeedCommunityListReq req = new FeedCommunityListReq(600006);

        req.setPageIndex(pageIndex);
        req.setPageSize(pageSize);
        req.setIsRecommend(type);

        req.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                JSONObject response = null;
                List<Feed> beans = new ArrayList<>();
                int errorCode = 0;
                boolean err = true;
                try {
                    // A null body or malformed JSON throws here, and the catch turns it into
                    // DATA_EXCEPTION_ERROR.
                    String json = new String(bytes, "utf-8") ;
                    response = JSONObject.parseObject(json);
                    // checkResponse runs before the log line and before "code" is read. Anything
                    // it throws is handled the same way as a parse error.
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" + response.toJSONString());

                    // getIntValue returns 0 for a missing "code", so a body without that key is
                    // treated as success.
                    errorCode = response.getIntValue("code");// 状态码
                    if(errorCode == 0) {
                        if (hasKey(response, "result")){
                            beans = JSON.parseArray(response.getString("result"), Feed.class);
                            // The cast relies on parseArray returning an ArrayList of Parcelable
                            // Feed objects. If it throws, the catch runs while err is still true,
                            // so the response becomes a failure.
                            data.putParcelableArrayList("data_list", (ArrayList<? extends android.os.Parcelable>) beans);
                        }
                        err = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // This assignment replaces any code already read. For example, if "code" was 0
                    // and parsing "result" then threw, the failure reports DATA_EXCEPTION_ERROR
                    // rather than 0.
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                }finally {
                    // The finally block is the single exit, so exactly one of failId or successId
                    // is posted per response. If the throw came before "code" was read, errorCode
                    // is set to DATA_EXCEPTION_ERROR and the failure carries its result message.
                    if (err){
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(failId, data);
                    }else {
                        sendBroadcast(successId, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport failures are mapped from the throwable and paired with the network
                // message table, not with the result message table used for server codes.
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(failId, data);
            }
        });

        // The handler must be attached before this call, because sendRequest dispatches the
        // request and responses come back only through that handler.
        sendRequest(req);
    }



    /**
     * Deletes one feed. Only "code" is checked, so the success broadcast carries an empty Bundle.
     * Any non-zero code goes to failId with its result message.
     */
    private void deleteFeed(long feedId, final int successId, final int failId){
        final Bundle data = new Bundle();

        FeedDeleteReq req = new FeedDeleteReq(600008, feedId);

        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = null;
                JSONObject response = null;
                int errorCode = 0;
                boolean err = true;

                try {
                    json = new String(bytes, "utf-8") ;
                    response = JSONObject.parseObject(json);
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" +response.toJSONString());

                    // A missing "code" reads as 0 here too, so the delete is reported as
                    // successful.
                    errorCode = response.getIntValue("code"); // 状态码
                    if(errorCode == 0) {
                        err = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                }finally {
                    if (err){
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(failId, data);
                    }else {
                        sendBroadcast(successId, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(failId, data);
            }
        });

        sendRequest(req);
    }

    /**
     * Likes one feed. The list position is stored in the Bundle before the request, so both
     * success and failure broadcasts carry "intent_position" for the receiver to find the row.
     * handleIntent defaults it to -1.
     */
    private void likeFeed(long feedId, final int successId, final int failId, final int position){
        final Bundle data = new Bundle();
        data.putInt("intent_position", position);

        FeedLikeReq req = new FeedLikeReq(600004, feedId);

        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = null;
                JSONObject response = null;
                int errorCode = 0;
                boolean err = true;

                try {
                    json = new String(bytes, "utf-8") ;
                    response = JSONObject.parseObject(json);
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" +response.toJSONString());

                    // As in deleteFeed, success depends only on a zero "code"; no payload is
                    // parsed.
                    errorCode = response.getIntValue("code"); // 状态码
                    if(errorCode == 0) {
                        err = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                }finally {
                    if (err){
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(failId, data);
                    }else {
                        sendBroadcast(successId, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(failId, data);
            }
        });

        sendRequest(req);
    }

    /**
     * Loads a user's feeds one page at a time. Unlike loadFeedCommunity, a code-0 response always
     * carries "data_list", which is an empty list when "result" is blank or missing.
     */
    private void loadMyFeeds(long userId, final int pageIndex, int pageSize,
                           final int successId, final int failId) {
        final Bundle data = new Bundle();
        FeedListReq req = new FeedListReq(600001, userId, pageIndex, pageSize);

        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json;
                JSONObject response = null;
                List<Feed> beans =new ArrayList<>();
                int errorCode = 0;
                boolean err = true;

                try {
                    json = new String(bytes, "utf-8") ;
                    response = JSONObject.parseObject(json);
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" +response.toJSONString());

                    errorCode = response.getIntValue("code"); // 状态码
                    if(errorCode == 0) {
                        // isBlank covers both a missing key and an empty string. In either case
                        // beans stays the empty list created above.
                        if (!StringUtils.isBlank(response.getString("result")))
                            beans = JSON.parseArray(response.getString("result"), Feed.class);

                        err = false;
                        data.putParcelableArrayList("data_list", (ArrayList<? extends android.os.Parcelable>) beans);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                }finally {

                    if (err){
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(failId, data);
                    }else {
                        sendBroadcast(successId, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(failId, data);
            }
        });

        sendRequest(req);
    }


    /**
     * Posts a comment on the feed id, replying to replyToUserId under firstCommentId; handleIntent
     * passes 0 for either when the extra is absent. Success needs code 0 and a "result", which is
     * parsed as the new FeedComment under "data_object". Code 0 without "result" is reported as a
     * failure carrying code 0's result message. The broadcast ids are fixed in this method, not
     * taken from the intent.
     */
    private void createFeedComment(long id, long replyToUserId,
                                   long firstCommentId, String content) {
        final Bundle data = new Bundle();

        FeedCommentCreateReq req = new FeedCommentCreateReq(600003, id, replyToUserId, firstCommentId, content);

        req.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json;
                JSONObject response = null;
                FeedComment bean;
                int errorCode = 0;
                boolean err = true;

                try {
                    json = new String(bytes, "utf-8");
                    response = JSONObject.parseObject(json);
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" + response.toJSONString());

                    errorCode = response.getIntValue("code"); // 状态码
                    if (errorCode == 0) {
                        // err is cleared only inside this branch, which is why a code-0 response
                        // without "result" still goes to the failure broadcast.
                        if (hasKey(response, "result")) {
                            bean = JSON.parseObject(response.getString("result"), FeedComment.class);
                            data.putParcelable("data_object", bean);
                            err = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (err) {
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(187, data);
                    } else {
                        sendBroadcast(186, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(187, data);
            }
        });
        sendRequest(req);
    }


    /**
     * Sends a FeedCreateReq built by the caller, setting localOnly on it first. A code-0 response
     * counts as success, with the parsed Feed under "data_object" only when "result" is present.
     * Both outcomes are posted to fixed ids.
     */
    public static void getFeed(FeedCreateReq req) {
        final Bundle data = new Bundle();
        req.localOnly = true;
        req.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json;
                JSONObject response = null;
                Feed bean = new Feed();
                int errorCode = 0;
                boolean err = true;

                try {
                    json = new String(bytes, "utf-8") ;
                    response = JSONObject.parseObject(json);
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" +response.toJSONString());

                    errorCode = response.getIntValue("code"); // 状态码
                    if(errorCode == 0) {
                        if (hasKey(response, "result")){
                            bean = JSON.parseObject(response.getString("result"), Feed.class);
                            data.putParcelable("data_object", bean);
                        }
                        err = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                }finally {
                    if (err){
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(177, data);
                    }else {
                        sendBroadcast(176, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(177, data);
            }
        });

        sendRequest(req);
    }

    /**
     * Loads the mixed selection list with the same type mapping as mapFeedSelections, but reads
     * each array element directly as a JSONObject instead of going through FeedSelectionObj. Code
     * 0 is success even without "result", and then no "data_list" is added.
     */
    private void loadFeedSelections(final int successId, final int failId){
        final Bundle data = new Bundle();

        FeedSelectionReq req = new FeedSelectionReq(600009);

        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                JSONObject response;
                List<FeedSelection> beans = new ArrayList<FeedSelection>();
                int errorCode = 0;
                boolean err = true;

                try {
                    String json = new String(bytes, "utf-8") ;
                    response = JSONObject.parseObject(json);
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" +response.toJSONString());

                    errorCode = response.getIntValue("code"); // 状态码
                    if(errorCode == 0) {
                        if (hasKey(response, "result")){
                            int type;
                            JSONObject jsonObject;
                            JSONArray  array = JSONArray.parseArray(response.getString("result"));
                            // Each element's "type" decides how its "object" text is parsed: 1 as
                            // one Feed, 2 as a list of Talent, 3 as one Banner. Any other type
                            // still adds an entry with only its type set, so the output has one
                            // item per input element. For example, types 1, 3 and 7 give three
                            // selections, and the third has no payload.
                            for (int i = 0; i < array.size(); i++) {
                                FeedSelection bean = new FeedSelection();
                                // An element that is not a JSON object makes this cast throw, and
                                // the whole response becomes a DATA_EXCEPTION_ERROR failure.
                                jsonObject = (JSONObject) array.get(i);
                                type = jsonObject.getIntValue("type");
                                bean.setType(type);
                                if (type == 1) {
                                    LogUtils.logInfo("app", jsonObject.getString("object"));
                                    bean.setFeed(JSONObject.parseObject(jsonObject.getString("object"), Feed.class));
                                } else if (type == 2) {
                                    bean.setUserList(JSONObject.parseArray(jsonObject.getString("object"), Talent.class));
                                } else if (type == 3) {
                                    bean.setBanner(JSONObject.parseObject(jsonObject.getString("object"), Banner.class));
                                }

                                beans.add(bean);
                            }
                            data.putParcelableArrayList("data_list", (ArrayList<? extends android.os.Parcelable>) beans);
                        }
                        err = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                }finally {
                    if (err){
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(failId, data);
                    }else {
                        sendBroadcast(successId, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(failId, data);
            }
        });

        sendRequest(req);
    }

    /**
     * Fetches one feed and a page of its comments in a single call. The "result" text is parsed
     * twice: once as the Feed for "data_object", and once as a plain JSONObject so that "comments"
     * can go into "data_list". Success needs both code 0 and "result".
     */
    private void loadFeedDetail(long id, int pageIndex, int pageSize,
                         final int successId, final int failId) {
        final Bundle data = new Bundle();

        FeedGetReq req =new FeedGetReq(600007);

        req.setFeedId(id);
        req.setPageIndex(pageIndex);
        req.setPageSize(pageSize);

        req.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                JSONObject response = null;
                int errorCode = 0;
                boolean err = true;

                try {
                    String json = new String(bytes, "utf-8") ;
                    response = JSONObject.parseObject(json);
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" +response.toJSONString());

                    errorCode = response.getIntValue("code"); // 状态码
                    if(errorCode == 0) {
                        if (hasKey(response, "result")){
                            Feed feed = JSON.parseObject(response.getString("result"), Feed.class);
                            data.putParcelable("data_object", feed);

                            List<FeedComment> beans = new ArrayList<FeedComment>();
                            JSONObject jsonObject = JSON.parseObject(response.getString("result"));

                            // Without a "comments" key, "data_list" is still put, as an empty
                            // list, so a detail success always carries both keys.
                            if (hasKey(jsonObject, "comments")){
                                beans = JSON.parseArray(jsonObject.getString("comments"), FeedComment.class);
                            }

                            data.putParcelableArrayList("data_list", (ArrayList<? extends android.os.Parcelable>) beans);
                            err = false;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                }finally {
                    if (err){
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(failId, data);
                    }else {
                        sendBroadcast(successId, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(failId, data);
            }
        });

        sendRequest(req);
    }


    /**
     * Loads a page of comments for one feed. Success needs both code 0 and "result", so a code-0
     * response without "result" is posted to failId.
     */
    private void loadFeedComments(long id, int pageIndex, int pageSize,
                                final int successId, final int failId) {
        final Bundle data = new Bundle();

        FeedCommentListReq req =new FeedCommentListReq(600002);

        req.setFeedId(id);
        req.setPageIndex(pageIndex);
        req.setPageSize(pageSize);

        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json;
                JSONObject response = null;
                List<FeedComment> beans =new ArrayList<>();
                int errorCode = 0;
                boolean err = true;

                try {
                    json = new String(bytes, "utf-8") ;
                    response = JSONObject.parseObject(json);
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" +response.toJSONString());

                    errorCode = response.getIntValue("code"); // 状态码
                    if(errorCode == 0) {
                        if (hasKey(response, "result")){
                            beans = JSON.parseArray(response.getString("result"), FeedComment.class);
                            data.putParcelableArrayList("data_list", (ArrayList<? extends android.os.Parcelable>) beans);
                            err = false;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                }finally {
                    if (err){
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(failId, data);
                    }else {
                        sendBroadcast(successId, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(failId, data);
            }
        });

        sendRequest(req);
    }



    /**
     * Loads a page of the users who liked a feed, parsed as User. Code 0 is success even without
     * "result", and then "data_list" is an empty list.
     */
    private void loadFeedLikes(long id, int pageIndex, int pageSize,
                               final int successId, final int failId) {
        final Bundle data = new Bundle();
        FeedLikeListReq req = new FeedLikeListReq(
                600010, id, pageIndex, pageSize);

        req.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                JSONObject response = null;
                List<User> beans = new ArrayList<User>();
                int errorCode = 0;
                boolean err = true;
                try {
                    String json = new String(bytes, "utf-8");
                    response = JSONObject.parseObject(json);
                    checkResponse(response);
                    LogUtils.logInfo("HttpClient", "response:" + response.toJSONString());

                    errorCode = response.getIntValue("code"); // 状态码
                    if (errorCode == 0) {

                        if (hasKey(response, "result")) {
                            beans = JSONObject.parseArray(
                                    response.getString("result"), User.class);
                        }
                        err = false;
                        data.putParcelableArrayList("data_list", (ArrayList<? extends android.os.Parcelable>) beans);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (err) {
                        String message = ApiErrors.getResultMessage(errorCode);
                        setErrorInfo(data, errorCode, message);
                        sendBroadcast(failId, data);
                    } else {
                        sendBroadcast(successId, data);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                int errorCode = ApiErrors.toErrorCode(throwable);
                String message = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(data, errorCode, message);
                sendBroadcast(failId, data);
            }
        });
        sendRequest(req);
    }



    /**
     * Chooses a loader by action string. An action that matches no branch falls through and sends
     * nothing. Missing extras default to page 0, page size 10, id 0, notice ids 0 and position -1,
     * so a sender that omits the notice ids gets broadcasts posted under id 0.
     */
    @Override
    public void handleIntent(Intent intent) {
        int successId, failId, pageIndex, pageSize;
        long targetId;
        String action = intent.getAction();
        if (actionMyFeed.equals(action)) {
            pageIndex = intent.getIntExtra("intent_page_index", 0);
            pageSize = intent.getIntExtra("intent_page_size", 10);
            // The my-feed action reads the user from "intent_target_user_id", while the other
            // per-item actions read "intent_id".
            targetId = intent.getLongExtra("intent_target_user_id", 0);
            successId = intent.getIntExtra("intent_notice_id_success", 0);
            failId = intent.getIntExtra("intent_notice_id_failed", 0);
            loadMyFeeds(targetId, pageIndex, pageSize, successId, failId);

        } else if (actionFeedCommunityList.equals(action)) {
            pageIndex = intent.getIntExtra("intent_page_index", 0);
            pageSize = intent.getIntExtra("intent_page_size", 10);
            successId = intent.getIntExtra("intent_notice_id_success", 0);
            failId = intent.getIntExtra("intent_notice_id_failed", 0);
            // The type defaults to 0 and is passed through unchanged as the recommend flag of the
            // community request.
            int type = intent.getIntExtra("intent_type", 0);
            loadFeedCommunity(pageIndex, pageSize, successId, failId, type);

        } else if (actionFeedDetail.equals(action)) {
            targetId = intent.getLongExtra("intent_id", 0);
            pageIndex = intent.getIntExtra("intent_page_index", 0);
            pageSize = intent.getIntExtra("intent_page_size", 10);
            successId = intent.getIntExtra("intent_notice_id_success", 0);
            failId = intent.getIntExtra("intent_notice_id_failed", 0);
            loadFeedDetail(targetId, pageIndex, pageSize,successId, failId);

        } else if (actionFeedCommentList.equals(action)) {
            targetId = intent.getLongExtra("intent_id", 0);
            pageIndex = intent.getIntExtra("intent_page_index", 0);
            pageSize = intent.getIntExtra("intent_page_size", 10);
            successId = intent.getIntExtra("intent_notice_id_success", 0);
            failId = intent.getIntExtra("intent_notice_id_failed", 0);
            loadFeedComments(targetId,pageIndex,pageSize, successId, failId);

        } else if (actionCreateFeedComment.equals(action)) {
            targetId = intent.getLongExtra("intent_id", 0);
            long replyToUserId = intent.getLongExtra("intent_reply_to_user_id", 0);
            long firstCommentId = intent.getLongExtra("intent_parent_id", 0);
            // content is null when the extra is absent. No notice ids are read for this action
            // because createFeedComment posts to fixed ids.
            String content = intent.getStringExtra("intent_content");
            createFeedComment(targetId, replyToUserId, firstCommentId, content);
        } else if (actionFeedLike.equals(action)) {
            targetId = intent.getLongExtra("intent_id", 0);
            successId = intent.getIntExtra("intent_notice_id_success", 0);
            failId = intent.getIntExtra("intent_notice_id_failed", 0);
            int position = intent.getIntExtra("intent_position", -1);
            likeFeed(targetId, successId, failId, position);

        } else if (actionFeedDelete.equals(action)) {
            targetId = intent.getLongExtra("intent_id", 0);
            successId = intent.getIntExtra("intent_notice_id_success", 0);
            failId = intent.getIntExtra("intent_notice_id_failed", 0);
            deleteFeed( targetId, successId, failId);
        } else if (actionGetFeed.equals(action)) {

            // Despite its name, this action loads the selection list rather than a single feed,
            // and it reads only the two notice ids.
            successId = intent.getIntExtra("intent_notice_id_success", 0);
            failId = intent.getIntExtra("intent_notice_id_failed", 0);

            loadFeedSelections(successId, failId);

        } else if (actionFeedLikeList.equals(action)) {
            targetId = intent.getLongExtra("intent_id", 0);
            successId = intent.getIntExtra("intent_notice_id_success", 0);
            failId = intent.getIntExtra("intent_notice_id_failed", 0);
            pageIndex = intent.getIntExtra("intent_page_index", 0);
            pageSize = intent.getIntExtra("intent_page_size", 10);
            loadFeedLikes(targetId, pageIndex, pageSize, successId, failId);
        }
    }

    /**
     * Checks the result code before parsing, so a server error never yields a partial list. Each
     * FeedSelectionObj's type then chooses how its object string is parsed: 1 as a Feed, 2 as a
     * Talent list, 3 as a Banner, and any other value sets only the type.
     */
    private static List<FeedSelection> mapFeedSelections(HttpResult httpResult){

        if(httpResult.getCode() != 0) {
            throw new ApiException(httpResult.getCode());
        }
        List<FeedSelection> feedSelections = new ArrayList<>();
        List<FeedSelectionObj> feedSelectionObjs = JSON.parseArray(httpResult.getResult(),
                FeedSelectionObj.class);
        // The loop keeps input order and adds one FeedSelection per element, even when the type is
        // not 1, 2 or 3.
        for(int i = 0; i < feedSelectionObjs.size(); i++){
            FeedSelection feedSelection = new FeedSelection();
            int type = feedSelectionObjs.get(i).getType();
            feedSelection.setType(type);
            if(type == 1){
                feedSelection.setFeed(JSON.parseObject(feedSelectionObjs.get(i)
                        .getObject(), Feed.class));
            }else if(type == 2){
                feedSelection.setUserList(JSON.parseArray(feedSelectionObjs.get(i)
                        .getObject(), Talent.class));
            }else if(type == 3){
                feedSelection.setBanner(JSON.parseObject(feedSelectionObjs.get(i)
                        .getObject(), Banner.class));
            }
            feedSelections.add(feedSelection);
        }
        return feedSelections;
    }

}
