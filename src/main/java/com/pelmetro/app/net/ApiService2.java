/*
 * Retrofit interface declaring the server endpoints, each returning a cold Observable of the
 * HttpResult envelope that the mappers later unwrap. Paths are relative to the base URL set in
 * ApiClient, and arguments become query-string parameters, including those of state-changing
 * actions such as liking, deleting, commenting and friend requests, which are all plain GETs. Only
 * createFeed is a multipart POST.
 */
package com.pelmetro.app.net;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService2 {

    @GET(value = "feed/getToken")
    Observable<HttpResult> getToken();

    /**
     * getTopic and getTopicList both map to feed/topic with the same type parameter.
     */
    @GET(value = "feed/topic")
    Observable<HttpResult> getTopic(@Query(value = "type") int type);

    @GET(value = "feed/community")
    Observable<HttpResult> getCommunity(@Query(value = "pageIndex") int pageIndex, @Query(value = "pageSize") int pageSize);

    @GET(value = "user/report/createReport")
    Observable<HttpResult> createReport(@Query(value = "type") int type, @Query(value = "objectId") long objectId, @Query(value = "content") String content);

    @GET(value = "feed/like")
    Observable<HttpResult> likeFeed(@Query(value = "feedId") long feedId);

    @GET(value = "feed/get")
    Observable<HttpResult> getFeed(@Query(value = "feedId") long feedId, @Query(value = "pageIndex") int pageIndex, @Query(value = "pageSize") int pageSize);

    @GET(value = "feed/topicFeed")
    Observable<HttpResult> getTopicFeeds(@Query(value = "id") long id, @Query(value = "type") int type, @Query(value = "pageIndex") int pageIndex, @Query(value = "pageSize") int pageSize);

    /**
     * content travels in the query string, so Retrofit URL-encodes it there rather than sending a
     * body.
     */
    @GET(value = "feed/comment/create")
    Observable<HttpResult> createComment(@Query(value = "feedId") long feedId, @Query(value = "replyToUserId") long replyToUserId, @Query(value = "parentId") long parentId, @Query(value = "content") String content);

    @Multipart
    @POST(value = "feed/create")
    Observable<HttpResult> createFeed(@PartMap Map<String, RequestBody> parts);

    @GET(value = "user/myLevel")
    Observable<HttpResult> getUserLevel();

    @GET(value = "feed/topic")
    Observable<HttpResult> getTopicList(@Query(value = "type") int type);

    @GET(value = "friends/cancel")
    Observable<HttpResult> cancelFriend(@Query(value = "targetUserId") long targetUserId);

    @GET(value = "user/rewardList")
    Observable<HttpResult> getRewardList();

    @GET(value = "user/scoreRule")
    Observable<HttpResult> getScoreRule(@Query(value = "actionType") int actionType);

    @GET(value = "friends/apply")
    Observable<HttpResult> applyFriend(@Query(value = "targetUserId") long targetUserId);

    /**
     * Hits the bare "feed" path with no paging parameters.
     */
    @GET(value = "feed")
    Observable<HttpResult> getFeedList();

    @GET(value = "feed/delete")
    Observable<HttpResult> deleteFeed(@Query(value = "feedId") long feedId);

    @GET(value = "feed/topicDetail")
    Observable<HttpResult> getTopicDetail(@Query(value = "id") long id);

    @GET(value = "user/duration")
    Observable<HttpResult> recordDuration(@Query(value = "second") long second);
}
