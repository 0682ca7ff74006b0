/*
 * Turns intents for destination, city, subject, strategy, travel, column and comment data into
 * HTTP requests, and reports each outcome as a broadcast notice carrying a Bundle. The constructor
 * registers fourteen action strings with ActionRegistry. handleIntent matches an intent's action
 * against them, reads its extras and calls one private loader. Each loader builds a request
 * object, attaches a response handler and hands it to sendRequest; every loader except loadIndex
 * handles the reply itself. Those handlers decode the body as UTF-8 JSON, read the integer "code",
 * parse "result" into Parcelable entities, then send either a success notice with the data or an
 * error notice carrying a code and message set by setErrorInfo. No per-request state is shared:
 * each loader call creates its own Bundle, and only that request's callbacks fill it.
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
import com.pelmetro.app.api.request.ColumnDetailsCommentSendReq;
import com.pelmetro.app.api.request.DestinationCityDetailReq;
import com.pelmetro.app.api.request.DestinationCityListReq;
import com.pelmetro.app.api.request.DestinationCitySpecialSaleReq;
import com.pelmetro.app.api.request.DestinationColumnListReq;
import com.pelmetro.app.api.request.DestinationDetailReq;
import com.pelmetro.app.api.request.DestinationHotReq;
import com.pelmetro.app.api.request.DestinationIndexReq;
import com.pelmetro.app.api.request.DestinationListReq;
import com.pelmetro.app.api.request.DestinationStrategyDetailReq;
import com.pelmetro.app.api.request.DestinationStrategyReq;
import com.pelmetro.app.api.request.DestinationSubjectDetailReq;
import com.pelmetro.app.api.request.DestinationSubjectReq;
import com.pelmetro.app.api.request.DestinationTravelsListReq;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.DestinationColumn;
import com.pelmetro.app.entity.SpecialSale;
import com.pelmetro.app.entity.SpecileColumn;
import com.pelmetro.app.entity.Subject;
import com.pelmetro.app.entity.SubjectItems;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * checkResponse, hasKey, setErrorInfo, sendBroadcast and sendRequest are inherited from BaseLogic.
 * The response callbacks below call all of them except sendRequest, which only the loaders call,
 * so each notice is sent from inside the callback that handled the reply.
 */
public class ApiActions extends BaseLogic {
    /**
     * handleIntent compares these action strings with Intent.getAction() using equals, so the
     * match is exact and case-sensitive. Senders should pass these constants rather than retyping
     * the text, because the text does not always follow the field name.
     */
    public static String ACTION_INDEX = "DestinationLogic.ACTION_DESTINATION_INDEX";
    public static String ACTION_SUBJECT = "DestinationLogic.ACTION_DESTINATION_SUBJECT";
    public static String ACTION_SUBJECT_DETAIL = "DestinationLogic.ACTION_DESTINATION_SUBJECT_DETAIL";
    public static String ACTION_STRATEGY = "DestinationLogic.ACTION_DESTINATION_STRATEGY";
    public static String ACTION_CITY = "DestinationLogic.DestinationLogic";
    public static String ACTION_CITY_LIST = "DestinationLogic.ACTION_DESTINATION_CITY_LIST";
    public static String ACTION_CITY_SPECIALS = "DestinationLogic.ACTION_DESTINATION_CITY_SPECIALS";
    public static String ACTION_DETAIL = "DestinationLogic.ACTION_DESTINATION_DETAIL";
    public static String ACTION_TRAVELS_LIST = "DestinationLogic.ACTION_DESTINATION_TRAVELS_LIST";
    public static String ACTION_LIST = "DestinationLogic.ACITON_DESTINATION_LIST";
    public static String ACTION_HOT = "DestinationLogic.ACTION_DESTINATION_HOT";
    public static String ACTION_GUIDE_DETAIL = "DestinationLogic.ACTION_DESTINATION_GUIDE_DETAIL";
    public static String ACTION_COLUMN_LIST = "key_destination_column_list";
    public static String ACTION_COMMENT = "key_destination_column_details_comment";


