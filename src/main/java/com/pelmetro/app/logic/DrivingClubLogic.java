/*
 * Turns club, post, member, topic, tag and car-catalog intents into API requests and reports each
 * result as a numbered broadcast that carries a Bundle. handleIntent matches the intent action,
 * reads its extras with fixed defaults and passes them to one method per request; each method
 * builds a request object, attaches a response handler and calls sendRequest. Every inline handler
 * decodes the body as UTF-8 JSON, runs checkResponse and treats a "code" of 0 as success, copying
 * parsed entities into the Bundle; any other outcome sends the failure id with setErrorInfo. Each
 * call creates its own Bundle, so requests share no mutable state beyond the static strings. Eight
 * methods are public static and can be called without an instance; four of them are never reached
 * from handleIntent.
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
import com.pelmetro.app.api.request.CarBrandRequest;
import com.pelmetro.app.api.request.CarModelReq;
import com.pelmetro.app.api.request.ClubApplicationsReq;
import com.pelmetro.app.api.request.ClubApplyReq;
import com.pelmetro.app.api.request.ClubCreate;
import com.pelmetro.app.api.request.ClubGet;
import com.pelmetro.app.api.request.ClubIndex;
import com.pelmetro.app.api.request.ClubList;
import com.pelmetro.app.api.request.ClubMemberAuditing;
import com.pelmetro.app.api.request.ClubMemberList;
import com.pelmetro.app.api.request.ClubMemberRemove;
import com.pelmetro.app.api.request.ClubMemberUpdate;
import com.pelmetro.app.api.request.ClubPostCommentCreate;
import com.pelmetro.app.api.request.ClubPostList;
import com.pelmetro.app.api.request.ClubPostCreate;
import com.pelmetro.app.api.request.ClubPostDel;
import com.pelmetro.app.api.request.ClubPostDetail;
import com.pelmetro.app.api.request.ClubPostEssence;
import com.pelmetro.app.api.request.ClubPostLikeList;
import com.pelmetro.app.api.request.ClubPostLikes;
import com.pelmetro.app.api.request.ClubPostQuery;
import com.pelmetro.app.api.request.ClubPostStick;
import com.pelmetro.app.api.request.ClubPostUpdate;
import com.pelmetro.app.api.request.ClubQuit;
import com.pelmetro.app.api.request.ClubUpdateReq;
import com.pelmetro.app.api.request.ClubTagsListReq;
import com.pelmetro.app.api.request.ClubPostDetailReq;
import com.pelmetro.app.api.request.ClubPostListReq;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.CarBrand;
import com.pelmetro.app.entity.CarModel;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.ClubApplications;
import com.pelmetro.app.entity.ClubMember;
import com.pelmetro.app.entity.Post;
import com.pelmetro.app.entity.PostComment;
import com.pelmetro.app.entity.PostDetailPhoto;
import com.pelmetro.app.entity.PostLikeUser;
import com.pelmetro.app.entity.Topic;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Each request method here follows the same shape: create a fresh Bundle, put any echo values such
 * as the list position into it before sending, attach a handler, then call sendRequest. Both the
 * success and the failure broadcast use that one Bundle, so values put before sending reach the
 * receiver either way. Network failures go through onFailure, which ignores the status code and
 * the body and derives the error only from the Throwable.
 */
public class DrivingClubLogic extends BaseLogic {

    /**
     * Action strings that handleIntent compares by equals, so an intent must carry exactly one of
     * these values to be handled. All 28 values differ, so at most one branch can match any
     * intent. The constructor registers every one of them, whether or not handleIntent has a
     * branch for it.
     */
    public static String actionGetCarBrand = "DrivingClubLogic.ACTION_GET_CAR_BRAND";
    public static String actionGetCarModel = "DrivingClubLogic.ACTION_GET_CAR_MODEL";
    public static String actionDrivingClubIndex = "DrivingClubLogic.ACTION_DRIVINGCLUB_INDEX";
    public static String actionDrivingClubDetail = "DrivingClubLogic.ACTION_DRIVINGCLUB_DETAIL";
    public static String actionDrivingClubApply = "DrivingClubLogic.ACTION_DRIVINGCLUB_APPLY";
    public static String actionDrivingClubQuit = "DrivingClubLogic.ACTION_DRIVINGCLUB_QUIT";
    public static String actionGetDrivingClubMembers = "DrivingClubLogic.ACTION_GET_DRIVINGCLUB_MEMBERS";
    public static String actionGetDrivingClubList = "DrivingClubLogic.ACTION_GET_DRIVINGCLUB_LIST";
    public static String actionGetApplicationList = "DrivingClubLogic.ACTION_GET_APPLICATION_LIST";
    public static String actionMemberAudit = "DrivingClubLogic.ACTION_MEMBER_AUDIT";
    public static String actionDrivingClubCreate = "DrivingClubLogic.ACTION_DRIVINGCLUB_CREATE";
    /**
     * handleIntent has no branch for this action, for actionDrivingClubPostUpdate or for
     * actionDrivingClubPostCommentCreate, so an intent carrying one of them sends nothing. The
     * matching requests are sent only when createPost, updatePost or createPostComment is called
     * directly.
     */
    public static String actionDrivingClubPostCreate = "DrivingClubLogic.ACTION_DRIVINGCLUB_POST_CREATE";
    public static String actionDrivingClubPostUpdate = "DrivingClubLogic.ACTION_DRIVINGCLUB_POST_UPDATE";
    public static String actionDrivingClubPostDel = "DrivingClubLogic.ACTION_DRIVINGCLUB_POST_DEL";
    public static String actionGetDrivingClubPostDetail = "DrivingClubLogic.ACTION_GET_DRIVINGCLUB_POST_DETAIL";
    public static String actionGetDrivingClubPostList = "DrivingClubLogic.ACTION_GET_DRIVINGCLUB_POST_LIST";
    public static String actionDrivingClubPostLikes = "DrivingClubLogic.ACTION_DRIVINGCLUB_POST_LIKES";
    public static String actionDrivingClubPostCommentCreate = "DrivingClubLogic.ACTION_DRIVINGCLUB_POST_COMMENT_CREATE";
    public static String actionDrivingClubPostCommentDel = "DrivingClubLogic.ACTION_DRIVINGCLUB_POST_COMMENT_DEL";
    public static String actionGetDrivingClubPostCommentList = "DrivingClubLogic.ACTION_GET_DRIVINGCLUB_POST_COMMENT_LIST";
    public static String actionSetMemberLevel = "DrivingClubLogic.ACTION_SET_MEMBER_LEVEL";
    public static String actionDelMember = "DrivingClubLogic.ACTION_DEL_MEMBER";
    public static String actionGetTopicList = "DrivingClubLogic.ACTION_GET_TOPIC_LIST";
    public static String actionGetTopicDetail = "DrivingClubLogic.ACTION_GET_TOPIC_DETAIL";
    public static String actionGetPostLikeList = "DrivingClubLogic.ACTION_GET_POST_LIKE_LIST";
    public static String actionPostEssence = "DrivingClubLogic.ACTION_POST_ESSENCE";
    public static String actionPostStick = "DrivingClubLogic.ACTION_POST_STICK";
    public static String actionGetTagsList = "DrivingClubLogic.ACTION_GET_TAGS_LIST";

