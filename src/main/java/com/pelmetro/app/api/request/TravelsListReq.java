/*
 * Builds a paged listing query in which pageIndex and pageSize are always sent and each other
 * filter is added only when it differs from its unset value. Only pageIndex, pageSize and
 * creatorId come from the constructor, so the other filters keep their initial values.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.utils.StringUtils;

public class TravelsListReq extends ApiRequest {

    public final String apiName = "TravelsListReq";
    private int pageIndex;
    private int pageSize;
    /**
     * -1 is the unset marker here, so getQuery leaves clubId out only at -1 and still sends 0.
     */
    private long clubId = -1;
    private long creatorId;
    private int sortType;
    private String keyword;


    public TravelsListReq(int urlCode, int pageIndex, int pageSize, long creatorId) {
        this.urlCode = urlCode;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.creatorId = creatorId;
    }

    @Override
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        query.append("?").append("pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize);
        // A creatorId of 0 counts as unset and is left out; any other value, negative ones
        // included, is sent.
        if (creatorId != 0)
            query.append("&creatorId=").append(creatorId);
        if (clubId != -1)
            query.append("&clubId=").append(clubId);
        if (sortType > 0)
            query.append("&sortType=").append(sortType);
        // Because of the short-circuit ||, any non-null keyword is appended through encode,
        // whatever its content.
        if (keyword!=null||!StringUtils.isBlank(keyword))
            query.append("&keyword=").append(encode(keyword));
        return query.toString();
    }
}
