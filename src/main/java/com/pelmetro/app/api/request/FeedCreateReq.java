/*
 * Assembles the query for creating a feed from fields filled by setters. Text fields are sent
 * every time through encode, the three ids only when positive, and the coordinates only as a pair.
 * type and feedTopicIds are always sent. toString prints every field.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FeedCreateReq extends ApiRequest {

    public FeedCreateReq(int urlType) {
        requestName = "FeedCreateReq";
        urlCode = urlType;
    }

    public final String requestName;
    private String address;// 动态的地址

    private String content;// 正文

    private String shareContent;// 分享的文字内容

    /**
     * The only field with an initializer; the other text fields stay null unless set.
     */
    private String tags = "";// 标签

    private String source;// 来源

    private String shareSet;// 分享设置

    private double lat;// 纬度

    private double lng;// 经度

    private long createFeedId;// 原创动态Id

    private long parentFeedId;// 根动态Id

    private long targetId;// 关联动态Id

    private int type;// 动态类型

    private String feedTopicIds;


    @Override
    public String getQuery() {

        String query = "?content=" + encode(content);

        query += "&address=" + encode(address);

        query += "&shareContent=" + encode(shareContent);

        query += "&tags=" + encode(tags);

        query += "&source=" + encode(source);

        query += "&shareSet=" + encode(shareSet);
        // Both coordinates must be positive for either to be sent, so lat 41.8 with lng 0 sends
        // neither.
        if(lat > 0 && lng > 0){
            query += "&lat=" + lat;

            query += "&lng=" + lng;
        }
        // Each of the three ids is checked on its own, and zero, the default, leaves out that
        // parameter.
        if (createFeedId > 0) {
            query += "&createFeedId=" + createFeedId;
        }
        if (parentFeedId > 0) {
            query += "&parentFeedId=" + parentFeedId;
        }
        if (targetId > 0) {
            query += "&targetId=" + targetId;
        }

        // Unlike the ids, type is sent even when it is 0.
        query += "&type=" + type;

        // feedTopicIds bypasses encode and is appended as it is. If setFeedTopicIds was never
        // called, Java string concatenation writes the text null.
        query += "&feedTopicIds=" + feedTopicIds;

        return query;

    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setShareSet(String shareSet) {
        this.shareSet = shareSet;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setFeedTopicIds(String feedTopicIds) {
        this.feedTopicIds = feedTopicIds;
    }

    @Override
    public String toString() {
        // requestName appears under the label TAG here.
        return "FeedCreateReq{" +
                "TAG='" + requestName + '\'' +
                ", address='" + address + '\'' +
                ", content='" + content + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", tags='" + tags + '\'' +
                ", source='" + source + '\'' +
                ", shareSet='" + shareSet + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", createFeedId=" + createFeedId +
                ", parentFeedId=" + parentFeedId +
                ", targetId=" + targetId +
                ", type=" + type +
                ", feedTopicIds='" + feedTopicIds + '\'' +
                '}';
    }
}
