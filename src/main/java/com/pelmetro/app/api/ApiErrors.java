/*
 * Maps failures to app error codes, and codes to user-facing Chinese messages. Two ranges of int
 * codes live side by side: negative client-side codes that say why a request got no usable answer,
 * and zero-or-positive codes returned by the server, split into general and user-module groups.
 * toErrorCode turns a thrown exception into a client code. getNetworkErrorMessage renders client
 * codes and getResultMessage renders server codes. Every member is static, so there is no instance
 * or shared state.
 */
package com.pelmetro.app.api;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 * API错误码定义以及错误码解析
 */
public class ApiErrors {
    // 通用请求错误
    public static final int REQUEST_ERROR = -100;
    /**
     * The client-side codes are all negative, so they cannot clash with the server codes declared
     * below, which are all zero or above.
     */
    public static final int CONNECT_ERROR = -99;
    public static final int NETWORK_ERROR = -101;
    public static final int DATA_EXCEPTION_ERROR = -102;
    public static final int INFO_EXCEPTION_ERROR = -103;


    // 通用错误
    public static final int SERVER_RESULT_SUCCESS = 0;
    /**
     * Server codes are grouped by thousands: 0 is success, 2000, 7000, 8000 and 9000 are general,
     * and the 1000 to 1011 block belongs to the user module.
     */
    public static final int SERVER_PARAMETER_INVALID = 2000;
    public static final int SERVER_REQUEST_ERROR = 7000;
    public static final int SERVER_ERROR = 8000;
    public static final int OTHER_ERROR = 9000;

    // 用户模块错误
    public static final int U_NOT_LOGIN = 1000;
    public static final int U_NO_PERMISSION = 1001;
    public static final int U_USER_NAME_OCCUPIED = 1002;
    public static final int U_USER_NAME_NOT_EXIST = 1003;
    public static final int U_USER_NAME_INVALID = 1004;
    public static final int U_PHONE_OCCUPIED = 1005;
    public static final int U_PHONE_NOT_EXIST = 1006;
    public static final int U_PHONE_INVALID = 1007;
    public static final int U_PASSWORD_INVALID = 1008;
    public static final int U_NOT_BIND_MAILBOX = 1009;
    public static final int U_OCCUPIED_MAILBOX = 1010;
    public static final int U_VERIFICATION_CODE = 1011;

    // reuqest exception to errro code
    public static int toErrorCode(Throwable e) {
        // Starts from NETWORK_ERROR and overrides it for only two exception types, so anything
        // else, IO or not, yields NETWORK_ERROR; a null argument does too, since instanceof on
        // null is false. The order of checks matters: UnknownHostException and ConnectException
        // are both IOException subclasses, so they must be tested before the general IOException
        // branch. Example: a ConnectException gives CONNECT_ERROR (-99).
        int errorCode = NETWORK_ERROR;
        if (e instanceof UnknownHostException) {
            errorCode = REQUEST_ERROR;
        } else if (e instanceof ConnectException) {
            errorCode = CONNECT_ERROR;
        } else if (e instanceof IOException) {
            // other IO errors keep NETWORK_ERROR
        }
        return errorCode;
    }

    public static String getNetworkErrorMessage(int code) {
        String errorMsg;
        // A code without its own case falls to the default, and server codes fall there too. The
        // default text is the same as REQUEST_ERROR's, so this method never returns null or an
        // empty string.
        switch (code) {
            case REQUEST_ERROR:
                errorMsg = "网络请求错误，请稍后重试！";
                break;
            case CONNECT_ERROR:
                errorMsg = "网络连接超时，请检查网络设置！";
                break;
            case NETWORK_ERROR:
                errorMsg = "网络连接失败，请检查网络设置！";
                break;
            case DATA_EXCEPTION_ERROR:
                errorMsg = "网络数据异常，请稍后重试！";
                break;
            case INFO_EXCEPTION_ERROR:
                errorMsg = "操作失败，请登录后重试！";
                break;
            default:
                errorMsg = "网络请求错误，请稍后重试！";
                break;
        }

        return errorMsg;
    }

    public static String getResultMessage(int code) {
        String errorMsg = "";

        // Only server codes are covered. An unknown code, including every negative client code,
        // leaves errorMsg at its initial empty string, so callers get "" rather than null; for
        // example, getResultMessage(-101) returns "".
        switch (code) {
            case SERVER_RESULT_SUCCESS:
                errorMsg = "操作成功";
                break;
            case U_NOT_LOGIN:
                errorMsg = "用户未登录";
                break;
            case U_NO_PERMISSION:
                errorMsg = "用户没有权限";
                break;
            case U_USER_NAME_OCCUPIED:
                errorMsg = "用户名已被占用";
                break;
            case U_USER_NAME_NOT_EXIST:
                errorMsg = "用户名不存在";
                break;
            case U_USER_NAME_INVALID:
                errorMsg = "无效的用户名";
                break;
            case U_PHONE_OCCUPIED:
                errorMsg = "手机号已被占用";
                break;
            case U_PHONE_NOT_EXIST:
                errorMsg = "手机号不存在";
                break;
            case U_PHONE_INVALID:
                errorMsg = "无效的手机号";
                break;
            case U_PASSWORD_INVALID:
                errorMsg = "无效的密码";
                break;
            case U_NOT_BIND_MAILBOX:
                errorMsg = "无效的邮箱";
                break;
            case U_OCCUPIED_MAILBOX:
                errorMsg = "邮箱已被占用";
                break;
            case U_VERIFICATION_CODE:
                errorMsg = "无效的验证码";
                break;
            case SERVER_PARAMETER_INVALID:
                errorMsg = "无效的参数";
                break;
            case SERVER_REQUEST_ERROR:
                errorMsg = "验证码请求太频繁";
                break;
            case SERVER_ERROR:
                errorMsg = "系统错误";
                break;
            case OTHER_ERROR:
                errorMsg = "其它错误";
                break;
            default:
                break;

        }

        return errorMsg;
    }
}
