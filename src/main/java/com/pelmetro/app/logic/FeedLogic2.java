/*
 * Builds Rx Observables for feed topics and their feeds from the ApiClient singleton's service.
 * Each method maps the raw response into typed entities with ArrayResultMapper or
 * ObjectResultMapper and then applies the shared schedulers from SchedulerTransformers. The
 * methods keep no state, and each call returns a new Observable chain.
 */
package com.pelmetro.app.logic;

import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedTopic;
import com.pelmetro.app.net.ApiClient;
import com.pelmetro.app.net.ArrayResultMapper;
import com.pelmetro.app.net.ObjectResultMapper;
import com.pelmetro.app.net.SchedulerTransformers;

import java.util.List;

public class FeedLogic2 {
  public static rx.Observable<List<FeedTopic>> getFeedTopics(int type) {
    return ApiClient.getInstance()
        .getApiService()
        .getTopicList(type)
        .map(new ArrayResultMapper(FeedTopic.class))
        .compose(SchedulerTransformers.applySchedulers());
  }

  public static rx.Observable<FeedTopic> getFeedTopic(long topicId) {
    return ApiClient.getInstance()
        .getApiService()
        .getTopicDetail(topicId)
        .map(new ObjectResultMapper(FeedTopic.class))
        .compose(SchedulerTransformers.applySchedulers());
  }

  /**
   * All paging arguments go unchanged to getTopicFeeds, and the result is mapped to a list of
   * Feed.
   */
  public static rx.Observable<List<Feed>> getFeeds(long topicId, int pageIndex, int pageSize, int cursorId) {
    return ApiClient.getInstance()
        .getApiService()
        .getTopicFeeds(topicId, pageIndex, pageSize, cursorId)
        .map(new ArrayResultMapper(Feed.class))
        .compose(SchedulerTransformers.applySchedulers());
  }
}
