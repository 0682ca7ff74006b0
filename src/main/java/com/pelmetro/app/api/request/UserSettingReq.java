/*
 * Builds the query for notification settings. Each of the four switches is sent only when it holds
 * 0 or 1, so other values let a caller leave that switch out of the request.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserSettingReq extends ApiRequest {

    public final String apiName = "UserSettingReq";

    private int reply; // 回复我的

    private int letter; // 新私信

    private int like; // 喜欢

    private int fans; // 新粉丝

    public UserSettingReq(int code, int reply, int letter, int like, int fans) {
        this.urlCode = code;
        this.reply = reply;
        this.letter = letter;
        this.like = like;
        this.fans = fans;
    }

    @Override
    public String getQuery() {
        StringBuffer queryBuf = new StringBuffer();
        // "1=1" is a fixed first pair, so each switch can start with "&" even when none of them is
        // sent.
        queryBuf.append("?1=1");
        // Only 0 and 1 pass. For example, reply 1, letter -1, like 0 and fans 2 give
        // "?1=1&reply=1&like=0".
        if (reply == 0 || reply == 1)
            queryBuf.append("&reply=").append(reply);
        if (letter == 0 || letter == 1)
            queryBuf.append("&letter=").append(letter);
        if (like == 0 || like == 1)
            queryBuf.append("&like=").append(like);
        if (fans == 0 || fans == 1)
            queryBuf.append("&fans=").append(fans);

        return queryBuf.toString();
    }
}
