/*
 * Builds a login query in one of two forms, chosen by which constructor ran. The two-argument
 * constructor produces name and password, and the five-argument one produces the third-party
 * fields together with a type.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserLoginReq extends ApiRequest {

    public final String apiName = "UserLoginReq";

    private String loginName;

    private String password;

    private String openId;

    private String nickName;

    private String avatarImg;

    /**
     * loginType starts empty and is set only by the third-party constructor, so in the password
     * form it stays "".
     */
    private String loginType = "";

    /**
     * Each constructor sets this flag, and getQuery uses it alone to choose which set of fields to
     * send.
     */
    private boolean thirdPartyLogin = false;

    // 传统登录方式
    public UserLoginReq(int code, String loginName, String password) {
        this.urlCode = code;
        this.loginName = loginName;
        this.password = password;
        this.thirdPartyLogin = false;
    }

    // 第三方登录
    public UserLoginReq(int code, String openId, String nickName, String avatarImg, String loginType) {
        this.urlCode = code;
        this.openId = openId;
        this.nickName = nickName;
        this.avatarImg = avatarImg;
        this.loginType = loginType;
        this.thirdPartyLogin = true;
    }

    @Override
    public String getQuery() {
        // In the third-party form, openId, nickName, avatarImg and loginType are concatenated as
        // is and the last is sent as "type". In the password form, only the password goes through
        // encode.
        return thirdPartyLogin ?
                "?openId=" + openId + "&nickName=" + nickName + "&avatarImg=" + avatarImg + "&type=" + loginType :
                "?loginName=" + loginName + "&password=" + encode(password);
    }
}
