/*
 * Builds a filtered, paged trip listing query and parses the matching response into Event objects.
 * The caller creates the request with a code, sets filters through the setters, and then getQuery
 * emits pageIndex and pageSize plus each filter that is past its unset threshold. parseResponse
 * later puts the parsed list into a Bundle and turns on the inherited cacheEnabled flag only when
 * a result was read.
 */
package com.pelmetro.app.api.request;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TripListReq extends ApiRequest {

    public final String apiName = "TripListReq";

    private int pageIndex;

    private int pageSize;

    /**
     * -1 marks clubId as unset; getQuery sends it when it is above -1, so clubId 0 is included.
     */
    private long clubId = -1;

    private int sortType;

    private long creatorId;

    private String keyword; // 关键词

    private int location;

    private String tag;

    private int recentTrip;

    private int longTrip;

    /**
     * Like clubId, -1 means no user filter, and any value of 0 or more is sent.
     */
    private long userId = -1; // 用户ID


    public TripListReq(int code) {
        this.urlCode = code;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public void parseResponse(JSONObject response, Bundle bundle) {
        try {
            if (response == null)
                return;
            // Only when the "result" key exists is the JSON array turned into Event objects and
            // stored under "data_list".
            if (BaseLogic.hasKey(response, "result")) {
                List<Event> dataList = JSON.parseArray(response.getString("result"), Event.class);
                bundle.putParcelableArrayList("data_list", (ArrayList<? extends android.os.Parcelable>) dataList);
                // Set only after the list is in the bundle, so a response without "result" is
                // never marked cacheable.
                cacheEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public void setLongTrip(int longTrip) {
        this.longTrip = longTrip;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setRecentTrip(int recentTrip) {
        this.recentTrip = recentTrip;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        // With pageIndex 1, pageSize 20 and clubId 7, and all else unset, the result is
        // "?pageIndex=1&pageSize=20&clubId=7".
        query.append("?").append("pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize);
        if (sortType > 0)
            query.append("&sortType=").append(sortType);
        // Unlike clubId, creatorId must be positive, so 0 and negative values are both left out.
        if (creatorId > 0)
            query.append("&creatorId=").append(creatorId);
        if (clubId > -1)
            query.append("&clubId=").append(clubId);
        if (userId > -1)
            query.append("&userId=").append(userId);
        // Any positive location value sends the fixed flag "location=1"; for example, location 5
        // still produces "&location=1".
        if (location > 0)
            query.append("&location=1");
        if (recentTrip > 0)
            query.append("&recentTrip=").append(recentTrip);
        if (longTrip > 0)
            query.append("&longTrip=").append(longTrip);
        // tag and keyword are added, encoded, only when StringUtils.isBlank reports them as not
        // blank.
        if (!StringUtils.isBlank(tag))
            query.append("&tag=").append(encode(tag));
        if (!StringUtils.isBlank(keyword))
            query.append("&keyword=").append(encode(keyword));
        return query.toString();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
