/*
 * Bundles per-kind counters (the newCount, newAtmeCount, newCollectionCount, newLikeCount, fans,
 * letter and invite groups) with a list of Linkman contacts, a list of NotifyContent items and an
 * optional UpGrade object. All counters start at 0 and both lists start empty, so a freshly built
 * instance reports nothing new. The Parcel constructor reads one long, seventeen ints, the two
 * typed lists and finally upGrade, which is exactly the order writeToParcel writes them. Adding a
 * field therefore needs matching edits in both methods as well as a getter and setter.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新通知计数
 */
public class Notice extends BaseEntity {

    private long notifyId;
    private int newCountTripComment = 0;
    private int newCountTravelsComment = 0;
    private int newCountPostComment = 0;
    private int newCountFeedComment = 0;
    private int newAtmeCountTripComment = 0;
    private int newAtmeCountTravelsComment = 0;
    private int newAtmeCountPostComment = 0;
    private int newAtmeCountFeedComment = 0;
    private int newCollectionCountTrip = 0;
    private int newCollectionCountTravels = 0;
    private int newLikeCountTravelsContent = 0;
    private int newLikeCountFeed = 0;
    private int newLikeCountPost = 0;
    private int newFansCount = 0;
    private int newLetterCount = 0;
    private int newInviteCountTrip = 0;
    private int newInviteCountClub = 0;
    /**
     * Stays null unless it is set or unparceled. writeParcelable accepts null, and readParcelable
     * then returns null, so getUpGrade may return null.
     */
    private UpGrade upGrade;
    /**
     * Defaults to an empty list, so getLinkman on a new instance does not return null. Calling
     * setLinkman(null) or unparceling a null list can still make it null.
     */
    private List<Linkman> linkman = new ArrayList<>();
    private List<NotifyContent> notify = new ArrayList<>();

    /**
     * A Notice built here reports zero for every counter and empty lists until the setters run.
     */
    public Notice() {
    }

