package com.pelmetro.app.logic;

import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedTopic;
import com.pelmetro.app.net.ApiClient;
import com.pelmetro.app.net.ArrayResultMapper;
import com.pelmetro.app.net.ObjectResultMapper;
import com.pelmetro.app.net.SchedulerTransformers;

import java.util.List;

/**
 * Each call starts from the shared ApiClient service, passes a result mapper built for the entity
 * class, then SchedulerTransformers.applySchedulers().
 */
public class FeedLogic2 {
  public static rx.b_2<List<FeedTopic>> getFeedTopics(int type) {
    return ApiClient.getInstance()
        .getApiService()
        .getFeedTopics(type)
        .c(new ArrayResultMapper(FeedTopic.class))
        .a(SchedulerTransformers.applySchedulers());
  }

  public static rx.b_2<FeedTopic> getFeedTopic(long topicId) {
    return ApiClient.getInstance()
        .getApiService()
        .getFeedTopic(topicId)
        .c(new ObjectResultMapper(FeedTopic.class))
        .a(SchedulerTransformers.applySchedulers());
  }

  /**
   * pageIndex, pageSize and cursorId go to the service call unchanged.
   */
  public static rx.b_2<List<Feed>> getFeeds(long topicId, int pageIndex, int pageSize, int cursorId) {
    return ApiClient.getInstance()
        .getApiService()
        .getFeeds(topicId, pageIndex, pageSize, cursorId)
        .c(new ArrayResultMapper(Feed.class))
        .a(SchedulerTransformers.applySchedulers());
  }
}