    /**
     * Bundle keys for result data. loadCarModels writes keyBrandList and keyModelList,
     * loadClubApplyStatus writes keyApplyStatus, and loadPostDetail writes keyPhotoList and
     * keyLikeUserList. Every other list in this class goes under the literal "data_list" and
     * single entities under "data_object", so receivers must read those literals as well as these
     * fields.
     */
    public static String keyBrandList = "DrivingClubLogic.KEY_BRAND_LIST";
    public static String keyModelList = "DrivingClubLogic.KEY_MODEL_LIST";
    public static String keyIndexBannerList = "DrivingClubLogic.KEY_INDEX_BANNER_LIST";
    public static String keyIndexRecommendClubList = "DrivingClubLogic.KEY_INDEX_RECOMMEND_CLUB_LIST";
    public static String keyIndexPopularityClubList = "DrivingClubLogic.KEY_INDEX_POPULARITY_CLUB_LIST";
    public static String keyIndexTravelsList = "DrivingClubLogic.KEY_INDEX_TRAVELS_LIST";
    public static String keyApplyStatus = "DrivingClubLogic.KEY_APPLY_STATUS";
    public static String keyPhotoList = "DrivingClubLogic.KEY_PHOTO_LIST";
    public static String keyLikeUserList = "DrivingClubLogic.KEY_LIKEUSER_LIST";
    public static String keyCommentList = "DrivingClubLogic.KEY_COMMENT_LIST";

