/*
 * Carries a server result code and a user-facing message through RxJava error paths; being
 * unchecked, it can be thrown from inside a map function. The int constructor looks the code up in
 * a fixed table grouped by range: 1000s for user-account errors, 2000 for bad parameters, 7000 for
 * request frequency, 8000 and 9000 for system and other errors. The String constructor is for
 * client-side messages that have no server code.
 */
package com.pelmetro.app.net;

public class ApiException extends RuntimeException {

    /**
     * Key strings "code", "msg" and "result", matching the envelope fields that HttpResult exposes
     * through getCode and getResult.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";
    public static final String KEY_RESULT = "result";

    /**
     * 0 is the only success code; the mappers compare against the literal 0 rather than this
     * constant.
     */
    public static final int RSP_CODE_SUCCESS = 0;
    public static final int RSP_CODE_ERROR_USER_NOTLOGIN = 1000;
    public static final int RSP_CODE_ERROR_USER_NOPERMISSION = 1001;
    public static final int RSP_CODE_ERROR_USER_USERNAME_USED = 1002;
    public static final int RSP_CODE_ERROR_USER_USERNAME_NOTEXSIST = 1003;
    public static final int RSP_CODE_ERROR_USER_USERNAME_INVALID = 1004;
    public static final int RSP_CODE_ERROR_USER_PHONENUMBER_USED = 1005;
    public static final int RSP_CODE_ERROR_USER_PHONENUMBER_NOTEXSIST = 1006;
    public static final int RSP_CODE_ERROR_USER_PHONENUMBER_INVALID = 1007;
    public static final int RSP_CODE_ERROR_USER_PASSWORD_INVALID = 1008;
    public static final int RSP_CODE_ERROR_USER_EMAIL_INVALID = 1009;
    public static final int RSP_CODE_ERROR_USER_EMAIL_USED = 1010;
    public static final int RSP_CODE_ERROR_USER_CHECKCODE_INVALID = 1011;

    public static final int RSP_CODE_ERROR_REQUEST_PARAMETER_INVALID = 2000;
    public static final int RSP_CODE_ERROR_FREQUENTLY = 7000;
    public static final int RSP_CODE_ERROR_SYSTEM = 8000;
    public static final int RSP_CODE_ERROR_OTHER = 9000;

    /**
     * Left at its default 0 by the String constructor, so an exception built from a message, such
     * as ResultSubscriber's offline one, reports code 0.
     */
    private int code;

    public ApiException(int code) {
        // Java requires the delegating call to come first, so the message is computed statically
        // and code is assigned only afterwards.
        this(messageOf(code));
        this.code = code;
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    private static String messageOf(int code) {
        // A code outside the table, e.g. 3000, matches no case and yields this empty message.
        String message = "";
        switch (code) {
            case RSP_CODE_SUCCESS:
                message = "操作成功";
                break;

            case RSP_CODE_ERROR_USER_NOTLOGIN:
                message = "用户未登录";
                break;

            case RSP_CODE_ERROR_USER_NOPERMISSION:
                message = "用户没有权限";
                break;

            case RSP_CODE_ERROR_USER_USERNAME_USED:
                message = "用户名已被占用";
                break;

            case RSP_CODE_ERROR_USER_USERNAME_NOTEXSIST:
                message = "用户名不存在";
                break;

            case RSP_CODE_ERROR_USER_USERNAME_INVALID:
                message = "无效的用户名";
                break;

            case RSP_CODE_ERROR_USER_PHONENUMBER_USED:
                message = "手机号已被占用";
                break;

            case RSP_CODE_ERROR_USER_PHONENUMBER_NOTEXSIST:
                message = "手机号不存在";
                break;

            case RSP_CODE_ERROR_USER_PHONENUMBER_INVALID:
                message = "无效的手机号";
                break;

            case RSP_CODE_ERROR_USER_PASSWORD_INVALID:
                message = "无效的密码";
                break;

            case RSP_CODE_ERROR_USER_EMAIL_INVALID:
                message = "无效的邮箱";
                break;

            case RSP_CODE_ERROR_USER_EMAIL_USED:
                message = "邮箱已被占用";
                break;

            case RSP_CODE_ERROR_USER_CHECKCODE_INVALID:
                message = "无效的验证码";
                break;

            case RSP_CODE_ERROR_REQUEST_PARAMETER_INVALID:
                message = "无效的参数";
                break;

            case RSP_CODE_ERROR_FREQUENTLY:
                message = "验证码请求太频繁";
                break;

            case RSP_CODE_ERROR_SYSTEM:
                message = "系统错误";
                break;

            case RSP_CODE_ERROR_OTHER:
                message = "其它错误";
                break;
        }
        return message;
    }

    public int getCode() {
        return code;
    }

}
