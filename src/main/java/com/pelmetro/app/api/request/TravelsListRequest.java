/*
 * Builds a paged travels list request with optional filters. pageIndex and pageSize are always
 * sent. Each other field is added only when it differs from its unset value, so a caller turns a
 * filter on just by setting it.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.utils.StringUtils;

public class TravelsListRequest extends ApiRequest {

    public final String endpoint = "TravelsListReq";

    // Content variables
    // 请求页
    private int pageIndex;
    // 每页条数
    private int pageSize;
    // 用户ID
    private long userId;

    // 搜索关键字
    private String keyword;
    /**
     * 排序方式
     */
    private int sortType;

    /**
     * -1 marks "no club", so a club id of 0 is still sent; userId uses 0 as its unset mark
     * instead.
     */
    private long clubId = -1;

    // 旅程游记
    private int onTheWay;

    private int isEssence;


    /**
     * This constructor leaves pageIndex, pageSize and userId at 0, so the page must be filled
     * through setPageIndex and setPageSize.
     */
    public TravelsListRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    /**
     * Travels数据请求
     *
     * @param pageIndex 页号
     * @param pageSize  页大小
     * @param userId    用户ID
     */
    public TravelsListRequest(int urlCode, int pageIndex, int pageSize, long userId) {
        super();
        this.urlCode = urlCode;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.userId = userId;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public void setIsEssence(int isEssence) {
        this.isEssence = isEssence;
    }

    public void setOnTheWay(int onTheWay) {
        this.onTheWay = onTheWay;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String getQuery() {
        // With page 0, size 10, userId 5 and everything else unset, the result is
        // "?pageIndex=0&pageSize=10&userId=5".
        String queryStr = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        if (userId != 0) {
            queryStr = queryStr + "&userId=" + userId;
        }

        if (clubId != -1) {
            queryStr = queryStr + "&clubId=" + clubId;
        }

        // sortType, onTheWay and isEssence are sent only when positive; 0 or a negative value
        // drops them from the query.
        if (sortType > 0) {
            queryStr = queryStr + "&sortType=" + sortType;
        }

        // A null keyword, or one StringUtils.isBlank rejects, is left out; otherwise it goes
        // through encode.
        if (keyword != null && !StringUtils.isBlank(keyword)) {
            queryStr = queryStr + "&keyword=" + encode(keyword);
        }
        if (onTheWay > 0) {
            queryStr = queryStr + "&onTheWay=" + onTheWay;
        }
        if (isEssence > 0) {
            queryStr = queryStr + "&isEssence=" + isEssence;
        }
        return queryStr;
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

}
