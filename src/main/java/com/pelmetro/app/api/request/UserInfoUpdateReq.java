/*
 * Turns a UserParams object into a query string that carries only the fields the caller filled in.
 * Text fields use null as "not provided" and numeric fields use -1, and each provided field is
 * appended as "&key=value". If no UserParams was given, getQuery returns null instead of a string.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.entity.UserParams;

/**
 * 该类用于构造更新用户个人信息请求
 */
public class UserInfoUpdateReq extends ApiRequest {

    public final String apiName = "UserInfoUpdateReq";

    private UserParams userParams;

    public UserInfoUpdateReq(int code, UserParams userParams) {
        this.urlCode = code;
        this.userParams = userParams;
    }

    @Override
    public String getQuery() {
        // The buffer stays null when userParams is null, which is how the final return tells the
        // two cases apart.
        StringBuffer queryBuf = null;
        if (userParams != null) {
            queryBuf = new StringBuffer();
            // "1=1" is a fixed first pair, so every real field can start with "&" whether or not
            // any field before it was added.
            queryBuf.append("?1=1");
            if (userParams.getNickName() != null)
                queryBuf.append("&nickName=" + encode(userParams.getNickName()));
            // gender, emotionStatus, constellation, driveYears and carType all use -1 as "not
            // set", so 0 is a value that gets sent.
            if (userParams.getGender() != -1)
                queryBuf.append("&gender=" + userParams.getGender());
            // birthday, userCity, carNo and engineNo are appended without encode, while nickName,
            // personalSign, wantGo and interest go through encode.
            if (userParams.getBirthday() != null)
                queryBuf.append("&birthday=" + userParams.getBirthday());
            if (userParams.getEmotionStatus() != -1)
                queryBuf.append("&emotionStatus=" + userParams.getEmotionStatus());
            if (userParams.getConstellation() != -1)
                queryBuf.append("&constellation=" + userParams.getConstellation());
            if (userParams.getUserCity() != null)
                queryBuf.append("&userCity=" + userParams.getUserCity());
            if (userParams.getPersonalSign() != null)
                queryBuf.append("&personalSign=" + encode(userParams.getPersonalSign()));
            if (userParams.getWantGo() != null)
                queryBuf.append("&wantGo=" + encode(userParams.getWantGo()));
            if (userParams.getInterest() != null)
                queryBuf.append("&interest=" + encode(userParams.getInterest()));

            // The long sentinel -1L plays the same role for carModelId. For example, carModelId 30
            // with all else unset gives "?1=1&carModelId=30".
            if (userParams.getCarModelId() != -1L)
                queryBuf.append("&carModelId=" + userParams.getCarModelId());
            if (userParams.getCarNo() != null)
                queryBuf.append("&carNo=" + userParams.getCarNo());
            if (userParams.getDriveYears() != -1)
                queryBuf.append("&driveYears=" + userParams.getDriveYears());
            if (userParams.getCarType() != -1)
                queryBuf.append("&carType=" + userParams.getCarType());
            if (userParams.getEngineNo() != null)
                queryBuf.append("&engineNo=" + userParams.getEngineNo());
        }
        // Returns null, not an empty string, when there were no parameters at all.
        return queryBuf != null ? queryBuf.toString() : null;
    }
}
