/*
 * Requests the driving-club home page and unpacks the response's result object into four lists:
 * banners, recommended clubs, active clubs and travels. The request itself carries no parameters.
 * parseResponse fills the caller's bundle with the four lists under keys from DrivingClubLogic and
 * turns cacheEnabled on, or turns it off and leaves the bundle untouched if any step of parsing
 * throws.
 */
package com.pelmetro.app.api.request;

import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.Banner;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.DrivingClubLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾吧首页的请求
 */
public class ClubIndex extends ApiRequest {

    public final String apiName = "ClubIndexReq";

    public ClubIndex(int urlCode) {
        this.urlCode = urlCode;
    }

    @Override
    public String getQuery() {
        return null;
    }

    @Override
    public void parseResponse(JSONObject response, Bundle bundle) {
        // Each list starts empty, so a missing key, or a missing result object, still puts an
        // empty list into the bundle rather than leaving the key out.
        List<Banner> bannerList = new ArrayList<Banner>();
        List<Club> recommendClubList = new ArrayList<Club>();
        List<Club> popularityClubList = new ArrayList<Club>();
        List<Travels> travelsList = new ArrayList<Travels>();

        // A parse failure is logged and nothing is put in the bundle or cached.
        try {
            JSONObject resultsJson = response.getJSONObject("result");
            if (resultsJson != null) {
                // banners
                if (BaseLogic.hasKey(resultsJson, "banners")) {
                    bannerList = JSON.parseArray(resultsJson.getString("banners"), Banner.class);
                }
                // recommendClubs
                if (BaseLogic.hasKey(resultsJson, "recommendClubs")) {
                    recommendClubList = JSON.parseArray(resultsJson.getString("recommendClubs"), Club.class);
                }
                // activityClubs
                if (BaseLogic.hasKey(resultsJson, "activityClubs")) {
                    // The activityClubs array is stored under the popularity-club key, not under a
                    // key of its own name.
                    popularityClubList = JSON.parseArray(resultsJson.getString("activityClubs"), Club.class);
                }
                // travels
                if (BaseLogic.hasKey(resultsJson, "travels")) {
                    travelsList = JSON.parseArray(resultsJson.getString("travels"), Travels.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Turning caching off before returning keeps a failed parse from being stored as a
            // cached response.
            cacheEnabled = false;
            return;
        }
        // 添加数据缓存
        cacheEnabled = true;
        // These four puts run only after every parse step has succeeded, so the bundle gets either
        // all four lists or none of them.
        bundle.putParcelableArrayList(DrivingClubLogic.keyIndexBannerList, (ArrayList<? extends Parcelable>) bannerList);
        bundle.putParcelableArrayList(DrivingClubLogic.keyIndexRecommendClubList, (ArrayList<? extends Parcelable>) recommendClubList);
        bundle.putParcelableArrayList(DrivingClubLogic.keyIndexPopularityClubList, (ArrayList<? extends Parcelable>) popularityClubList);
        bundle.putParcelableArrayList(DrivingClubLogic.keyIndexTravelsList, (ArrayList<? extends Parcelable>) travelsList);
    }
}