    public static String CITY_LIST_KEY = "destination_city_list";
    public static String HOT_LIST_KEY = "destination_hot_list";
    public static String STYLE_LIST_KEY = "destination_style_list";
    public static String HOME_CITY_LIST_KEY = "destination_home_city_list";

    /**
     * Bundle keys that loadSubjectDetail uses for the parsed Subject and its item list. They
     * replace the shared "data_list" key that the list loaders use, so receivers of that notice
     * must read these keys instead.
     */
    public static String SUBJECT_KEY = "key_destination_subject";
    public static String SUBJECT_ITEMS_KEY = "key_destination_subject_items";

    /**
     * Bundle key for the destination list that loadCityDetail puts into its success notice, in
     * place of "data_list".
     */
    public static String CITY_DESTINATION_LIST_KEY = "key_destination_city_destination_list";

    public static String RECOMMEND_LIST_KEY = "key_destination_recommend_list";
    public static String STRATEGIES_LIST_KEY = "key_destination_strategies_list";


    /**
     * handleIntent branches on the same fourteen strings that are listed here, so an added action
     * needs a constant, an entry in this list and a branch in handleIntent, kept in step.
     */
    public ApiActions(final ApiService service) {
        super(service);

        List<String> actions = new ArrayList<String>();
        actions.add(ACTION_INDEX);
        actions.add(ACTION_SUBJECT);
        actions.add(ACTION_SUBJECT_DETAIL);
        actions.add(ACTION_STRATEGY);
        actions.add(ACTION_CITY);
        actions.add(ACTION_CITY_LIST);
        actions.add(ACTION_CITY_SPECIALS);
        actions.add(ACTION_DETAIL);
        actions.add(ACTION_TRAVELS_LIST);
        actions.add(ACTION_LIST);
        actions.add(ACTION_HOT);
        actions.add(ACTION_GUIDE_DETAIL);
        actions.add(ACTION_COLUMN_LIST);
        actions.add(ACTION_COMMENT);

        // Runs after super(service) has finished, so the base class is fully set up before this
        // object is handed to ActionRegistry.
        ActionRegistry.register(this, actions);
    }

