// App backend replacement: a refusal, answered as {"code":code,"msg":msg} (codes as the app's api/ApiErrors knows them).
package com.pelmetro.server;

public class ApiError extends Exception {
    public static final int NOT_LOGIN = 1000, NO_PERMISSION = 1001, PASSWORD_INVALID = 1008, PARAMETER_INVALID = 2000;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public static ApiError notLogin() {
        return new ApiError(NOT_LOGIN, "用户未登录");
    }

    public static ApiError param(String name) {
        return new ApiError(PARAMETER_INVALID, "无效的参数: " + name);
    }
}
