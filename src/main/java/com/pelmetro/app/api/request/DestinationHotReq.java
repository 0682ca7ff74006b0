/*
 * Fetches the hot destinations with a null query. parseResponse turns the response's "result"
 * array into Destination objects and puts them in the caller's Bundle under HOT_LIST_KEY.
 */
package com.pelmetro.app.api.request;

import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DestinationHotReq extends ApiRequest {
    public DestinationHotReq(int urlType) {
        requestName =  "DestinationHotReq";
        urlCode = urlType;

    }

    public final String requestName;

    @Override
    public String getQuery() {
        return null;
    }

    @Override
    public void parseResponse(JSONObject data, Bundle args) {

        try {
            // Nothing is stored, and cacheEnabled is left unchanged, when data is null or
            // BaseLogic.hasKey rejects "result". Any exception in the block, such as a failed
            // parse, log call or ArrayList cast, is printed and swallowed.
            if (data != null && BaseLogic.hasKey(data, "result")) {

                List<Destination> destinationHots;
                destinationHots = new ArrayList<Destination>();

                destinationHots = JSON.parseArray(data.getString("result"), Destination.class);

                LogUtils.logInfo("destinationHots:",destinationHots.toString());
                // 热门目的地
                args.putParcelableArrayList(ApiActions.HOT_LIST_KEY, (ArrayList<? extends Parcelable>) destinationHots);

                // Reached only after the list has been put into args, so a failure on an earlier
                // step leaves caching off.
                cacheEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