    public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    /**
     * The int reads carry no names in the Parcel. Swapping two adjacent reads would silently
     * exchange values, for example the feed and post comment counts, instead of failing.
     */
    protected Notice(Parcel in) {
        notifyId = in.readLong();
        newCountTripComment = in.readInt();
        newCountTravelsComment = in.readInt();
        newCountPostComment = in.readInt();
        newCountFeedComment = in.readInt();
        newAtmeCountTripComment = in.readInt();
        newAtmeCountTravelsComment = in.readInt();
        newAtmeCountPostComment = in.readInt();
        newAtmeCountFeedComment = in.readInt();
        newCollectionCountTrip = in.readInt();
        newCollectionCountTravels = in.readInt();
        newLikeCountTravelsContent = in.readInt();
        newLikeCountFeed = in.readInt();
        newLikeCountPost = in.readInt();
        newFansCount = in.readInt();
        newLetterCount = in.readInt();
        newInviteCountTrip = in.readInt();
        newInviteCountClub = in.readInt();
        // createTypedArrayList returns a new ArrayList, or null when the writer's list was null.
        // Either result replaces the empty default set by the field initializer.
        linkman = in.createTypedArrayList(Linkman.CREATOR);
        notify = in.createTypedArrayList(NotifyContent.CREATOR);
        // The UpGrade class loader is passed so the Parcel can instantiate the concrete class
        // recorded in the stream.
        upGrade = in.readParcelable(UpGrade.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(notifyId);
        dest.writeInt(newCountTripComment);
        dest.writeInt(newCountTravelsComment);
        dest.writeInt(newCountPostComment);
        dest.writeInt(newCountFeedComment);
        dest.writeInt(newAtmeCountTripComment);
        dest.writeInt(newAtmeCountTravelsComment);
        dest.writeInt(newAtmeCountPostComment);
        dest.writeInt(newAtmeCountFeedComment);
        dest.writeInt(newCollectionCountTrip);
        dest.writeInt(newCollectionCountTravels);
        dest.writeInt(newLikeCountTravelsContent);
        dest.writeInt(newLikeCountFeed);
        dest.writeInt(newLikeCountPost);
        dest.writeInt(newFansCount);
        dest.writeInt(newLetterCount);
        dest.writeInt(newInviteCountTrip);
        dest.writeInt(newInviteCountClub);
        // writeTypedList writes a count followed by each element's own writeToParcel output, so
        // the Linkman and NotifyContent formats are nested inside this one and must stay in step
        // with their CREATORs.
        dest.writeTypedList(linkman);
        dest.writeTypedList(notify);
        // flags are forwarded so the nested UpGrade is written with the same context as this
        // object.
        dest.writeParcelable(upGrade, flags);
    }

    /**
     * Returns the field itself, not a copy, so adding to the returned list changes this Notice.
     */
    public List<Linkman> getLinkman() {
        return linkman;
    }

    public int getNewAtmeCountFeedComment() {
        return newAtmeCountFeedComment;
    }

    public int getNewAtmeCountPostComment() {
        return newAtmeCountPostComment;
    }

    public int getNewAtmeCountTravelsComment() {
        return newAtmeCountTravelsComment;
    }

    public int getNewAtmeCountTripComment() {
        return newAtmeCountTripComment;
    }

    public int getNewCollectionCountTravels() {
        return newCollectionCountTravels;
    }

    public int getNewCollectionCountTrip() {
        return newCollectionCountTrip;
    }

    public int getNewCountFeedComment() {
        return newCountFeedComment;
    }

    public int getNewCountPostComment() {
        return newCountPostComment;
    }

    public int getNewCountTravelsComment() {
        return newCountTravelsComment;
    }

    public int getNewCountTripComment() {
        return newCountTripComment;
    }

    public int getNewFansCount() {
        return newFansCount;
    }

    /**
     * @return the newInviteCountClub
     */
    public int getNewInviteCountClub() {
        return newInviteCountClub;
    }

    public int getNewInviteCountTrip() {
        return newInviteCountTrip;
    }

    public int getNewLetterCount() {
        return newLetterCount;
    }

    public int getNewLikeCountFeed() {
        return newLikeCountFeed;
    }

    public int getNewLikeCountPost() {
        return newLikeCountPost;
    }

    public int getNewLikeCountTravelsContent() {
        return newLikeCountTravelsContent;
    }

    public List<NotifyContent> getNotify() {
        return notify;
    }

    public long getNotifyId() {
        return notifyId;
    }

    public UpGrade getUpGrade() {
        return upGrade;
    }

    /**
     * Stores the caller's list as given. Passing null makes later getLinkman calls return null,
     * and writeTypedList then writes the list as absent.
     */
    public void setLinkman(List<Linkman> linkman) {
        this.linkman = linkman;
    }

    public void setNewAtmeCountFeedComment(int newAtmeCountFeedComment) {
        this.newAtmeCountFeedComment = newAtmeCountFeedComment;
    }

    public void setNewAtmeCountPostComment(int newAtmeCountPostComment) {
        this.newAtmeCountPostComment = newAtmeCountPostComment;
    }

    public void setNewAtmeCountTravelsComment(int newAtmeCountTravelsComment) {
        this.newAtmeCountTravelsComment = newAtmeCountTravelsComment;
    }

    public void setNewAtmeCountTripComment(int newAtmeCountTripComment) {
        this.newAtmeCountTripComment = newAtmeCountTripComment;
    }

    public void setNewCollectionCountTravels(int newCollectionCountTravels) {
        this.newCollectionCountTravels = newCollectionCountTravels;
    }

    public void setNewCollectionCountTrip(int newCollectionCountTrip) {
        this.newCollectionCountTrip = newCollectionCountTrip;
    }

    public void setNewCountFeedComment(int newCountFeedComment) {
        this.newCountFeedComment = newCountFeedComment;
    }

    public void setNewCountPostComment(int newCountPostComment) {
        this.newCountPostComment = newCountPostComment;
    }

    public void setNewCountTravelsComment(int newCountTravelsComment) {
        this.newCountTravelsComment = newCountTravelsComment;
    }

    public void setNewCountTripComment(int newCountTripComment) {
        this.newCountTripComment = newCountTripComment;
    }

    public void setNewFansCount(int newFansCount) {
        this.newFansCount = newFansCount;
    }

    /**
     * @param newInviteCountClub the newInviteCountClub to set
     */
    public void setNewInviteCountClub(int newInviteCountClub) {
        this.newInviteCountClub = newInviteCountClub;
    }

    public void setNewInviteCountTrip(int newInviteCountTrip) {
        this.newInviteCountTrip = newInviteCountTrip;
    }

    public void setNewLetterCount(int newLetterCount) {
        this.newLetterCount = newLetterCount;
    }

    public void setNewLikeCountFeed(int newLikeCountFeed) {
        this.newLikeCountFeed = newLikeCountFeed;
    }

    public void setNewLikeCountPost(int newLikeCountPost) {
        this.newLikeCountPost = newLikeCountPost;
    }

    public void setNewLikeCountTravelsContent(int newLikeCountTravelsContent) {
        this.newLikeCountTravelsContent = newLikeCountTravelsContent;
    }

    /**
     * Same rule as setLinkman: the list is stored as given, and null survives a parcel round trip
     * as null.
     */
    public void setNotify(List<NotifyContent> notify) {
        this.notify = notify;
    }


    public void setNotifyId(long notifyId) {
        this.notifyId = notifyId;
    }

    public void setUpGrade(UpGrade upGrade) {
        this.upGrade = upGrade;
    }

}
