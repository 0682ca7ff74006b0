/*
 * Builds a paged query for recommended users and parses the reply into Talent objects. getQuery
 * sends only pageIndex and pageSize. parseResponse always puts a list under "data_list" when a
 * response is present, and marks the request cacheable. Unlike TripListReq, a response without
 * "result" still yields an entry and enables the cache.
 */
package com.pelmetro.app.api.request;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.Talent;

import java.util.ArrayList;
import java.util.List;

public class UserRecommendReq extends ApiRequest {

    public final String apiName = "UserRecommendReq";

    private int pageIndex;

    private int pageSize;

    public UserRecommendReq(int code, int pageIndex, int pageSize){
        this.urlCode = code;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public void parseResponse(JSONObject response, Bundle bundle) {
        try{
            if(response != null){
                // Starts with an empty list, so a response lacking "result" stores an empty list
                // instead of leaving the key out.
                List<Talent> dataList = new ArrayList<>();
                if(BaseLogic.hasKey(response, "result")){
                    dataList = JSON.parseArray(response.getString("result"), Talent.class);
                }
                // The cast needs an ArrayList; if it fails, the catch block prints the error and
                // the cache flag below stays unchanged.
                bundle.putParcelableArrayList("data_list", (ArrayList<? extends android.os.Parcelable>) dataList);
                // Reached for every non-null response that got past the cast, whether or not it
                // contained "result".
                cacheEnabled = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getQuery() {
        // For example, pageIndex 2 and pageSize 10 give "?pageIndex=2&pageSize=10".
        return "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
