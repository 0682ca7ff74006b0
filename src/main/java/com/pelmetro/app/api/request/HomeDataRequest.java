/*
 * Turns a combined response of banners, travels, trips, clubs, users, destinations and subjects
 * into a Bundle; getQuery returns null, and parseResponse does the work. parseResponse reads the
 * "result" object and turns each known key into a list of entity objects or a string. It puts each
 * list under its CommonLogic key and puts four logo strings under RECOMMEND_NAV_KEY. Nothing is
 * put unless "result" is present, and cacheEnabled is set only after every put has run.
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
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.HomeDataEvent;
import com.pelmetro.app.entity.HomeDataTravels;
import com.pelmetro.app.entity.Subject;
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.logic.CommonLogic;

import java.util.ArrayList;
import java.util.List;

public class HomeDataRequest extends ApiRequest {
    public final String endpoint = "HomeDataReq";

    public HomeDataRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    /**
     * The bundle receives entries only when response is non-null and BaseLogic.hasKey finds
     * "result"; otherwise the method returns without touching bundle or cacheEnabled.
     */
    @Override
    public void parseResponse(JSONObject response, Bundle bundle) {
        try {
            if (response != null) {
                if (BaseLogic.hasKey(response, "result")) {
                    JSONObject data = response.getJSONObject("result");

                    // Every list starts empty and is replaced only when its key is present, so a
                    // missing key still puts an empty list in the bundle instead of leaving the
                    // entry out.
                    List<Banner> banners = new ArrayList<Banner>();
                    List<Banner> middleBanners = new ArrayList<Banner>();
                    List<HomeDataTravels> travels = new ArrayList<HomeDataTravels>();
                    List<HomeDataEvent> trips = new ArrayList<HomeDataEvent>();
                    List<Club> clubs = new ArrayList<Club>();
                    List<Talent> users = new ArrayList<Talent>();
                    List<Destination> destinations = new ArrayList<Destination>();
                    List<Subject> travelsSubjects = new ArrayList<Subject>();
                    List<Subject> tripSubjects = new ArrayList<Subject>();
                    // The array has a fixed length of 4: slot i holds channelLogo(i+1), whichever
                    // other keys are missing.
                    String[] channelLogos = new String[4];
                    // When data is null, every parse step is skipped. The lists stay empty and the
                    // four logo slots stay null, not "".
                    if (data != null) {
                        if (BaseLogic.hasKey(data, "banners")) {
                            // parseArray reads the value as a JSON array of Banner objects and
                            // replaces the empty list as a whole.
                            banners = JSON.parseArray(data.getString("banners"), Banner.class);
                        }

                        // The three middle banners are collected in key order 1, 2, 3, and absent
                        // ones are skipped, so later banners move up. With only middleBanner1 and
                        // middleBanner3 present, the list holds two banners and middleBanner3 sits
                        // at index 1.
                        if (BaseLogic.hasKey(data, "middleBanner1")) {
                            Banner banner = JSON.parseObject(data.getString("middleBanner1"), Banner.class);
                            middleBanners.add(banner);
                        }

                        if (BaseLogic.hasKey(data, "middleBanner2")) {
                            Banner banner = JSON.parseObject(data.getString("middleBanner2"), Banner.class);
                            middleBanners.add(banner);
                        }

                        if (BaseLogic.hasKey(data, "middleBanner3")) {
                            Banner banner = JSON.parseObject(data.getString("middleBanner3"), Banner.class);
                            middleBanners.add(banner);
                        }

                        if (BaseLogic.hasKey(data, "travels")) {
                            travels = JSON.parseArray(data.getString("travels"), HomeDataTravels.class);
                        }

                        if (BaseLogic.hasKey(data, "trips")) {
                            trips = JSON.parseArray(data.getString("trips"), HomeDataEvent.class);
                        }

                        if (BaseLogic.hasKey(data, "clubs")) {
                            clubs = JSON.parseArray(data.getString("clubs"), Club.class);
                        }

                        if (BaseLogic.hasKey(data, "users")) {
                            users = JSON.parseArray(data.getString("users"), Talent.class);
                        }

                        if (BaseLogic.hasKey(data, "destinations")) {
                            destinations = JSON.parseArray(data.getString("destinations"), Destination.class);
                        }

                        if (BaseLogic.hasKey(data, "travelsSubjects")) {
                            travelsSubjects = JSON.parseArray(data.getString("travelsSubjects"), Subject.class);
                        }

                        if (BaseLogic.hasKey(data, "tripSubjects")) {
                            tripSubjects = JSON.parseArray(data.getString("tripSubjects"), Subject.class);
                        }

                        // Unlike the middle banners, a missing logo keeps its slot as an empty
                        // string: with only channelLogo2 present, the array is ["", logo2, "",
                        // ""].
                        if (BaseLogic.hasKey(data, "channelLogo1")) {
                            channelLogos[0] = data.getString("channelLogo1");
                        } else {
                            channelLogos[0] = "";
                        }
                        if (BaseLogic.hasKey(data, "channelLogo2")) {
                            channelLogos[1] = data.getString("channelLogo2");
                        } else {
                            channelLogos[1] = "";
                        }
                        if (BaseLogic.hasKey(data, "channelLogo3")) {
                            channelLogos[2] = data.getString("channelLogo3");
                        } else {
                            channelLogos[2] = "";
                        }
                        if (BaseLogic.hasKey(data, "channelLogo4")) {
                            channelLogos[3] = data.getString("channelLogo4");
                        } else {
                            channelLogos[3] = "";
                        }
                    }

                    // putParcelableArrayList takes an ArrayList, hence the casts. A cast that
                    // failed would throw into the catch below and leave the bundle with only the
                    // entries put before it.
                    bundle.putParcelableArrayList(CommonLogic.TRAVELS_LIST_KEY, (ArrayList<? extends
                            Parcelable>) travels);
                    bundle.putParcelableArrayList(CommonLogic.EVENT_LIST_KEY, (ArrayList<? extends
                            Parcelable>) trips);
                    bundle.putParcelableArrayList(CommonLogic.BANNER_LIST_KEY, (ArrayList<? extends
                            Parcelable>) banners);
                    bundle.putParcelableArrayList(CommonLogic.CLUB_LIST_KEY, (ArrayList<? extends
                            Parcelable>) clubs);
                    bundle.putParcelableArrayList(CommonLogic.TALENT_LIST_KEY, (ArrayList<? extends
                            Parcelable>) users);
                    bundle.putParcelableArrayList(CommonLogic.DESTINATION_LIST_KEY, (ArrayList<? extends
                            Parcelable>) destinations);
                    // The middle banners go under their own key, separate from the top banner list
                    // put above.
                    bundle.putParcelableArrayList(CommonLogic.MIDDLEBANNER_LIST_KEY, (ArrayList<? extends Parcelable>) middleBanners);
                    bundle.putParcelableArrayList(CommonLogic.TRAVELS_SUBJECTS_LIST_KEY, (ArrayList<? extends Parcelable>) travelsSubjects);
                    bundle.putParcelableArrayList(CommonLogic.TRIP_SUBJECTS_LIST_KEY, (ArrayList<? extends Parcelable>) tripSubjects);
                    // The logos are stored as a plain string array, which is four entries long
                    // whenever this line runs.
                    bundle.putStringArray(CommonLogic.RECOMMEND_NAV_KEY, channelLogos);
                    // This is the last step in the try, so any exception above skips it and leaves
                    // cacheEnabled unchanged after a partial parse.
                    cacheEnabled = true;
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, is printed and swallowed. The caller gets no
            // exception, and the bundle keeps whatever was put before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Returns null, so this request builds no query string.
     */
    @Override
    public String getQuery() {
        return null;
    }
}
