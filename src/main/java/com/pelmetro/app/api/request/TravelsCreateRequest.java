/*
 * Builds a request that creates a travels entry from values set through setters. getQuery always
 * sends title, cover, tags and userId. It adds the trip fields, meaning the dates and the start
 * and end locations, only when onTheWay is positive.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsCreateRequest extends ApiRequest {

    public final String endpoint = "TravelsCreateReq";
    // Content variables
    // 主题
    private String title;
    // 封面
    private String cover;
    // 标签
    private String tags;
    // 用户ID
    private String userId;
    // 出发时间
    private String startDate;
    // 结束时间
    private String endDate;
    // 出发地点
    private String startLocation;
    // 终点
    private String endLocation;
    // 旅程游记
    private int onTheWay = 0;

    public TravelsCreateRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    public void setOnTheWay(int onTheWay) {
        this.onTheWay = onTheWay;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getQuery() {
        // title and tags go through encode, while cover and userId are appended as they are; an
        // unset one is written as the text "null".
        String queryStr = "?title=" + encode(title) + "&cover=" + cover + "&tags=" + encode(tags) + "&userId=" + userId;
        // With onTheWay at its default 0, or negative, the trip fields are left out even if they
        // were set. onTheWay 1 appends "&onTheWay=1&startDate=..." after userId, and only the two
        // locations among those fields go through encode.
        if (onTheWay > 0) {
            queryStr = queryStr + "&onTheWay=" + onTheWay + "&startDate=" + startDate + "&endDate=" + endDate + "&startLocation="
                    + encode(startLocation) + "&endLocation=" + encode(endLocation);
        }
        return queryStr;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }
}
