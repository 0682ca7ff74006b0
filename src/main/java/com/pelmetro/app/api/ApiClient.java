/*
 * Sends blocking HTTP requests described by ApiRequest objects through the loopj SyncHttpClient.
 * sendPost and sendGet both turn the request's urlCode into a URL with ApiUrls.getUrl and read the
 * query from getQuery. Both then lay the request's extra headers over the common headers that
 * createClient sets, and run the request's handler in synchronous mode, so the calling thread
 * waits until the handler has finished. sendPost turns the query back into form fields and adds
 * queued files as multipart parts, while sendGet appends the query to the URL.
 */
package com.pelmetro.app.api;

import android.os.Build;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API请求类
 */
public class ApiClient {

    /** 发送post请求 */
    public void sendPost(ApiRequest apiReq) {

        String urlString = ApiUrls.getUrl(apiReq.urlCode);
        String query = null;
        try {
            // A failing getQuery is only printed; query stays null and the POST still goes out
            // with no form fields.
            query = apiReq.getQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.logInfo("HttpClient", "url=" + urlString);

        RequestParams requestParams = new RequestParams();
        if (!TextUtils.isEmpty(query)) {
            LogUtils.logInfo("HttpClient", "params:" + query.toString());
            // parseParams splits text such as ?q=a+b%26c into raw pairs, and the loop below
            // decodes q to a b&c. RequestParams encodes values again when it builds the body, so
            // passing encoded input would encode it twice.
            Map<String, String> params = apiReq.parseParams(query);
            if (params != null) {
                Map<String, String> decoded = new HashMap<String, String>();
                // A malformed escape such as %zz makes URLDecoder throw and ends the loop, so
                // pairs not yet reached are left out of the body.
                try {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        decoded.put(URLDecoder.decode(entry.getKey(), "UTF-8"),
                                entry.getValue() == null ? null : URLDecoder.decode(entry.getValue(), "UTF-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestParams = new RequestParams(decoded);
            }

        }

        // 如果列表的files里有东西
        List<File> fileList = apiReq.getFiles();
        // Every list file goes under the one field filesUpload as an array, and the forced type
        // makes the body multipart/form-data. A missing file only prints its
        // FileNotFoundException, and the request is still sent.
        if (fileList.size() > 0) {
            requestParams.setForceMultipartEntityContentType(true);
            try {
                requestParams.put("filesUpload", fileList.toArray(new File[0]));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            LogUtils.logInfo("files", requestParams.toString());
        }

        // 如果有文件，加文件列表
        Map<String, File> fileMap = apiReq.getFileMap();
        if (fileMap != null && fileMap.size() > 0) {
            requestParams.setForceMultipartEntityContentType(true);
            // Each map entry becomes its own named part; a missing file ends the loop, dropping
            // that entry and any after it.
            try {
                for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                    requestParams.put(entry.getKey(), entry.getValue());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            LogUtils.logInfo("files", requestParams.toString());
        }

        SyncHttpClient customHttpClient = createClient();
        // Removing the header first lets an extra header replace one that createClient set, such
        // as private-token, instead of sending both values; a null value goes out as the text
        // null.
        if (apiReq.getExtraHeaders() != null) {
            for (Object key : apiReq.getExtraHeaders().keySet()) {
                try {
                    customHttpClient.removeHeader("" + key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                customHttpClient.addHeader("" + key, "" + apiReq.getExtraHeaders().get(key));
            }
        }

        AsyncHttpResponseHandler handler = apiReq.getHandler();

        // getHandler must already be set. Synchronous mode runs the handler's callbacks on this
        // thread instead of posting them through a Looper, which matches the blocking client.
        handler.setUseSynchronousMode(true);

        LogUtils.logInfo("HttpClient", "RequestParams:" + requestParams.toString());
        customHttpClient.post(urlString, requestParams, handler);

    }

    /**
     * 发送Get请求
     */
    public void sendGet(ApiRequest apiReq){

        String urlString = ApiUrls.getUrl(apiReq.urlCode);
        // Unlike sendPost, an exception from getQuery is not caught here.
        String query = apiReq.getQuery();

        if (!TextUtils.isEmpty(query)) {
            // The query is appended raw, so getQuery must begin with ? and encode its own values;
            // for example ?page=2 goes directly after the endpoint path.
            urlString += query;
        }
        LogUtils.logInfo("HttpClient", urlString);
        AsyncHttpResponseHandler handler = apiReq.getHandler();
        handler.setUseSynchronousMode(true);
        SyncHttpClient customHttpClient = createClient();

        if (apiReq.getExtraHeaders() != null) {
            for (Object key : apiReq.getExtraHeaders().keySet()) {
                try {
                    customHttpClient.removeHeader("" + key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                customHttpClient.addHeader("" + key, "" + apiReq.getExtraHeaders().get(key));
            }
        }

        customHttpClient.get(urlString, handler);
    }
    
    /**
     * 获取统一的http client,并添加原有的头信息
     */
    public static SyncHttpClient createClient() {

        // A new client for each call keeps one request's extra headers from carrying into the next
        // request.
        SyncHttpClient httpClient = new SyncHttpClient();
        httpClient.addHeader("User-Agent", getUserAgent());

        // Connect timeout is 10 s and response timeout 20 s; a failed attempt is retried at most
        // twice, 10 s apart.
        httpClient.setTimeout(10000);
        httpClient.setResponseTimeout(20000);
        httpClient.setMaxRetriesAndTimeout(2, 10000);
        httpClient.setURLEncodingEnabled(true);

        // 请求通用参数
        String privateToken = DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token"));
        // Both coordinates stay 0.0 when there is no last fix or reading it throws.
        String latitude = "0.0", longitude = "0.0";

        try {
            AMapLocation loc = App.getInstance().getLastLocation();

            if (loc != null) {
                latitude = loc.getLatitude() + "";
                longitude = loc.getLongitude() + "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.addHeader("private-token", privateToken);
        httpClient.addHeader("location_bd_lat", latitude);
        httpClient.addHeader("location_bd_lng", longitude);
        httpClient.addHeader("channelId", MiscUtils.getMetaDataString(App.getContext(), "UMENG_CHANNEL"));

        LogUtils.logInfo("HttpClient", "LOCATION_BD_LAT:" + latitude + ",LOCATION_BD_LNG:" + longitude);
        // The token is logged only as *** or as empty, never in clear.
        LogUtils.logInfo("HttpClient", "PRIVATE_TOKEN_KEY:" + (TextUtils.isEmpty(privateToken) ? "" : "***"));
        LogUtils.logInfo("HttpClient", "USER_AGENT:" + getUserAgent());
        LogUtils.logInfo("HttpClient", "CHANNEL_ID:" + MiscUtils.getMetaDataString(App.getContext(), "UMENG_CHANNEL"));

        return httpClient;
    }

    /** 获取http user agent */
    public static String getUserAgent() {
        // Example: versionName 2.1 and versionCode 15 on release 9 give the fixed prefix, then
        // /appVersion=2.1_15/os=Android/version=9/model= with the device model, then /appId= with
        // the app UUID.
        String appVersion = "/appVersion=" + App.getInstance().getPackageInfo2().versionName + "_"
                + App.getInstance().getPackageInfo2().versionCode;
        String os = "/os=Android";
        String version = "/version=" + Build.VERSION.RELEASE;
        String model = "/model=" + Build.MODEL;
        String appId = "/appId=" + App.getInstance().getAppUuid();
        String userAgent = "app.example" + appVersion + os + version + model + appId;
        return userAgent;
    }

    /** 构造http请求需要的HEADER */
    public static Map<String, String> getCommonHeaders() {
        // Carries the same device fields as getUserAgent as separate entries, plus the decrypted
        // token, but no location or channel values.
        String privateToken = DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token"));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appVersion", App.getInstance().getPackageInfo2().versionName + "_" + App.getInstance().getPackageInfo2().versionCode);
        headers.put("os", "Android");
        headers.put("version", Build.VERSION.RELEASE);
        headers.put("model", Build.MODEL);
        headers.put("private-token", privateToken);
        headers.put("appId", App.getInstance().getAppUuid());
        return headers;
    }

}
