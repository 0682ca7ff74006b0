/*
 * Wraps one entry of a mixed list: a Feed, a list of Talent users, a Banner and an int type, with
 * constants naming the values 1, 2 and 3. All three parts are parcelled whatever the type is, so
 * any of them may be null. writeToParcel writes them after BaseEntity's data, and the protected
 * constructor reads them back in the same order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.List;

public class FeedSelection extends BaseEntity {
    public static final int TYPE_FEED = 1;
    public static final int TYPE_RECOMMEND_USER = 2;
    public static final int TYPE_BANNER = 3;
    private Feed feed;
    private List<Talent> userList;
    private Banner banner;
    private int type;

    public FeedSelection() {
    }

    protected FeedSelection(Parcel in) {
        // readParcelable takes Feed's class loader to locate the Feed class and returns null if a
        // null was written.
        feed = in.readParcelable(Feed.class.getClassLoader());
        // Pairs with writeTypedList and builds each element with Talent.CREATOR, so no class
        // loader is needed. A list written as null comes back as null.
        userList = in.createTypedArrayList(Talent.CREATOR);
        banner = (Banner) in.readParcelable(Banner.class.getClassLoader());
        type = in.readInt();
    }

    public static final Parcelable.Creator<FeedSelection> CREATOR = new Parcelable.Creator<FeedSelection>() {
        @Override
        public FeedSelection createFromParcel(Parcel in) {
            return new FeedSelection(in);
        }

        @Override
        public FeedSelection[] newArray(int size) {
            return new FeedSelection[size];
        }
    };

    public Banner getBanner() {
        return banner;
    }

    public Feed getFeed() {
        return feed;
    }

    public int getType() {
        return type;
    }

    public List<Talent> getUserList() {
        return userList;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserList(List<Talent> userList) {
        this.userList = userList;
    }

    @Override
    public String toString() {
        return "FeedSelection{" +
                "feed=" + feed +
                ", userList=" + userList +
                ", banner=" + banner +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(feed, flags);
        // writeTypedList writes only the elements' fields, without class names, which is why the
        // read side must name Talent.CREATOR.
        dest.writeTypedList(userList);
        dest.writeParcelable(banner, flags);
        dest.writeInt(type);
    }
}