    /**
     * Hands apiService to BaseLogic before building the action list, so the base class is set up
     * before this instance is registered.
     */
    public DrivingClubLogic(ApiService apiService) {
        super(apiService);

        // The list is passed to ActionRegistry.register together with this instance once the
        // constructor has added all 28 actions; an action left out of the list is not registered
        // here, even if handleIntent has a branch for it.
        List<String> actionList = new ArrayList<String>();
        actionList.add(actionGetCarBrand);
        actionList.add(actionGetCarModel);
        actionList.add(actionDrivingClubIndex);
        actionList.add(actionDrivingClubDetail);
        actionList.add(actionDrivingClubApply);
        actionList.add(actionDrivingClubQuit);
        actionList.add(actionGetDrivingClubMembers);
        actionList.add(actionGetDrivingClubList);
        actionList.add(actionGetApplicationList);
        actionList.add(actionDrivingClubCreate);
        actionList.add(actionDrivingClubPostCreate);
        actionList.add(actionDrivingClubPostUpdate);
        actionList.add(actionDrivingClubPostDel);
        actionList.add(actionGetDrivingClubPostDetail);
        actionList.add(actionGetDrivingClubPostList);
        actionList.add(actionDrivingClubPostLikes);
        actionList.add(actionDrivingClubPostCommentCreate);
        actionList.add(actionDrivingClubPostCommentDel);
        actionList.add(actionGetDrivingClubPostCommentList);
        actionList.add(actionSetMemberLevel);
        actionList.add(actionDelMember);
        actionList.add(actionGetTopicList);
        actionList.add(actionGetTopicDetail);
        actionList.add(actionGetPostLikeList);
        actionList.add(actionPostEssence);
        actionList.add(actionPostStick);
        actionList.add(actionMemberAudit);
        actionList.add(actionGetTagsList);
        ActionRegistry.register(this, actionList);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Branches are tested in order with equals on the constant, so a null action matches none
        // of them and the method returns without sending anything. An unknown action also falls
        // through every branch silently.
        String action = intent.getAction();
        if (actionGetCarBrand.equals(action)) {
            loadCarBrands();
        } else if (actionGetCarModel.equals(action)) {
            // A missing brand extra gives 0, and 0 is passed unchanged into CarModelReq; no branch
            // here checks whether an id is positive before sending.
            long carBrandId = intent.getLongExtra("intent_car_brand_id", 0);
            loadCarModels(carBrandId);
        } else if (actionDrivingClubIndex.equals(action)) {
            // The cache key may be null when the extra is absent; it is handed to the request as
            // is, and loadIndex does not inspect it.
            String cacheKey = intent.getStringExtra("intent_cache_key");
            loadIndex(cacheKey);
        } else if (actionDrivingClubDetail.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);
            // Only this branch has non-zero notice-id defaults, 250 and 251. An intent carrying
            // just intent_id therefore reports on 250 or 251, while the other branches report on 0
            // unless the sender supplies ids.
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 250);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 251);
            loadClub(id, noticeIdSuccess, noticeIdFailed);
        } else if (actionDrivingClubApply.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            // The position defaults to -1 and is not used by the request; loadClubApplyStatus puts
            // it into the Bundle under "intent_position", so the receiver gets back the value it
            // sent, or -1 when it sent none.
            int pos = intent.getIntExtra("intent_position", -1);
            loadClubApplyStatus(id, noticeIdSuccess, noticeIdFailed, pos);
        } else if (actionDrivingClubQuit.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            // Same extras and defaults as the apply branch; quitClub also echoes the position back
            // in both the success and the failure broadcast.
            int pos = intent.getIntExtra("intent_position", -1);
            quitClub(id, noticeIdSuccess, noticeIdFailed, pos);
        } else if (actionGetDrivingClubMembers.equals(action)) {
            long clubId = intent.getLongExtra("intent_id", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            // Paging defaults are page 0 with 10 items, the same defaults used by every paged
            // branch in this method.
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            loadClubMembers(clubId, pageIndex, pageSize, noticeIdSuccess, noticeIdFailed);
        } else if (actionGetDrivingClubList.equals(action)) {
            // Every filter read here is set on the request unconditionally, so a missing id goes
            // out as 0 and a missing tag or keyword as null; unlike the post-list branch there is
            // no positive-id check.
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            long memberId = intent.getLongExtra("intent_member_id", 0);
            long creatorId = intent.getLongExtra("intent_creator_id", 0);
            long cityId = intent.getLongExtra("intent_city_id", 0);
            long carModelId = intent.getLongExtra("intent_car_model_id", 0);
            int isRank = intent.getIntExtra("intent_is_rank", 0);
            int isNear = intent.getIntExtra("intent_is_near", 0);
            // Coordinates default to 0.0 when the sender omits them; they travel as extra headers
            // rather than as request fields.
            double bdLat = intent.getDoubleExtra("location_bd_lat", 0);
            double bdLng = intent.getDoubleExtra("location_bd_lng", 0);
            String tag = intent.getStringExtra("intent_tag");
            String keyword = intent.getStringExtra("intent_keyword");
            // The ClubList is built here and passed whole to loadClubList, which only attaches the
            // handler; any new filter has to be read and set in this branch.
            ClubList req = new ClubList(700001);
            req.setPageIndex(pageIndex);
            req.setPageSize(pageSize);
            req.setMemberId(memberId);
            req.setCreatorId(creatorId);
            req.setCityId(cityId);
            req.setCarModelId(carModelId);
            req.setTag(tag);
            // The rank flag is stored with setActivity and the near flag with setLocation; both
            // default to 0.
            req.setActivity(isRank);
            req.setLocation(isNear);
            req.setKeyword(keyword);
            // Each coordinate becomes a string by concatenation with "", so a latitude of 31.2 is
            // sent as "31.2" and an absent one as "0.0".
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("location_bd_lat", bdLat + "");
            headers.put("location_bd_lng", bdLng + "");
            req.setExtraHeaders(headers);
            loadClubList(req, noticeIdSuccess, noticeIdFailed);
        } else if (actionDrivingClubCreate.equals(action)) {
            // All string fields may be null when the extras are missing; they are copied into the
            // request without checks. createClub reports on fixed ids 290 and 291, so this branch
            // reads no notice ids.
            ClubCreate req = new ClubCreate(700008);
            long cityId = intent.getLongExtra("intent_city_id", 0);
            long modelId = intent.getLongExtra("intent_car_model_id", 0);
            String clubName = intent.getStringExtra("intent_club_name");
            String desc = intent.getStringExtra("intent_club_desc");
            String tags = intent.getStringExtra("intent_tag");
            String userName = intent.getStringExtra("intent_user_name");
            String userIdentification = intent.getStringExtra("intent_user_identification");
            String userPhone = intent.getStringExtra("intent_user_phone");
            String checkCode = intent.getStringExtra("intent_check_code");
            // The request field names differ from the extra names: intent_user_name becomes the
            // applicant name, intent_user_identification the applicant card number,
            // intent_user_phone the applicant phone number.
            req.setCityId(cityId);
            req.setCarModelId(modelId);
            req.setName(clubName);
            req.setDescription(desc);
            req.setTags(tags);
            req.setApplicantName(userName);
            req.setApplicantCardNo(userIdentification);
            req.setApplicantPhoneNo(userPhone);
            req.setCheckCode(checkCode);
            createClub(req);
        } else if (actionMemberAudit.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);
            long userId = intent.getLongExtra("intent_user_id", 0);
            // The audit result comes from "intent_type" with default 0 and is passed as the type
            // argument of ClubMemberAuditing without any range check.
            int auditResult = intent.getIntExtra("intent_type", 0);
            int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
            int failNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
            int position = intent.getIntExtra("intent_position", -1);
            auditMember(id, userId, auditResult, successNoticeId, failNoticeId, position);
        } else if (actionDrivingClubPostDel.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);
            // Only the id is read; deletePost reports on fixed ids 298 and 299 and puts nothing
            // into its Bundle, so the receiver gets no position back.
            deletePost(id);
        } else if (actionGetDrivingClubPostDetail.equals(action)) {
            long postId = intent.getLongExtra("intent_id", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            // Paging extras are forwarded to ClubPostDetail, so the detail request itself is paged
            // with defaults 0 and 10.
            loadPostDetail(postId, pageIndex, pageSize, noticeIdSuccess, noticeIdFailed);
        } else if (actionGetDrivingClubPostList.equals(action)) {
            long clubId = intent.getLongExtra("intent_id", 0);
            long topicId = intent.getLongExtra("intent_topic_id", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            // The query criteria default to -1 and, unlike the ids below, are always set on the
            // request.
            int queryCriteria = intent.getIntExtra("intent_type", -1);
            ClubPostQuery clubPostQuery = new ClubPostQuery(700015);
            // Ids are set only when positive, so a missing or zero id leaves that field at
            // whatever the request holds by default. Example: clubId 0 with topicId 7 sends a
            // query carrying only the topic id.
            if (clubId > 0) {
                clubPostQuery.setClubId(clubId);
            }
            if (topicId > 0) {
                clubPostQuery.setTopicId(topicId);
            }
            clubPostQuery.setQueryCriteria(queryCriteria);
            clubPostQuery.setPageIndex(pageIndex);
            clubPostQuery.setPageSize(pageSize);
            loadPostList(clubPostQuery, noticeIdSuccess, noticeIdFailed);
        } else if (actionDrivingClubPostLikes.equals(action)) {
            long postId = intent.getLongExtra("intent_id", 0);
            // The like operation comes from "intent_type" with default 0 and goes to ClubPostLikes
            // unchecked; the static likePost does the rest.
            int operate = intent.getIntExtra("intent_type", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            likePost(postId, operate, noticeIdSuccess, noticeIdFailed);
        } else if (actionGetApplicationList.equals(action)) {
            // Only id and paging are read; loadClubApplications fixes its own notice ids, so any
            // notice-id extras on this intent are ignored.
            long id = intent.getLongExtra("intent_id", 0L);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            loadClubApplications(id, pageIndex, pageSize);
        } else if (actionDrivingClubPostCommentDel.equals(action)) {
            // no request is sent for this action
        } else if (actionGetDrivingClubPostCommentList.equals(action)) {
            // Unlike the detail branch, this branch sends a separate comment-list request for the
            // post, with the same paging defaults.
            long postId = intent.getLongExtra("intent_id", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            loadPostComments(postId, pageIndex, pageSize, noticeIdSuccess, noticeIdFailed);
        } else if (actionSetMemberLevel.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0L);
            long userId = intent.getLongExtra("intent_user_id", 0L);
            int level = intent.getIntExtra("intent_value", -1);
            // Only levels 0 and 1 are sent. With any other value, including the -1 default when
            // the extra is missing, the branch returns without a request and without a broadcast,
            // so the sender hears nothing back.
            if (level == 0 || level == 1) {
                int position = intent.getIntExtra("intent_position", -1);
                int successNoticeId = intent.getIntExtra("intent_notice_id_success", 0);
                int failNoticeId = intent.getIntExtra("intent_notice_id_failed", 0);
                // The level passed into ClubMemberUpdate is read back through getLevel in the
                // success handler, so the receiver gets the level that was requested.
                setMemberLevel(new ClubMemberUpdate(700006, id, userId, level), successNoticeId, failNoticeId, position);
            }
        } else if (actionDelMember.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);
            long userId = intent.getLongExtra("intent_user_id", 0);
            int position = intent.getIntExtra("intent_position", -1);
            // deleteMember takes no notice ids and reports on fixed ids 268 and 269, with the
            // position echoed in both cases.
            deleteMember(id, userId, position);
        } else if (actionGetTopicList.equals(action)) {
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            loadTopicList(pageIndex, pageSize);
        } else if (actionGetTopicDetail.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);
            // The title may be null and is passed with the id into the topic-detail request.
            String title = intent.getStringExtra("intent_title");
            loadTopic(id, title);
        } else if (actionGetPostLikeList.equals(action)) {
            long postId = intent.getLongExtra("intent_id", 0);
            int pageIndex = intent.getIntExtra("intent_page_index", 0);
            int pageSize = intent.getIntExtra("intent_page_size", 10);
            loadPostLikes(postId, pageIndex, pageSize);
        } else if (actionPostEssence.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);
            // The essence flag is read from "intent_type" with default 0 and sent as given.
            int ifEssence = intent.getIntExtra("intent_type", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            setPostEssence(id, ifEssence, noticeIdSuccess, noticeIdFailed);
        } else if (actionPostStick.equals(action)) {
            long id = intent.getLongExtra("intent_id", 0);
            // The sticky flag shares the "intent_type" extra name with the essence and like
            // branches; its default is also 0.
            int isSticky = intent.getIntExtra("intent_type", 0);
            int noticeIdSuccess = intent.getIntExtra("intent_notice_id_success", 0);
            int noticeIdFailed = intent.getIntExtra("intent_notice_id_failed", 0);
            setPostStick(id, isSticky, noticeIdSuccess, noticeIdFailed);
        } else if (actionGetTagsList.equals(action)) {
            // The tag list request takes no extras and reports on fixed ids 282 and 283.
            loadTags();
        }
    }

    /**
     * Loads the car brand list and reports on fixed ids 194 and 195; nothing from the intent
     * reaches this request.
     */
    private void loadCarBrands() {
        final Bundle bundle = new Bundle();
        CarBrandRequest carBrandRequest = new CarBrandRequest(700010);
        carBrandRequest.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // If the body fails to decode or parse, or checkResponse throws, before "code" is
                // read, the catch sets code to DATA_EXCEPTION_ERROR and the failure notice carries
                // that code and its message.
                int code = 0;
                // ifSuccess is set true only after the result list is parsed, so an exception at
                // any earlier step sends the failure broadcast from the finally block.
                boolean ifSuccess = false;
                List<CarBrand> dataList = new ArrayList<CarBrand>();
                try {
                    // A null body makes this constructor throw, which the catch below turns into a
                    // data-exception failure rather than a crash.
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    // getIntValue gives 0 when "code" is absent, so a JSON object without a code
                    // field is treated as success here. Example: a body of {"result":[]} yields
                    // code 0, an empty brand list and broadcast 194.
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        String resultJson = jsonObject.getString("result");
                        dataList = JSON.parseArray(resultJson, CarBrand.class);
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        // Here the list is put into the Bundle inside the finally block, outside
                        // the try, so an error in this step is not caught by the catch above,
                        // unlike the methods that put lists inside the try.
                        bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) dataList);
                        sendBroadcast(194, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(195, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(195, bundle);
            }
        });
        sendRequest(carBrandRequest);
    }

    /**
     * Loads models and brands for one brand id in a single request and reports on fixed ids 196
     * and 197, with both lists under the key fields.
     */
    private void loadCarModels(final long brandId) {
        final Bundle bundle = new Bundle();
        CarModelReq carModelReq = new CarModelReq(700007, brandId);
        carModelReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                // Both lists start empty, so a successful response that lacks either array still
                // puts an empty list under its key rather than leaving the key out.
                List<CarBrand> brandList = new ArrayList<CarBrand>();
                List<CarModel> modelList = new ArrayList<CarModel>();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("result");
                        // Each array is parsed only when "result" is an object that contains the
                        // key with a non-blank value. Example: a result of {"carModels":"[...]"}
                        // without "carBrands" yields the parsed models and an empty brand list,
                        // and still succeeds.
                        if (dataObject != null && dataObject.containsKey("carModels") && !StringUtils.isBlank(dataObject.getString("carModels"))) {
                            modelList = JSON.parseArray(dataObject.getString("carModels"), CarModel.class);
                        }
                        if (dataObject != null && dataObject.containsKey("carBrands") && !StringUtils.isBlank(dataObject.getString("carBrands"))) {
                            brandList = JSON.parseArray(dataObject.getString("carBrands"), CarBrand.class);
                        }
                        // Success is set whenever code is 0, even when "result" is missing or null
                        // and neither list was parsed, so the receiver may get two empty lists on
                        // 196.
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        // Both puts sit in the finally block outside the try, like loadCarBrands.
                        bundle.putParcelableArrayList(keyBrandList, (ArrayList<? extends Parcelable>) brandList);
                        bundle.putParcelableArrayList(keyModelList, (ArrayList<? extends Parcelable>) modelList);
                        sendBroadcast(196, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(197, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(197, bundle);
            }
        });
        sendRequest(carModelReq);
    }

    /**
     * The only method here that uses ApiResponseHandler instead of an inline handler; the request
     * carries its own cache key and its success and failure ids, 248 and 249, and the shared
     * Bundle is handed to that handler.
     */
    private void loadIndex(final String cacheKey) {
        final Bundle bundle = new Bundle();
        ClubIndex clubIndex = new ClubIndex(700011);
        clubIndex.setCacheKey(cacheKey);
        clubIndex.setSuccessCode(248);
        clubIndex.setFailCode(249);
        // The success and failure ids must be set on the request before the handler is built from
        // it, since the handler takes the request object itself.
        clubIndex.setHandler(new ApiResponseHandler(clubIndex, bundle));
        sendRequest(clubIndex);
    }

    /**
     * Loads one club and its member list and reports on the caller's notice ids, which
     * handleIntent defaults to 250 and 251.
     */
    private void loadClub(final long id, final int noticeIdSuccess, final int noticeIdFailed) {
        final Bundle bundle = new Bundle();
        ClubGet clubGet = new ClubGet(700002, id);
        clubGet.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    // Success requires both code 0 and a "result" key. A code of 0 without a
                    // result leaves ifSuccess false, so the failure broadcast is sent carrying
                    // code 0 and the message for 0.
                    if (code == 0 && hasKey(jsonObject, "result")) {
                        List<ClubMember> clubMemberList = new ArrayList<ClubMember>();
                        // The result text is parsed twice: once into a Club for "data_object", and
                        // again as a JSONObject so the nested "members" array can be parsed
                        // separately into ClubMember objects.
                        Club club = JSON.parseObject(jsonObject.getString("result"), Club.class);
                        // The club is put into the Bundle before the members are parsed, so if the
                        // members parse throws, the failure broadcast still carries "data_object"
                        // next to the error info.
                        bundle.putParcelable("data_object", club);
                        JSONObject dataObject = jsonObject.getJSONObject("result");
                        if (hasKey(dataObject, "members")) {
                            clubMemberList = JSON.parseArray(dataObject.getString("members"), ClubMember.class);
                        }
                        // "data_list" is always put on success, as an empty list when there is no
                        // "members" key.
                        bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) clubMemberList);
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(noticeIdFailed, bundle);

            }
        });
        sendRequest(clubGet);
    }

    private void loadClubApplyStatus(long id, final int noticeIdSuccess, final int noticeIdFailed, final int position) {
        final Bundle bundle = new Bundle();
        // The position is stored before sending, so the receiver gets it back whether the request
        // succeeds or fails.
        bundle.putInt("intent_position", position);
        ClubApplyReq clubApplyReq = new ClubApplyReq(700003, id);
        clubApplyReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    // Success needs code 0, a result object and a "status" key inside it; the
                    // status integer goes under keyApplyStatus. Example: a result of {} gives a
                    // failure broadcast with code 0.
                    if (code == 0 && hasKey(jsonObject, "result")) {
                        JSONObject dataObject = jsonObject.getJSONObject("result");
                        if (dataObject != null && dataObject.containsKey("status")) {
                            int status = dataObject.getIntValue("status");
                            bundle.putInt(keyApplyStatus, status);
                            ifSuccess = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(noticeIdFailed, bundle);
            }
        });
        sendRequest(clubApplyReq);
    }

    /**
     * Quits a club. The response body carries no data used here; only the code decides between the
     * success and failure ids, and the position is echoed in both.
     */
    private void quitClub(long id, final int noticeIdSuccess, final int noticeIdFailed, final int position) {
        final Bundle bundle = new Bundle();
        bundle.putInt("intent_position", position);
        ClubQuit clubQuit = new ClubQuit(700021, id);
        clubQuit.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(noticeIdFailed, bundle);
            }
        });
        sendRequest(clubQuit);
    }

    /**
     * Loads one page of club members and reports on the caller's notice ids.
     */
    private void loadClubMembers(long clubId, int pageIndex, int pageSize, final int noticeIdSuccess, final int noticeIdFailed) {
        final Bundle bundle = new Bundle();
        ClubMemberList clubMemberList = new ClubMemberList(700004, clubId);
        clubMemberList.setPageIndex(pageIndex);
        clubMemberList.setPageSize(pageSize);
        clubMemberList.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                List<ClubMember> clubMembers = new ArrayList<ClubMember>();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        // "data_list" is put only when "result" is present, yet success is still
                        // reported without it, so a receiver of the success id must handle a
                        // Bundle that has no "data_list".
                        if (hasKey(jsonObject, "result")) {
                            clubMembers = JSON.parseArray(jsonObject.getString("result"), ClubMember.class);
                            bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) clubMembers);
                        }
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(noticeIdFailed, bundle);
            }
        });
        sendRequest(clubMemberList);
    }

    /**
     * Sends an audit decision for one user in one club; the type passed from handleIntent is the
     * audit result. Only the response code is read, and the position is echoed back.
     */
    private void auditMember(long id, long userId, int type, final int successNoticeId, final int failNoticeId, final int position) {
        final Bundle bundle = new Bundle();
        bundle.putInt("intent_position", position);
        ClubMemberAuditing clubMemberAuditing = new ClubMemberAuditing(700005, id, userId, type);
        clubMemberAuditing.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(successNoticeId, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(failNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(failNoticeId, bundle);
            }
        });
        sendRequest(clubMemberAuditing);
    }

    /**
     * Loads one page of club applications and reports on fixed ids 322 and 323, regardless of any
     * notice ids on the intent.
     */
    private void loadClubApplications(long id, int pageIndex, int pageSize) {
        final Bundle bundle = new Bundle();
        int noticeIdSuccess;
        int noticeIdFailed;

        ClubApplicationsReq clubApplicationsReq = new ClubApplicationsReq(700028, id, pageIndex, pageSize);
        noticeIdSuccess = 322;
        noticeIdFailed = 323;

        // The anonymous handler can only capture final locals, so the two ids are copied into
        // final variables before the handler is created.
        final int finalSuccess = noticeIdSuccess;
        final int finalFailed = noticeIdFailed;

        clubApplicationsReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                List<ClubApplications> dataList = new ArrayList<ClubApplications>();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        // As in loadClubMembers, a success without "result" leaves "data_list"
                        // absent rather than empty.
                        if (hasKey(jsonObject, "result")) {
                            String resultJsonString = jsonObject.getString("result");
                            dataList = JSON.parseArray(resultJsonString, ClubApplications.class);
                            bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) dataList);
                        }
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(finalSuccess, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(finalFailed, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(finalFailed, bundle);
            }
        });
        sendRequest(clubApplicationsReq);
    }

    /**
     * Static, so it can be called without an instance; handleIntent also calls it for
     * actionDelMember. It removes one user from a club and reports on fixed ids 268 and 269, with
     * the position echoed back.
     */
    public static void deleteMember(long id, long userId, final int position) {
        final Bundle bundle = new Bundle();
        bundle.putInt("intent_position", position);
        ClubMemberRemove clubMemberRemove = new ClubMemberRemove(700022, id, userId);
        clubMemberRemove.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                Post post = new Post();
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(268, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(269, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(269, bundle);
            }
        });
        sendRequest(clubMemberRemove);
    }

    /**
     * Static like deleteMember; the caller builds the ClubMemberUpdate. handleIntent lets through
     * only levels 0 and 1, but a direct call is not checked here.
     */
    public static void setMemberLevel(final ClubMemberUpdate clubMemberUpdate, final int successNoticeId, final int failNoticeId, final int position) {
        final Bundle bundle = new Bundle();
        bundle.putInt("intent_position", position);
        // The request is final so the handler can read its level after the response; the level is
        // taken from the request, not from the response body.
        clubMemberUpdate.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                Post post = new Post();
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        // On success the Bundle gets the requested level under "intent_value", the
                        // same key the intent used, together with the echoed position.
                        bundle.putInt("intent_value", clubMemberUpdate.getLevel());
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(successNoticeId, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(failNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(failNoticeId, bundle);
            }
        });
        sendRequest(clubMemberUpdate);
    }

    /**
     * Attaches the handler to a ClubList already filled in by handleIntent and sends it; the
     * notice ids come from the caller with default 0.
     */
    private void loadClubList(ClubList clubList, final int noticeIdSuccess, final int noticeIdFailed) {
        final Bundle bundle = new Bundle();
        clubList.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                // This local list shadows the clubList parameter inside the handler; the parameter
                // is only used for setHandler and sendRequest.
                List<Club> clubList = new ArrayList<Club>();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(jsonObject, "result")) {
                            clubList = JSON.parseArray(jsonObject.getString("result"), Club.class);
                        }
                        // Unlike loadClubMembers, "data_list" is put on every success, as an empty
                        // list when "result" is missing.
                        bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) clubList);
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(noticeIdFailed, bundle);
            }
        });
        sendRequest(clubList);
    }

    /**
     * Creates a club from the request filled in by handleIntent and reports on fixed ids 290 and
     * 291, with the new club under "data_object" when the response has a result.
     */
    private void createClub(ClubCreate clubCreate) {
        final Bundle bundle = new Bundle();
        // Of the requests in this class, only the create and update ones set localOnly to true
        // before sending.
        clubCreate.localOnly = true;
        clubCreate.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                Club club = new Club();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(jsonObject, "result")) {
                            club = JSON.parseObject(jsonObject.getString("result"), Club.class);
                            bundle.putParcelable("data_object", club);
                        }
                        // Success does not depend on a result being present, so a receiver of 290
                        // may find no "data_object".
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(290, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(291, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(291, bundle);
            }
        });
        sendRequest(clubCreate);
    }




    /* ========================================================== club post ======================================================== */
    public static void createPost(ClubPostCreate clubPostCreate) {
        // createPost is static and is not reached from handleIntent; callers build the
        // ClubPostCreate and call it directly. It reports on fixed ids 294 and 295, with the
        // created post under "data_object" when a result is returned.
        final Bundle bundle = new Bundle();
        clubPostCreate.localOnly = true;
        clubPostCreate.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                Post post = new Post();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(jsonObject, "result")) {
                            post = JSON.parseObject(jsonObject.getString("result"), Post.class);
                            bundle.putParcelable("data_object", post);
                        }
                        // As in createClub, a code of 0 with no result still counts as success
                        // with no entity in the Bundle.
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(294, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(295, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(295, bundle);
            }
        });
        sendRequest(clubPostCreate);
    }

    public static void updatePost(ClubPostUpdate clubPostUpdate) {
        // updatePost is static and is called directly with a prepared ClubPostUpdate. Only the
        // response code is read, and the Bundle stays empty on success.
        final Bundle bundle = new Bundle();
        clubPostUpdate.localOnly = true;
        clubPostUpdate.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        // updatePost and loadClubIndex both report on 292 and 293 with an empty
                        // Bundle on success, so a receiver of 292 cannot tell from the broadcast
                        // which request finished.
                        sendBroadcast(292, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(293, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(293, bundle);
            }
        });
        sendRequest(clubPostUpdate);
    }

    /** Club edit (700009, multipart logo/cover): reports on 292/293 as DrivingClubEditActivity expects. */
    public static void loadClubIndex(ClubUpdateReq clubUpdateReq) {
        final Bundle bundle = new Bundle();
        clubUpdateReq.localOnly = true;
        clubUpdateReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // This handler has no ifSuccess flag and no finally: the decision is made after
                // the try from code alone. It also skips the response log used elsewhere.
                int code = 0;
                try {
                    JSONObject jsonObject = JSONObject.parseObject(new String(response, "utf-8"));
                    checkResponse(jsonObject);
                    code = jsonObject.getIntValue("code");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A decode, parse or checkResponse failure sets code to -1 here, not
                    // DATA_EXCEPTION_ERROR as everywhere else, so the failure broadcast carries -1
                    // and the message getResultMessage returns for -1.
                    code = -1;
                }
                // A body without a "code" field reads as 0 and takes the success path, the same as
                // in the other handlers.
                if (code == 0) {
                    sendBroadcast(292, bundle);
                } else {
                    setErrorInfo(bundle, code, ApiErrors.getResultMessage(code));
                    sendBroadcast(293, bundle);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                setErrorInfo(bundle, errorCode, ApiErrors.getNetworkErrorMessage(errorCode));
                sendBroadcast(293, bundle);
            }
        });
        sendRequest(clubUpdateReq);
    }

    /**
     * Static and also called from handleIntent with just an id. It deletes one post and reports on
     * fixed ids 298 and 299 with nothing but error info in the Bundle.
     */
    public static void deletePost(long id) {
        final Bundle bundle = new Bundle();
        ClubPostDel postDel = new ClubPostDel(700014, id);
        postDel.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                Post post = new Post();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(298, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(299, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(299, bundle);
            }
        });
        sendRequest(postDel);
    }

    /**
     * Sends the ClubPostQuery built in handleIntent, whose club and topic ids are set only when
     * positive, and reports on the caller's notice ids.
     */
    private void loadPostList(ClubPostQuery clubPostQuery, final int noticeIdSuccess, final int noticeIdFailed) {
        final Bundle bundle = new Bundle();
        clubPostQuery.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                List<Post> dataList = new ArrayList<Post>();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        // "data_list" is put only when "result" exists; a success without it
                        // reaches the receiver with no list.
                        if (hasKey(jsonObject, "result")) {
                            dataList = JSON.parseArray(jsonObject.getString("result"), Post.class);
                            bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) dataList);
                        }
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(noticeIdFailed, bundle);
            }
        });
        sendRequest(clubPostQuery);
    }

    /**
     * Loads one post together with its photos, likes and a page of comments, all from a single
     * response, and reports on the caller's ids.
     */
    private void loadPostDetail(long id, int pageIndex, int pageSize, final int noticeIdSuccess, final int noticeIdFailed) {
        final Bundle bundle = new Bundle();
        ClubPostDetail clubPostDetail = new ClubPostDetail(700016, id, pageIndex, pageSize);
        clubPostDetail.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    // Both code 0 and a result are required; code 0 without a result sends the
                    // failure id with code 0.
                    if (code == 0 && hasKey(jsonObject, "result")) {
                        // The result is parsed into a Post and then parsed again as a JSONObject,
                        // because the three nested arrays are read from that object rather than
                        // from the Post.
                        Post post = JSON.parseObject(jsonObject.getString("result"), Post.class);
                        // The post is put into the Bundle before the arrays are parsed, so a
                        // failure in a later parse leaves "data_object" in the failure Bundle.
                        bundle.putParcelable("data_object", post);
                        // All three lists start empty, so a missing array key still produces an
                        // empty list under its key.
                        List<PostDetailPhoto> photoList = new ArrayList<PostDetailPhoto>();
                        List<PostLikeUser> likeUserList = new ArrayList<PostLikeUser>();
                        List<PostComment> commentList = new ArrayList<PostComment>();
                        JSONObject dataObject = JSON.parseObject(jsonObject.getString("result"));
                        if (hasKey(dataObject, "postPhotos")) {
                            photoList = JSON.parseArray(dataObject.getString("postPhotos"), PostDetailPhoto.class);
                        }
                        if (hasKey(dataObject, "postLikes")) {
                            likeUserList = JSON.parseArray(dataObject.getString("postLikes"), PostLikeUser.class);
                        }
                        if (hasKey(dataObject, "comments")) {
                            commentList = JSON.parseArray(dataObject.getString("comments"), PostComment.class);
                        }
                        bundle.putParcelableArrayList(keyPhotoList, (ArrayList<? extends Parcelable>) photoList);
                        bundle.putParcelableArrayList(keyLikeUserList, (ArrayList<? extends Parcelable>) likeUserList);
                        // Comments go under the generic "data_list" key, not keyCommentList, while
                        // photos and likes use keyPhotoList and keyLikeUserList.
                        bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) commentList);
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(noticeIdFailed, bundle);
            }
        });
        sendRequest(clubPostDetail);
    }

    /**
     * Static and not reached from handleIntent; callers build the ClubPostCommentCreate. It
     * reports on fixed ids 308 and 309 with the new comment under "data_object" when a result
     * exists.
     */
    public static void createPostComment(ClubPostCommentCreate postCommentCreate) {
        final Bundle bundle = new Bundle();
        postCommentCreate.localOnly = true;
        postCommentCreate.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                PostComment postComment = new PostComment();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(jsonObject, "result")) {
                            postComment = JSON.parseObject(jsonObject.getString("result"), PostComment.class);
                            bundle.putParcelable("data_object", postComment);
                        }
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(308, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(309, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(309, bundle);
            }
        });
        sendRequest(postCommentCreate);
    }

    /**
     * Loads one page of comments for a post through a ClubPostList request whose post id is set
     * before sending, and reports on the caller's ids.
     */
    private void loadPostComments(long id, int pageIndex, int pageSize, final int noticeIdSuccess, final int noticeIdFailed) {
        final Bundle bundle = new Bundle();
        ClubPostList clubPostList = new ClubPostList(700020);
        clubPostList.setPostId(id);
        clubPostList.setPageIndex(pageIndex);
        clubPostList.setPageSize(pageSize);
        clubPostList.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                List<PostComment> postCommentList = new ArrayList<PostComment>();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(jsonObject, "result")) {
                            postCommentList = JSON.parseArray(jsonObject.getString("result"), PostComment.class);
                        }
                        // "data_list" is put on every success, empty when the response has no
                        // result.
                        bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) postCommentList);
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(noticeIdSuccess, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(noticeIdFailed, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(noticeIdFailed, bundle);
            }
        });
        sendRequest(clubPostList);
    }

    /**
     * Loads one page of topics through ClubPostListReq and reports on fixed ids 318 and 319.
     */
    private void loadTopicList(int pageIndex, int pageSize) {
        final Bundle bundle = new Bundle();
        ClubPostListReq postListReq = new ClubPostListReq(700023, pageIndex, pageSize);
        postListReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                List<Topic> topicList = new ArrayList<Topic>();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        // As in loadClubMembers, the list key is left out when "result" is absent,
                        // while success is still reported.
                        if (hasKey(jsonObject, "result")) {
                            topicList = JSON.parseArray(jsonObject.getString("result"), Topic.class);
                            bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) topicList);
                        }
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(318, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(319, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(319, bundle);
            }
        });
        sendRequest(postListReq);
    }

    /**
     * Loads one topic by id and title and reports on fixed ids 320 and 321, with the Topic under
     * "data_object".
     */
    private void loadTopic(long id, String title) {
        final Bundle bundle = new Bundle();
        ClubPostDetailReq postDetailReq = new ClubPostDetailReq(700024, id, title);
        postDetailReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    // A result is required for success; code 0 without one sends 321 carrying code
                    // 0.
                    if (code == 0 && hasKey(jsonObject, "result")) {
                        Topic topic = JSON.parseObject(jsonObject.getString("result"), Topic.class);
                        bundle.putParcelable("data_object", topic);
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(320, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(321, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(321, bundle);
            }
        });
        sendRequest(postDetailReq);
    }

    /**
     * Static and also used by handleIntent. It sends a like operation for a post and reports only
     * by code; the Bundle holds no data on success and no position is echoed.
     */
    public static void likePost(long id, int operate, final int successNoticeId, final int failNoticeId) {
        final Bundle bundle = new Bundle();

        ClubPostLikes postLikes = new ClubPostLikes(700017, id, operate);
        postLikes.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(successNoticeId, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(failNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(failNoticeId, bundle);
            }
        });
        sendRequest(postLikes);
    }

    /**
     * Loads one page of users who liked a post and reports on fixed ids 330 and 331.
     */
    private void loadPostLikes(long id, int pageIndex, int pageSize) {
        final Bundle bundle = new Bundle();

        ClubPostLikeList postLikes = new ClubPostLikeList(700025, id, pageIndex, pageSize);
        postLikes.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                List<PostLikeUser> likeUsers = new ArrayList<PostLikeUser>();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        // When "result" is missing the success broadcast carries no "data_list",
                        // as in the other paged loaders that put the list inside the hasKey check.
                        if (hasKey(jsonObject, "result")) {
                            likeUsers = JSON.parseArray(jsonObject.getString("result"), PostLikeUser.class);
                            bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) likeUsers);
                        }
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(330, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(331, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(331, bundle);
            }
        });
        sendRequest(postLikes);
    }

    /**
     * Sets or clears the essence flag of a post as given by the caller and reports on the caller's
     * ids; only the response code is read.
     */
    private void setPostEssence(long id, int ifEssence, final int successNoticeId, final int failNoticeId) {
        final Bundle bundle = new Bundle();

        ClubPostEssence postEssence = new ClubPostEssence(700026, id, ifEssence);
        postEssence.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(successNoticeId, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(failNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(failNoticeId, bundle);
            }
        });
        sendRequest(postEssence);
    }

    /**
     * Same flow as setPostEssence for the sticky flag, with its own request type and the caller's
     * notice ids.
     */
    private void setPostStick(long id, int isSticky, final int successNoticeId, final int failNoticeId) {
        final Bundle bundle = new Bundle();

        ClubPostStick postStick = new ClubPostStick(700027, id, isSticky);
        postStick.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(successNoticeId, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(failNoticeId, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(failNoticeId, bundle);
            }
        });
        sendRequest(postStick);
    }

    /**
     * Loads the tag list and reports on fixed ids 282 and 283.
     */
    private void loadTags() {
        final Bundle bundle = new Bundle();
        ClubTagsListReq tagsListReq = new ClubTagsListReq(700029);
        tagsListReq.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                int code = 0;
                boolean ifSuccess = false;
                List<Club> clubList = new ArrayList<Club>();
                try {
                    String jsonString = new String(response, "utf-8");
                    JSONObject jsonObject = JSONObject.parseObject(jsonString);
                    checkResponse(jsonObject);
                    LogUtils.logInfo("HttpClient", "response:" + jsonObject.toJSONString());
                    code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        if (hasKey(jsonObject, "result")) {
                            // The result array is parsed into Club objects and sent under
                            // "data_list", so receivers of 282 read tag data through Club
                            // instances.
                            clubList = JSON.parseArray(jsonObject.getString("result"), Club.class);
                            bundle.putParcelableArrayList("data_list", (ArrayList<? extends Parcelable>) clubList);
                        }
                        // A success without "result" leaves "data_list" out of the Bundle, as in
                        // the other loaders that put the list inside the hasKey check.
                        ifSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ApiErrors.DATA_EXCEPTION_ERROR;
                } finally {
                    if (ifSuccess) {
                        sendBroadcast(282, bundle);
                    } else {
                        String errorMessage = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, errorMessage);
                        sendBroadcast(283, bundle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                int errorCode = ApiErrors.toErrorCode(e);
                String errorMessage = ApiErrors.getNetworkErrorMessage(errorCode);
                setErrorInfo(bundle, errorCode, errorMessage);
                sendBroadcast(283, bundle);
            }
        });
        sendRequest(tagsListReq);
    }
}