    /**
     * Requests the hot destination list with no paging and reports through the two notice ids
     * taken from the intent. Success needs both code 0 and a "result" key. For example, a reply
     * {"code":0} with no "result" skips the success branch, so the finally block sends the error
     * notice with code 0 and the message ApiErrors.getResultMessage(0).
     */
    private void loadHot(final int successNoticeId, final int errorNoticeId) {

        // Created once per call and captured by both callbacks, so whichever callback runs fills
        // and sends this bundle, and the bundles of separate requests never mix.
        final Bundle resultBundle = new Bundle();
        DestinationHotReq req = new DestinationHotReq(900007);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // code starts at 0. A reply whose own code is 0 but that lacks "result" therefore
                // reports 0, while any exception replaces it with DATA_EXCEPTION_ERROR in the
                // catch.
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    // Decoding as UTF-8 declares a checked exception, and a null body throws a
                    // NullPointerException. Both are caught below and end in the error notice with
                    // DATA_EXCEPTION_ERROR.
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    // Runs before the code is read, so if it throws, the error notice reports code
                    // DATA_EXCEPTION_ERROR rather than the server's code.
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    List<Destination> styles = new ArrayList<Destination>();
                    if (code == 0 && hasKey(obj, "result")) {
                        if (hasKey(obj, "result")) {
                            styles = JSON
                                    .parseArray(obj.getString("result"), Destination.class);

                        }
                        // putParcelableArrayList needs an ArrayList, which is why the list is
                        // cast. The cast checks only the list's class, not the element type. Both
                        // the empty default and fastjson's parseArray result are ArrayList
                        // instances.
                        resultBundle.putParcelableArrayList("data_list",
                                (ArrayList<? extends Parcelable>) styles);
                        isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    // Every path out of the try ends here, including an exception from decoding,
                    // checkResponse, parsing or the list cast, so exactly one notice is sent per
                    // response. If the failure happens before the code is read, the catch sets code
                    // to DATA_EXCEPTION_ERROR and the error notice carries that.
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {

                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            // The loopj handler calls this method instead of onSuccess for transport errors and
            // for HTTP statuses outside the success range. ApiErrors.toErrorCode maps the
            // Throwable to a code, and the message then comes from the network-error lookup, not
            // from the result-code lookup that onSuccess uses.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });
        // The outcome reaches callers only through the callbacks above, so callers learn it from
        // the broadcast notice and never from this method's return.
        sendRequest(req);
    }

    /**
     * Loads a page of destination columns. Unlike loadHot, success needs only code 0: a reply
     * without "result" still sends the success notice, with an empty list under "data_list". A
     * "result" that fails to parse ends in the error notice with DATA_EXCEPTION_ERROR.
     */
    private void loadColumns(final int successNoticeId, final int errorNoticeId, int pageIndex,
            int pageSize) {

        final Bundle resultBundle = new Bundle();
        DestinationColumnListReq req = new DestinationColumnListReq(9000016, pageIndex, pageSize);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    List<DestinationColumn> columns = new ArrayList<DestinationColumn>();
                    if (code == 0) {
                        if (hasKey(obj, "result")) {
                            columns = JSON
                                    .parseArray(obj.getString("result"), DestinationColumn.class);
                            // Logs the raw "result" text under a separate tag. It runs only after
                            // parseArray has returned, so a "result" that cannot be parsed is
                            // never logged here.
                            LogUtils.logInfo("app==", obj.getString("result")); 
                        }

                        // Runs whether or not "result" was present, so on success receivers always
                        // find "data_list", possibly as an empty list.
                        resultBundle.putParcelableArrayList("data_list",
                                (ArrayList<? extends Parcelable>) columns);
                        isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {

                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });
        sendRequest(req);
    }

    /**
     * Fetches a page of destinations, passing isHot to the request before the paging values.
     * Success needs both code 0 and "result"; with code 0 and no "result", the error notice goes
     * out with code 0.
     */
    private void loadDestinations(int isHot, int pageIndex, int pageSize, final int successNoticeId,
            final int errorNoticeId) {

        final Bundle resultBundle = new Bundle();
        DestinationCityListReq req = new DestinationCityListReq(900002, isHot, pageIndex, pageSize);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    List<Destination> citys = new ArrayList<Destination>();
                    if (code == 0
                            && hasKey(obj, "result")) {

                        citys = hasKey(obj, "result") ? JSON.parseArray(
                                obj.getString("result"), Destination.class) : citys;

                        // The list goes under the shared "data_list" key, so a receiver must tell
                        // this result apart from other list loaders by the notice id, not by the
                        // bundle key.
                        resultBundle.putParcelableArrayList("data_list",
                                (ArrayList<? extends Parcelable>) citys);
                        isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {

                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });
        sendRequest(req);
    }

    /**
     * subType comes first and hasSubject last among this method's parameters, but
     * DestinationSubjectReq takes them after the paging values, in the order (id, pageIndex,
     * pageSize, subType, hasSubject). Success needs code 0 and "result"; the parsed Subject list
     * goes under "data_list".
     */
    private void loadSubjects(int subType, int pageIndex, int pageSize, final int successNoticeId,
            final int errorNoticeId, int hasSubject) {

        final Bundle resultBundle = new Bundle();
        DestinationSubjectReq req = new DestinationSubjectReq(900003, pageIndex, pageSize, subType,
                hasSubject);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    List<Subject> subjects = new ArrayList<Subject>();
                    if (code == 0
                            && hasKey(obj, "result")) {

                        subjects = hasKey(obj, "result") ? JSON.parseArray(
                                obj.getString("result"), Subject.class) : subjects;

                        resultBundle.putParcelableArrayList(
                                "data_list", (ArrayList<? extends Parcelable>) subjects);
                        isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {

                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });
        sendRequest(req);
    }

    /**
     * Loads one guide by id and returns two things in one bundle: the whole "result" parsed as a
     * Destination under "intent_destination", and its nested "travels" array parsed as Travels
     * under "data_list". Success needs code 0 and "result"; code 0 without "result" sends the
     * error notice with code 0.
     */
    private void loadGuideDetail(long id, final int successNoticeId, final int errorNoticeId) {
        final Bundle resultBundle = new Bundle();
        DestinationStrategyDetailReq req = new DestinationStrategyDetailReq(9000015, id);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(obj, "result")) {
                            Destination destination = JSON.parseObject(
                                    obj.getString("result"), Destination.class);
                            resultBundle.putParcelable(
                                    "intent_destination", destination);

                            List<Travels> subjectItems = new ArrayList<Travels>();
                            // Reads "result" again as a JSONObject to reach the nested "travels".
                            // If this step or the parse below throws, the catch sends the error
                            // notice, and that bundle still holds the Destination put above next
                            // to the error info.
                            JSONObject itemObj = obj.getJSONObject("result");
                            // Only non-blank "travels" text is parsed. Otherwise the empty list
                            // stays, and success is still reported with an empty "data_list".
                            if (!StringUtils.isBlank(itemObj.getString("travels"))) {
                                subjectItems = JSON.parseArray(
                                        itemObj.getString("travels"), Travels.class);
                            }
                            resultBundle.putParcelableArrayList(
                                    "data_list", (ArrayList<? extends Parcelable>) subjectItems);
                            isSuccess = true;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {
                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });

        sendRequest(req);
    }

    /**
     * Loads a page of travels for the given id. The type from the intent is not a constructor
     * argument; it is set on the request with setType, after construction and before the handler
     * is attached.
     */
    private void loadTravels(long id, int type, int pageIndex, int pageSize, final int successNoticeId,
            final int errorNoticeId) {

        final Bundle resultBundle = new Bundle();
        DestinationTravelsListReq req = new DestinationTravelsListReq(9000014, id, pageIndex,
                pageSize);
        // Must run before sendRequest, because the request is sent with whatever type it holds at
        // that moment.
        req.setType(type);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    List<Travels> pickedTravels = new ArrayList<Travels>();
                    if (code == 0) {
                        // isSuccess is set only after "result" is parsed. Once code is 0, the
                        // success notice goes out even when "result" is missing; the bundle then
                        // has no "data_list" entry, so receivers of this notice must allow for
                        // that. A "result" that fails to parse ends in the error notice.
                        if (hasKey(obj, "result")) {

                            pickedTravels = JSON.parseArray(obj.getString("result"),
                                    Travels.class);
                            resultBundle.putParcelableArrayList(
                                    "data_list", (ArrayList<? extends Parcelable>) pickedTravels);
                        }
                        isSuccess = true;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {

                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });
        sendRequest(req);

    }

    // comment results are always reported with notice ids 98 (success) and 99 (failure)
    private void postComment(long form_id, String content, long reply_user_id,
            long comment_id) {

        // Posts a comment for form_id. reply_user_id and comment_id come from the intent and are 0
        // when their extras are absent, and content can be null. Unlike the other loaders, this
        // method takes no notice ids from its caller.
        final Bundle resultBundle = new Bundle();
        // The request constructor takes its arguments in the order (id, form_id, reply_user_id,
        // comment_id, content), which is not this method's parameter order.
        final ColumnDetailsCommentSendReq req = new ColumnDetailsCommentSendReq(
                9000017, form_id, reply_user_id, comment_id, content);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);// 检测是否正常返回
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    // Success needs only code 0, and "result" is not checked with hasKey first.
                    // When "result" is missing, getString yields null and fastjson's parseObject
                    // returns null for null text, so success goes out with no "data_object" entry.
                    if (code == 0) {
                        SpecileColumn comment = JSON.parseObject(obj.getString("result"),
                                SpecileColumn.class);
                        if (comment != null)
                            resultBundle.putParcelable("data_object", comment);
                        isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(98, resultBundle);
                    } else {
                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(99, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(99, resultBundle);
            }
        });
        sendRequest(req);
    }

    /**
     * Searches destinations by keyword, narrowed by city id and coordinates, which are set through
     * setters after construction. A missing "intent_keyword" extra reaches the request as null.
     * Success needs only code 0, so a reply without "result" sends an empty "data_list".
     */
    private void searchDestinations(String keyword, final int successNoticeId,
            final int errorNoticeId, int pageIndex, int pageSize, long cityId, double lat,
            double lng) {

        final Bundle resultBundle = new Bundle();
        // Uses the same numeric id as loadDestinations, but a different request class with
        // keyword, city and coordinate fields.
        DestinationListReq req = new DestinationListReq(900002, keyword, pageIndex, pageSize);
        req.setCityId(cityId);
        req.setLat(lat);
        req.setLng(lng);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");

                    List<Destination> conditions = new ArrayList<Destination>();

                    if (code == 0) {
                        if (hasKey(obj, "result")) {
                            conditions = hasKey(obj, "result") ? JSON.parseArray(
                                    obj.getString("result"), Destination.class) : conditions;
                        }

                        resultBundle.putParcelableArrayList(
                                "data_list",
                                (ArrayList<? extends Parcelable>) conditions);
                        isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {

                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });
        sendRequest(req);
    }

    /**
     * Loads the index data for a city. The cache key comes from the intent and is null when the
     * extra is missing; cityId is 0 when its extra is missing. Unlike the other loaders, this
     * method neither parses the reply nor sends notices itself.
     */
    private void loadIndex(String key, long cityId) {

        final Bundle resultBundle = new Bundle();

        DestinationIndexReq req = new DestinationIndexReq(900001);
        req.setCacheKey(key);
        req.setCityId(cityId);
        // Notice ids 56 for success and 57 for failure are fixed here rather than read from the
        // intent, so receivers of the index result must listen on those two ids.
        req.setSuccessCode(56);
        req.setFailCode(57);
        // ApiResponseHandler receives the configured request, carrying its cache key and codes,
        // together with this bundle. Reply handling for this action therefore happens in that
        // handler, not in this class.
        req.setHandler(new ApiResponseHandler(req, resultBundle));
        sendRequest(req);
    }

    /**
     * Loads a page of special sales. Success needs both code 0 and "result"; the parsed
     * SpecialSale list goes under "data_list", and code 0 without "result" sends the error notice
     * with code 0.
     */
    private void loadSpecialSales(int pageIndex, int pageSize, final int successNoticeId,
            final int errorNoticeId) {

        final Bundle resultBundle = new Bundle();
        DestinationCitySpecialSaleReq req = new DestinationCitySpecialSaleReq(9000012, pageIndex,
                pageSize);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    List<SpecialSale> productPlans = new ArrayList<SpecialSale>();
                    if (code == 0
                            && hasKey(obj, "result")) {
                        if (hasKey(obj, "result")) {
                            productPlans = hasKey(obj, "result") ? JSON.parseArray(
                                    obj.getString("result"), SpecialSale.class)
                                    : productPlans;
                        }

                        resultBundle.putParcelableArrayList(
                                "data_list",
                                (ArrayList<? extends Parcelable>) productPlans);
                        isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {

                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });
        sendRequest(req);

    }

    /**
     * Loads one destination by id. "result" is parsed as a Destination under "intent_destination",
     * and its nested "destinationList" array is parsed as Destination items under "data_list".
     * Success needs code 0 and "result".
     */
    private void loadDestinationDetail(long id, final int successNoticeId,
            final int errorNoticeId) {

        final Bundle resultBundle = new Bundle();
        DestinationDetailReq req = new DestinationDetailReq(9000013, id);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(obj, "result")) {
                            Destination destination = JSON.parseObject(obj.getString("result"),
                                    Destination.class);
                            resultBundle.putParcelable("intent_destination", destination);

                            List<Destination> subjectItems = new ArrayList<Destination>();
                            // If reading "result" as a JSONObject or parsing "destinationList"
                            // throws, the error notice goes out with DATA_EXCEPTION_ERROR, and the
                            // bundle still holds the Destination put just above.
                            JSONObject itemObj = obj.getJSONObject("result");
                            // A blank "destinationList" leaves the list empty, and success is
                            // still reported.
                            if (!StringUtils.isBlank(itemObj.getString("destinationList"))) {
                                subjectItems = JSON.parseArray(
                                        itemObj.getString("destinationList"), Destination.class);
                            }
                            resultBundle
                                    .putParcelableArrayList("data_list",
                                            (ArrayList<? extends Parcelable>) subjectItems);
                            isSuccess = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {
                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });

        sendRequest(req);
    }

    /**
     * Loads a page of strategies. The items are parsed as Subject, just as in loadSubjects, so
     * receivers of both notices get the same element type under "data_list". Success needs code 0
     * and "result".
     */
    private void loadStrategies(int pageIndex, int pageSize, final int successNoticeId,
            final int errorNoticeId) {

        final Bundle resultBundle = new Bundle();
        DestinationStrategyReq req = new DestinationStrategyReq(900004, pageIndex, pageSize);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    List<Subject> subjects = new ArrayList<Subject>();
                    if (code == 0
                            && hasKey(obj, "result")) {
                        if (hasKey(obj, "result")) {
                            subjects = hasKey(obj, "result") ? JSON.parseArray(
                                    obj.getString("result"), Subject.class) : subjects;
                        }

                        resultBundle.putParcelableArrayList(
                                "data_list", (ArrayList<? extends Parcelable>) subjects);
                        isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {

                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {

                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);
            }
        });
        sendRequest(req);
    }

    /**
     * Loads one city by id. Inside "result", "city" and "destination" are each optional: a missing
     * "city" leaves "intent_city" unset, and a missing "destination" gives an empty list. Both
     * cases still succeed as long as code is 0 and "result" exists.
     */
    private void loadCityDetail(long id, final int successNoticeId, final int errorNoticeId) {
        final Bundle resultBundle = new Bundle();
        DestinationCityDetailReq req = new DestinationCityDetailReq(9000010, id);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(obj, "result")) {
                            // "result" is parsed on its own into resultObj so that its "city" and
                            // "destination" keys can be checked one by one.
                            JSONObject resultObj = JSON.parseObject(obj.getString("result"));
                            if (hasKey(resultObj, "city")) {
                                City city = JSON.parseObject(
                                        resultObj.getString("city"), City.class);
                                resultBundle.putParcelable("intent_city", city);
                            }

                            List<Destination> destinations = new ArrayList<Destination>();
                            if (hasKey(resultObj, "destination")) {
                                destinations = JSON.parseArray(
                                        resultObj.getString("destination"), Destination.class);
                            }

                            // Stored under CITY_DESTINATION_LIST_KEY, so receivers of this notice
                            // must read that key, not "data_list". The key is put even when the
                            // list is empty.
                            resultBundle.putParcelableArrayList(
                                    ApiActions.CITY_DESTINATION_LIST_KEY,
                                    (ArrayList<? extends Parcelable>) destinations);

                            isSuccess = true;

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {
                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);

            }
        });
        sendRequest(req);
    }

    /**
     * Loads one subject by id. "result" is parsed twice: once as a Subject stored under
     * SUBJECT_KEY, and once as a JSONObject used only to reach its "items" array. Success needs
     * code 0 and "result".
     */
    private void loadSubjectDetail(long id, final int successNoticeId, final int errorNoticeId) {
        final Bundle resultBundle = new Bundle();
        DestinationSubjectDetailReq req = new DestinationSubjectDetailReq(900009, id);
        req.setHandler(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int code = 0;
                JSONObject obj = null;
                boolean isSuccess = false;
                try {
                    obj = JSONObject.parseObject(new String(responseBody, "utf-8"));
                    checkResponse(obj);
                    LogUtils.logInfo("HttpClient", "response:" + obj.toJSONString());

                    code = obj.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(obj, "result")) {
                            Subject subject = JSON.parseObject(obj.getString("result"),
                                    Subject.class);
                            resultBundle.putParcelable(ApiActions.SUBJECT_KEY, subject);
                            JSONObject itemObj = JSON.parseObject(obj.getString("result"));
                            List<SubjectItems> subjectItems = new ArrayList<SubjectItems>();
                            // A missing "items" key keeps the empty list, so SUBJECT_ITEMS_KEY is
                            // always present on success.
                            subjectItems = hasKey(itemObj, "items") ? JSON.parseArray(
                                    itemObj.getString("items"), SubjectItems.class) : subjectItems;
                            resultBundle.putParcelableArrayList(ApiActions.SUBJECT_ITEMS_KEY,
                                    (ArrayList<? extends Parcelable>) subjectItems);
                            isSuccess = true;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (isSuccess) {
                        sendBroadcast(successNoticeId, resultBundle);
                    } else {
                        String errMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(resultBundle, code, errMessage);
                        sendBroadcast(errorNoticeId, resultBundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                int code = ApiErrors.toErrorCode(error);
                String errMessage = ApiErrors.getNetworkErrorMessage(code);
                setErrorInfo(resultBundle, code, errMessage);
                sendBroadcast(errorNoticeId, resultBundle);

            }
        });
        sendRequest(req);
    }

    /**
     * Dispatches on the intent's action string. An action that matches no branch, including a null
     * action, does nothing and sends no notice. Every missing int or long extra defaults to 0, so
     * an intent sent without notice ids still gets its result broadcast, under id 0.
     */
    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_INDEX.equals(action)) {
            String key = intent.getStringExtra("intent_cache_key");
            long cityId = intent.getLongExtra("intent_city_id", 0);
            loadIndex(key, cityId);

        } else if (ACTION_SUBJECT.equals(action)) {

            int subject_type = intent.getIntExtra("intent_type", 0);
            // The subject branch reads its has-subject flag from the extra key "hasType", which
            // does not use the "intent_" prefix of the other keys. Senders must use exactly this
            // key.
            int has_subject = intent.getIntExtra("hasType", 0);

            int page_index = intent.getIntExtra("intent_page_index", 0);

            int page_size = intent.getIntExtra("intent_page_size", 0);

            int notice_success_id = intent.getIntExtra("intent_notice_id_success", 0);

            int notice_fail_id = intent.getIntExtra("intent_notice_id_failed", 0);

            loadSubjects(
                    subject_type, page_index, page_size,
                    notice_success_id, notice_fail_id, has_subject);
        } else if (ACTION_SUBJECT_DETAIL.equals(action)) {
            // The subject detail and travels branches read their id from "intent_id"; the city
            // branch reads "intent_city_id", and the detail and guide branches read
            // "intent_desination_id".
            long id = intent.getLongExtra("intent_id", 0);
            loadSubjectDetail(id, intent.getIntExtra("intent_notice_id_success", 0),
                    intent.getIntExtra("intent_notice_id_failed", 0));
        } else if (ACTION_STRATEGY.equals(action)) {

            int page_index = intent.getIntExtra("intent_page_index", 0);

            int page_size = intent.getIntExtra("intent_page_size", 0);

            int notice_success_id = intent.getIntExtra("intent_notice_id_success", 0);

            int notice_fail_id = intent.getIntExtra("intent_notice_id_failed", 0);

            loadStrategies(
                    page_index, page_size,
                    notice_success_id, notice_fail_id);
        } else if (ACTION_CITY.equals(action)) {
            // A missing city id reaches the request as 0, because this method passes the value on
            // without checking it.
            long id = intent.getLongExtra("intent_city_id", 0);
            loadCityDetail(id, intent.getIntExtra("intent_notice_id_success", 0),
                    intent.getIntExtra("intent_notice_id_failed", 0));
        } else if (ACTION_CITY_LIST.equals(action)) {
            int is_hot = intent.getIntExtra("intent_ishot", 0);

            int notice_success_id = intent.getIntExtra("intent_notice_id_success", 0);

            int notice_fail_id = intent.getIntExtra("intent_notice_id_failed", 0);

            int page_index = intent.getIntExtra("intent_page_index", 0);

            int page_size = intent.getIntExtra("intent_page_size", 0);

            loadDestinations(
                    is_hot,
                    page_index, page_size,
                    notice_success_id, notice_fail_id);
        } else if (ACTION_CITY_SPECIALS.equals(action)) {

            int notice_success_id = intent.getIntExtra("intent_notice_id_success", 0);

            int notice_fail_id = intent.getIntExtra("intent_notice_id_failed", 0);

            int page_index = intent.getIntExtra("intent_page_index", 0);

            int page_size = intent.getIntExtra("intent_page_size", 0);

            loadSpecialSales(
                    page_index, page_size,
                    notice_success_id, notice_fail_id);

        } else if (ACTION_DETAIL.equals(action)) {
            // Reads the key exactly as it is spelled here. ACTION_GUIDE_DETAIL reads the same key,
            // so senders of both actions must match it letter for letter.
            long id = intent.getLongExtra("intent_desination_id", 0);
            loadDestinationDetail(
                    id,
                    intent.getIntExtra("intent_notice_id_success", 0),
                    intent.getIntExtra("intent_notice_id_failed", 0));

        } else if (ACTION_TRAVELS_LIST.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);

            int notice_success_id = intent.getIntExtra("intent_notice_id_success", 0);

            int notice_fail_id = intent.getIntExtra("intent_notice_id_failed", 0);

            int page_index = intent.getIntExtra("intent_page_index", 0);

            int page_size = intent.getIntExtra("intent_page_size", 0);

            // The type is read inline with a default of 0 and passed on to loadTravels, which sets
            // it on the request with setType.
            loadTravels(id, intent.getIntExtra("intent_type", 0), page_index, page_size, notice_success_id, notice_fail_id);

        } else if (ACTION_LIST.equals(action)) {

            String keyword = intent.getStringExtra("intent_keyword");

            int notice_success_id = intent.getIntExtra("intent_notice_id_success", 0);

            int notice_fail_id = intent.getIntExtra("intent_notice_id_failed", 0);

            int page_index = intent.getIntExtra("intent_page_index", 0);

            int page_size = intent.getIntExtra("intent_page_size", 0);

            long cityId = intent.getLongExtra("intent_city_id", 0);

            // Missing coordinates default to 0.0 and are passed on as real values, so this branch
            // cannot tell a missing extra from a true zero.
            double lat = intent.getDoubleExtra("intent_lat", 0);

            double lng = intent.getDoubleExtra("intent_lng", 0);

            searchDestinations(
                    keyword,
                    notice_success_id, notice_fail_id, page_index, page_size,
                    cityId,
                    lat, lng);

        } else if (ACTION_HOT.equals(action)) {

            int notice_success_id = intent.getIntExtra("intent_notice_id_success", 0);

            int notice_fail_id = intent.getIntExtra("intent_notice_id_failed", 0);

            loadHot(notice_success_id, notice_fail_id);
        } else if (ACTION_GUIDE_DETAIL.equals(action)) {
            long id = intent.getLongExtra("intent_desination_id", 0);
            loadGuideDetail(
                    id,
                    intent.getIntExtra("intent_notice_id_success", 0),
                    intent.getIntExtra("intent_notice_id_failed", 0));

        } else if (ACTION_COLUMN_LIST.equals(action)) {

            // Reads the page size before the page index, but passes them to loadColumns in its
            // parameter order (success id, error id, index, size).
            int pageSize = intent.getIntExtra("intent_page_size", 0);

            int pageIndex = intent.getIntExtra("intent_page_index", 0);

            int notice_success_id = intent.getIntExtra("intent_notice_id_success", 0);

            int notice_fail_id = intent.getIntExtra("intent_notice_id_failed", 0);
            loadColumns(
                    notice_success_id,
                    notice_fail_id,
                    pageIndex,
                    pageSize);

        } else if (ACTION_COMMENT.equals(action)) {
            // Reply target and parent comment default to 0 when their extras are absent, and
            // content is null if "intent_content" is missing. None of these values is checked
            // before postComment is called.
            long formId = intent.getLongExtra("intent_id", 0);

            String content = intent.getStringExtra("intent_content");

            long replytoId = intent.getLongExtra("intent_reply_to_user_id", 0);

            long commentId = intent.getLongExtra("intent_parent_id", 0);

            postComment(formId, content, replytoId, commentId);
        }

    }
}
