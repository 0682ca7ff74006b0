/*
 * A generic request that selects one record by a long id under the request code passed in; it
 * declares no endpoint field.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class IdSelectRequest extends ApiRequest {

    private long id;

    /**
     * 按ID查询数据请求
     *
     * @param urlCode 请求代码
     * @param id      id
     */
    public IdSelectRequest(int urlCode, long id) {
        super();
        this.urlCode = urlCode;
        this.id = id;
    }

    @Override
    public String getQuery() {
        // The id is appended as a decimal, so 7 gives "?id=7".
        return "?id=" + id;
    }

}
