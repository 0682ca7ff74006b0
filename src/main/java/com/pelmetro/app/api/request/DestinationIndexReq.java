/*
 * Loads the destination index and splits its "result" object into four lists: hot destinations,
 * styles, recommendations and strategies. Each list goes into the caller's Bundle under its own
 * ApiActions key. An optional cityId set before sending narrows the query. parseResponse fills
 * args first and turns on cacheEnabled only at the end.
 */
package com.pelmetro.app.api.request;

import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.DestinationStyle;
import com.pelmetro.app.logic.ApiActions;

import java.util.ArrayList;
import java.util.List;

public class DestinationIndexReq extends ApiRequest {
    public DestinationIndexReq(int urlType) {
        requestName = "DestinationIndexReq";
        urlCode = urlType;
    }

    public final String requestName;
    private long cityId;

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    @Override
    public String getQuery() {
        // Only a positive cityId is sent. Zero, the default when setCityId is never called, or a
        // negative value gives an empty query; 7 gives "?cityId=7".
        return cityId > 0 ? "?cityId=" + cityId : "";
    }

    @Override
    public void parseResponse(JSONObject data, Bundle args) {
        try {
            if (data != null && BaseLogic.hasKey(data, "result")) {

                JSONObject destinationIndex = data.getJSONObject("result");

                // Each list starts empty, so a missing key or a null result object still puts an
                // empty list into args instead of leaving that key out.
                List<Destination> destinationHots = new ArrayList<>();
                List<DestinationStyle> destinationStyles = new ArrayList<>();
                List<Destination> destinationRecommend = new ArrayList<>();
                List<Destination> destinationStrategies = new ArrayList<>();
                if (destinationIndex != null) {

                    /**
                     * 热门目的地
                     */
                    if(destinationIndex.containsKey("destination")){
                         destinationHots = JSON.parseArray(destinationIndex.getString("destination"), Destination.class);
                    }
                    /**
                     * 目的地风格
                     */
                    if(destinationIndex.containsKey("subject")) {
                         destinationStyles = JSON.parseArray(destinationIndex.getString("subject"), DestinationStyle.class);
                    }
                    /**
                     * 推荐目的地
                     */
                    if(destinationIndex.containsKey("recommendDestination")) {
                         destinationRecommend = JSON.parseArray(destinationIndex.getString("recommendDestination"), Destination.class);
                    }
                    /**
                     * 自驾攻略
                     */
                    if(destinationIndex.containsKey("strategies")) {
                         destinationStrategies = JSON.parseArray(destinationIndex.getString("strategies"), Destination.class);
                    }

                }

                // 热门目的地
                args.putParcelableArrayList(ApiActions.HOT_LIST_KEY, (ArrayList<? extends Parcelable>) destinationHots);
                // 风格
                args.putParcelableArrayList(ApiActions.STYLE_LIST_KEY, (ArrayList<? extends Parcelable>) destinationStyles);
                // 推荐目的地
                args.putParcelableArrayList(ApiActions.RECOMMEND_LIST_KEY, (ArrayList<? extends Parcelable>) destinationRecommend);

                args.putParcelableArrayList(ApiActions.STRATEGIES_LIST_KEY, (ArrayList<? extends Parcelable>) destinationStrategies);

                // Runs only after all four puts. If any parse or ArrayList cast throws, the catch
                // prints the exception, the remaining puts are skipped, and cacheEnabled keeps
                // whatever value it had before.
                cacheEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
