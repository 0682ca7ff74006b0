/*
 * Base class for one API call: subclasses supply the query text and parse the server JSON, and
 * this class holds what the rest of the package reads. ApiClient takes urlCode, the query, queued
 * files, extra headers and the handler to send the call. ApiResponseHandler feeds the response
 * body to handleResponse and broadcasts with the success or fail code. A response is cached only
 * when its code is 0, caching is enabled and a non-blank cache key is set.
 */
package com.pelmetro.app.api;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.component.cache.ResponseCache;
import com.pelmetro.app.core.AppManager;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the raw-type warning for getExtraHeaders, which returns an untyped Map that ApiClient
 * stringifies key by key.
 */
@SuppressWarnings("rawtypes")
public abstract class ApiRequest {

    /**
     * ApiClient passes this to ApiUrls.getUrl to choose the endpoint.
     */
    public int urlCode; // 接口对应的ID

    /**
     * ApiResponseHandler hands the success and fail codes to BaseLogic.sendBroadcast together with
     * the response bundle.
     */
    private int successCode; // 成功后发送的广播服务号

    private int failCode; // 失败后发送的广播服务号

    public AsyncHttpResponseHandler handler; // 回调Handler

    public Map<String, String> extraHeaders = null; // 额外的HTTP头信息

    private List<File> files = new ArrayList<File>(); // 上传的文件列表

    private Map<String, File> fileMap = new HashMap<String, File>(); // 上传的文件列表，名称-file键值对
    private String cacheKey = null; // 本地缓存需要的key值

    public boolean cacheEnabled = false; // 是否启用缓存机制

    public boolean localOnly = false;

    /** A query value URL-encoded as UTF-8; a null value goes out as "null", as when it was concatenated. */
    protected static String encode(String value) {
        try {
            // For example a b&c becomes a+b%26c, so an & or = inside a value cannot split it in
            // parseParams.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** 构建查询 */
    public abstract String getQuery();

    /** 设置成功后发送的广播服务号 */
    public void setSuccessCode(int successCode) {
        this.successCode = successCode;
    }

    /** 解析HTTP请求结果，从JSON对象解析至JAVABEAN */
    public void parseResponse(JSONObject response, Bundle intentActionBundle) {
    }

    public void setHandler(AsyncHttpResponseHandler handler) {
        this.handler = handler;
    }

    /**
     * 添加本地文件到上传队列
     * @param fullPath 文件路径
     */
    public void addFile(String fullPath) {

        try {
            // A null path makes new File throw; the exception is printed and nothing is queued.
            files.add(new File(fullPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加本地文件到上传列表
     * @param param 名称
     * @param fullPath 文件路径
     */
    public void addFileParam(String param, String fullPath) {

        try {

            // A repeated param name replaces the earlier file.
            fileMap.put(param, new File(fullPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 添加附加HTTP头到post或get请求中 */
    public void setExtraHeaders(Map<String, String> extraHeaders) {

        this.extraHeaders = extraHeaders;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    /**
     * 解析HTTP响应，code 为 0 时解析数据并按需缓存
     */
    public boolean handleResponse(byte[] responseBody, Bundle intentActionBundle) {

        // A null bundle is replaced by a local one, which is dropped when the method returns.
        if (intentActionBundle == null) {
            intentActionBundle = new Bundle();
        }

        try {
            String response = new String(responseBody, "utf-8");
            JSONObject json = JSONObject.parseObject(response);
            LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
            // fastjson's getIntValue gives 0 for a missing code, so a body without one is parsed
            // and may be cached just like code 0. A body that fails to decode or parse is caught
            // below and leaves intent_rsp_code unset.
            int code = json.getIntValue("code");
            intentActionBundle.putInt("intent_rsp_code", code);

            if (code == 0) {
                parseResponse(json, intentActionBundle);
                if (!StringUtils.isBlank(getCacheKey()) && this.cacheEnabled) {
                    // 缓存响应结果
                    ResponseCache.saveCache(AppManager.getInstance().getExecutor(), json, getCacheKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.cacheEnabled;
    }

    public AsyncHttpResponseHandler getHandler() {
        return handler;
    }

    /** 获取合成参数 */
    public Map<String, String> parseParams(String query) {

        Map<String, String> params = new HashMap<String, String>(0);

        if (!StringUtils.isBlank(query)) {

            if ("?".equals(query.subSequence(0, 1).toString())) {
                query = query.substring(1, query.length());
            }

            if (!StringUtils.isBlank(query)) {

                String[] paramsArray = query.split("&");

                for (int i = 0; i < paramsArray.length; i++) {

                    // Example: ?a=1&b=&c yields a=1, b empty and c empty, because split drops the
                    // trailing empty part of b=. x=1=2 has three parts and is skipped, and a
                    // repeated key keeps its last value.
                    String[] keyValue = paramsArray[i].split("=");

                    if (keyValue.length == 2) {
                        params.put(keyValue[0], keyValue[1]);
                    } else if (keyValue.length == 1) {
                        params.put(keyValue[0], "");
                    }

                }
            }

        }
        return params;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public List<File> getFiles() {
        return files;
    }

    /** 添加缓存key */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /** 获取上传的文件列表,文件列表是(String,File)键值对 */
    public Map<String, File> getFileMap() {
        return fileMap;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getSuccessCode() {
        return successCode;
    }

    public int getFailCode() {
        return failCode;
    }
    
    public Map getExtraHeaders(){
    	return this.extraHeaders;
    }

}
