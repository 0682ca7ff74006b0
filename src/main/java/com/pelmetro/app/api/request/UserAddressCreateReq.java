/*
 * Builds the query that creates a delivery address from the constructor's values. The four text
 * fields go through encode and isDefault is appended as an int.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserAddressCreateReq extends ApiRequest {

    public final String apiName = "UserAddressCreateReq";

    private String address;

    private String receiver; // 收货人

    private String tel; // 手机

    private int isDefault; // 是否默认收货地址

    private String checkCode;

    public UserAddressCreateReq(int code, String address, String receiver, String tel, int isDefault, String checkCode) {
        this.urlCode = code;
        this.address = address;
        this.receiver = receiver;
        this.tel = tel;
        this.isDefault = isDefault;
        this.checkCode = checkCode;
    }

    @Override
    public String getQuery() {
        // isDefault is sent under the key "isDefult". The order is address, receiver, tel,
        // isDefult, checkCode.
        return "?address=" + encode(address) + "&receiver=" + encode(receiver) + "&tel=" + encode(tel) + "&isDefult=" + isDefault + "&checkCode=" + encode(checkCode);
    }
}
