/*
 * Builds the query that registers a car from modelId, carType, carNo and engineNo. All four are
 * concatenated without encode.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserCarCreateReq extends ApiRequest {

    public final String apiName = "UserCarCreateReq";

    private long modelId;

    private int carType; // 车牌类型

    private String carNo; // 车牌号码

    private String engineNo;

    public UserCarCreateReq(int code, long modelId, int carType, String carNo, String engineNo) {
        this.urlCode = code;
        this.modelId = modelId;
        this.carType = carType;
        this.carNo = carNo;
        this.engineNo = engineNo;
    }

    @Override
    public String getQuery() {
        // engineNo is sent under the key "enginNo". For example, modelId 12, carType 1, "A1" and
        // "E9" give "?modelId=12&carType=1&carNo=A1&enginNo=E9".
        return "?modelId=" + modelId + "&carType=" + carType + "&carNo=" + carNo + "&enginNo=" + engineNo;
    }
}
