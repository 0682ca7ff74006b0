/*
 * Plain holder for one decoded API reply, with a setter for every field. code and score are ints
 * that read 0 when never set, and result stays as text until a mapper parses it.
 */
package com.pelmetro.app.net;

/**
 * 接口统一返回格式 {code, msg, result, score}；result 保留为 JSON 文本，由各 ResultMapper 解析
 */
public class HttpResult {

    private int code;
    private String msg;
    private String result;
    private int score; // 本次操作获得的积分，非0时弹出提示

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
