/*
 * Builds the query for a paged club list filtered by member, creator, activity, city, car model,
 * tag, location or keyword. The page index and size are always sent. Every other filter is
 * appended only when it is set: numbers above zero and strings that are not blank.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.utils.StringUtils;

/**
 * 驾吧列表
 */
public class ClubList extends ApiRequest {
    public final String apiName = "ClubListReq";

    private long memberId;     // 根据用户Id获取他加入的驾吧列表
    private long creatorId;    // 获取对应用户创建的驾吧列表

    private int pageIndex;
    private int pageSize;

    private long cityId;
    private long carModelId;
    private int activity;        // >0 有活动的驾吧
    private String keyword;
    private String tag;
    private int location;     // >0 时带上 location=1

    public ClubList(int urlCode) {
        this.urlCode = urlCode;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setCarModelId(long carModelId) {
        this.carModelId = carModelId;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    @Override
    public String getQuery() {
        String query = "";
        // For example, pageIndex 2, pageSize 20, cityId 5 and a keyword of one space give
        // "?pageIndex=2&pageSize=20&cityId=5"; the blank keyword is dropped.
        query += "?pageIndex=" + pageIndex
                + "&pageSize=" + pageSize;
        if (memberId > 0) query += "&memberId=" + memberId;
        if (creatorId > 0) query += "&creatorId=" + creatorId;
        if (activity > 0) query += "&activity=" + activity;
        if (cityId > 0) query += "&cityId=" + cityId;
        if (carModelId > 0) query += "&carModelId=" + carModelId;
        // Tag and keyword are free text, so they are URL-encoded; the numeric filters are appended
        // as they are.
        if (!StringUtils.isBlank(tag)) query += "&tag=" + encode(tag);
        // Any positive location value is sent as 1, so location=3 and location=1 produce the same
        // query.
        if (location > 0) query += "&location=1";
        if (keyword != null && !StringUtils.isBlank(keyword)) query += "&keyword=" + encode(keyword);

        return query;
    }
}
