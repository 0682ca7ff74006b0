/*
 * Builds a registration query, either by phone with a check code or by user name, with the form
 * chosen by the usePhone flag.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserRegisterReq extends ApiRequest {

    public final String apiName = "UserRegisterReq";

    /**
     * Defaults to false, so unless setUsePhone(true) is called, the user-name form is used.
     */
    private boolean usePhone;

    private String phone;

    private String checkCode;

    private String password;

    private String userName;

    public void setUsePhone(boolean usePhone) {
        this.usePhone = usePhone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Only the code is set here, so the flag and fields must come through the setters before
     * getQuery.
     */
    public UserRegisterReq(int code){
        this.urlCode = code;
    }

    @Override
    public String getQuery() {
        // In both forms only the password goes through encode. For example, with usePhone false,
        // "bob" and "pw" give "?userName=bob&password=pw", with the password encoded.
        return usePhone ? "?phone=" + phone + "&checkCode=" + checkCode + "&password=" + encode(password) : "?userName=" + userName + "&password=" + encode(password);
    }
}
