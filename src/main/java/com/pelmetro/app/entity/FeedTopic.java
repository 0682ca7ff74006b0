/*
 * Holds one feed topic (id, name, cover, content, user count and hot flag) as a plain data object
 * that Android components can pass to each other as a Parcelable. writeToParcel first lets
 * BaseEntity write its part, then writes the six topic fields in a fixed order. The CREATOR hands
 * the parcel to the protected Parcel constructor, which reads those six fields back in that same
 * order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class FeedTopic extends BaseEntity {


    private long id;
    private String name;
    private String cover;
    private String content;
    private int userCount;
    /**
     * Stored as an int, not a boolean; nothing here checks its range.
     */
    private int isHot;

    public FeedTopic() {
    }

    public FeedTopic(long id, String name, String cover, String content, int userCount, int isHot) {
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.content = content;
        this.userCount = userCount;
        this.isHot = isHot;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public long getId() {
        return id;
    }

    public int getIsHot() {
        return isHot;
    }

    public String getName() {
        return name;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    @Override
    public String toString() {
        return "FeedTopic{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", content='" + content + '\'' +
                ", userCount=" + userCount +
                ", isHot=" + isHot +
                '}';
    }

    /**
     * Reads name before id, just as writeToParcel writes them; swapping any two reads would shift
     * every later field and read it as the wrong type.
     */
    protected FeedTopic(Parcel in) {
        name = in.readString();
        id = in.readLong();
        cover = in.readString();
        content = in.readString();
        userCount = in.readInt();
        isHot = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Runs before the topic's own fields, so whatever BaseEntity writes comes first in the
        // parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeLong(id);
        dest.writeString(cover);
        dest.writeString(content);
        dest.writeInt(userCount);
        dest.writeInt(isHot);
    }

    /**
     * Android uses this to rebuild FeedTopic instances and arrays from a parcel, so it must stay
     * public static and be named CREATOR.
     */
    public static final Parcelable.Creator<FeedTopic> CREATOR = new Parcelable.Creator<FeedTopic>() {
        @Override
        public FeedTopic createFromParcel(Parcel in) {
            return new FeedTopic(in);
        }

        @Override
        public FeedTopic[] newArray(int size) {
            return new FeedTopic[size];
        }
    };
}
