package com.pelmetro.app.net;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.b.f;
import retrofit2.b.l;
import retrofit2.b.o;
import retrofit2.b.r;
import retrofit2.b.t;

import rx.Observable;

public interface ApiService2 {

    @f(a = "feed/getToken")
    Observable<HttpResult> getToken();

    @f(a = "feed/topic")
    Observable<HttpResult> getTopic(@t(a = "type") int type);

    @f(a = "feed/community")
    Observable<HttpResult> getCommunity(@t(a = "pageIndex") int pageIndex, @t(a = "pageSize") int pageSize);

    @f(a = "user/report/createReport")
    Observable<HttpResult> createReport(@t(a = "type") int type, @t(a = "objectId") long objectId, @t(a = "content") String content);

    @f(a = "feed/like")
    Observable<HttpResult> likeFeed(@t(a = "feedId") long feedId);

    @f(a = "feed/get")
    Observable<HttpResult> getFeed(@t(a = "feedId") long feedId, @t(a = "pageIndex") int pageIndex, @t(a = "pageSize") int pageSize);

    @f(a = "feed/topicFeed")
    Observable<HttpResult> getTopicFeeds(@t(a = "id") long id, @t(a = "type") int type, @t(a = "pageIndex") int pageIndex, @t(a = "pageSize") int pageSize);

    @f(a = "feed/comment/create")
    Observable<HttpResult> createComment(@t(a = "feedId") long feedId, @t(a = "replyToUserId") long replyToUserId, @t(a = "parentId") long parentId, @t(a = "content") String content);

    @l
    @o(a = "feed/create")
    Observable<HttpResult> createFeed(@r Map<String, RequestBody> parts);

    @f(a = "user/myLevel")
    Observable<HttpResult> getUserLevel();

    @f(a = "feed/topic")
    Observable<HttpResult> getTopicList(@t(a = "type") int type);

    @f(a = "friends/cancel")
    Observable<HttpResult> cancelFriend(@t(a = "targetUserId") long targetUserId);

    @f(a = "user/rewardList")
    Observable<HttpResult> getRewardList();

    @f(a = "user/scoreRule")
    Observable<HttpResult> getScoreRule(@t(a = "actionType") int actionType);

    @f(a = "friends/apply")
    Observable<HttpResult> applyFriend(@t(a = "targetUserId") long targetUserId);

    @f(a = "feed")
    Observable<HttpResult> getFeedList();

    @f(a = "feed/delete")
    Observable<HttpResult> deleteFeed(@t(a = "feedId") long feedId);

    @f(a = "feed/topicDetail")
    Observable<HttpResult> getTopicDetail(@t(a = "id") long id);

    @f(a = "user/duration")
    Observable<HttpResult> recordDuration(@t(a = "second") long second);
}
