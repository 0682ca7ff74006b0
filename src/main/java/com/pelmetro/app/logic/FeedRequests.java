/*
 * Static entry points that turn feed, report and friend actions into RxJava Observables. Each
 * method takes the shared Retrofit service from the ApiClient singleton, calls one endpoint,
 * unwraps the HttpResult envelope with ObjectResultMapper, which throws ApiException when the
 * server code is non-zero, and then moves the work to the io scheduler and delivery to the Android
 * main thread. No request is sent until a caller subscribes.
 */
package com.pelmetro.app.logic;

import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.net.ApiClient;
import com.pelmetro.app.net.ObjectResultMapper;
import com.pelmetro.app.net.SchedulerTransformers;

import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

public class FeedRequests {

    /**
     * The token comes back as the raw result string, because ObjectResultMapper skips JSON parsing
     * when the target class is String.
     */
    public static Observable<String> getToken() {
        return ApiClient.getInstance().getApiService()
                .getToken()
                .map(new ObjectResultMapper<>(String.class))
                .compose(SchedulerTransformers.<String>applySchedulers());
    }

    /**
     * type, objectId and content are sent unchanged as query parameters; what each type value
     * means is decided by the server.
     */
    public static Observable<String> createReport(int type, long objectId, String content) {
        return ApiClient.getInstance().getApiService()
                .createReport(type, objectId, content)
                .map(new ObjectResultMapper<>(String.class))
                .compose(SchedulerTransformers.<String>applySchedulers());
    }

    public static Observable<String> likeFeed(long feedId) {
        return ApiClient.getInstance().getApiService()
                .likeFeed(feedId)
                .map(new ObjectResultMapper<>(String.class))
                .compose(SchedulerTransformers.<String>applySchedulers());
    }

    /**
     * The result JSON is parsed into a Feed; pageIndex and pageSize are forwarded as query
     * parameters alongside feedId.
     */
    public static Observable<Feed> getFeed(long feedId, int pageIndex, int pageSize) {
        return ApiClient.getInstance().getApiService()
                .getFeed(feedId, pageIndex, pageSize)
                .map(new ObjectResultMapper<>(Feed.class))
                .compose(SchedulerTransformers.<Feed>applySchedulers());
    }

    /**
     * The created comment is parsed into FeedComment; replyToUserId and parentId go to the server
     * as given, with no check here.
     */
    public static Observable<FeedComment> createComment(long feedId, long replyToUserId, long parentId, String content) {
        return ApiClient.getInstance().getApiService()
                .createComment(feedId, replyToUserId, parentId, content)
                .map(new ObjectResultMapper<>(FeedComment.class))
                .compose(SchedulerTransformers.<FeedComment>applySchedulers());
    }

    /**
     * Each map key becomes a multipart part name, so callers must build every form field as a
     * RequestBody.
     */
    public static Observable<Feed> createFeed(Map<String, RequestBody> parts) {
        return ApiClient.getInstance().getApiService()
                .createFeed(parts)
                .map(new ObjectResultMapper<>(Feed.class))
                .compose(SchedulerTransformers.<Feed>applySchedulers());
    }

    public static Observable<String> cancelFriend(long targetUserId) {
        return ApiClient.getInstance().getApiService()
                .cancelFriend(targetUserId)
                .map(new ObjectResultMapper<>(String.class))
                .compose(SchedulerTransformers.<String>applySchedulers());
    }

    public static Observable<String> applyFriend(long targetUserId) {
        return ApiClient.getInstance().getApiService()
                .applyFriend(targetUserId)
                .map(new ObjectResultMapper<>(String.class))
                .compose(SchedulerTransformers.<String>applySchedulers());
    }

    public static Observable<String> deleteFeed(long feedId) {
        return ApiClient.getInstance().getApiService()
                .deleteFeed(feedId)
                .map(new ObjectResultMapper<>(String.class))
                .compose(SchedulerTransformers.<String>applySchedulers());
    }
}
