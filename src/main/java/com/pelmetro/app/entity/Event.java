/*
 * Holds one event record as plain fields and passes it between Android components through
 * Parcelable. writeToParcel lets BaseEntity write first and then appends the fields in a fixed
 * sequence. The CREATOR builds a blank Event and reads the fields back in that same sequence and
 * with the same primitive types, so the two lists must always change together. No method here
 * validates or derives a value: getters and setters copy fields, and toString prints all of them.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.List;

/**
 * Declaration order of the fields has no effect on parceling; only the sequences in writeToParcel
 * and createFromParcel do.
 */
public class Event extends BaseEntity {
    private long id;
    private long creatorId;
    private String title;
    private String subTitle;
    /**
     * Dates, the creation time and the image references are kept as raw strings; nothing in this
     * class parses them or checks their format.
     */
    private String startDate;
    private String endDate;
    private String cover;
    private String logo;
    private String tags;
    private String des;
    private String createTime;
    private String avatarImg;
    private String nickName;
    /**
     * These codes are bare ints with no named constants or range checks here, and an unset one
     * stays 0.
     */
    private int tripType;
    private int type;
    private int sexRequirement;
    private int status;
    /**
     * Counters are stored as given; no method here increments them, so they change only through
     * setters or parceling.
     */
    private int likeCount;
    private int viewCount;
    private int applyCount;
    private int applyPassedCount;
    private int distance;
    private int gender;
    private int age;
    /**
     * userApplyed and userCollected are longs rather than booleans and are parcelled with
     * writeLong and readLong.
     */
    private long userApplyed;
    private long userCollected;
    /**
     * May be null. Parcel.writeList records a null list and readArrayList returns null for it, so
     * null survives a round trip; a non-null list comes back as a new ArrayList.
     */
    private List<EventApply> eventApplys;
    private String startLocation;
    private String endLocation;
    private double price;
    private String costEquipment;
    private String other;
    /**
     * The four coordinates are independent doubles that default to 0.0 when they are never set or
     * read.
     */
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;

    /**
     * Android looks up this static field by name to rebuild Events, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            // Starts from the implicit no-arg constructor, so any field not read below keeps its
            // Java default. The nested anonymous class can assign Event's private fields directly.
            Event e = new Event();

            // Each read must mirror a field write in writeToParcel in both position and type; for
            // example, this first readLong pairs with writeLong(id).
            e.id = source.readLong();
            e.creatorId = source.readLong();
            e.title = source.readString();
            e.subTitle = source.readString();
            e.startDate = source.readString();
            e.endDate = source.readString();
            e.cover = source.readString();
            e.logo = source.readString();
            e.tags = source.readString();
            e.des = source.readString();
            e.createTime = source.readString();
            e.avatarImg = source.readString();
            e.nickName = source.readString();
            e.tripType = source.readInt();
            e.type = source.readInt();
            e.sexRequirement = source.readInt();
            e.status = source.readInt();
            e.likeCount = source.readInt();
            e.viewCount = source.readInt();
            e.applyCount = source.readInt();
            // viewCount is read a second time to match the second writeInt(viewCount), and both
            // slots carry the same value. Removing only the read or only the write would shift
            // applyPassedCount and every later field by one int.
            e.viewCount = source.readInt();
            e.applyPassedCount = source.readInt();
            e.distance = source.readInt();
            e.gender = source.readInt();
            e.age = source.readInt();
            e.userApplyed = source.readLong();
            e.userCollected = source.readLong();
            // EventApply's class loader lets the list elements be unmarshalled.
            e.eventApplys = source.readArrayList(EventApply.class.getClassLoader());
            e.startLocation = source.readString();
            e.endLocation = source.readString();
            e.price = source.readDouble();
            e.costEquipment = source.readString();
            e.other = source.readString();
            e.startLat = source.readDouble();
            e.startLng = source.readDouble();
            e.endLat = source.readDouble();
            e.endLng = source.readDouble();

            return e;
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public int getAge() {
        return age;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public int getApplyPassedCount() {
        return applyPassedCount;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getCostEquipment() {
        return costEquipment;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getDes() {
        return des;
    }

    public int getDistance() {
        return distance;
    }

    public String getEndDate() {
        return endDate;
    }

    public double getEndLat() {
        return endLat;
    }

    public double getEndLng() {
        return endLng;
    }

    public String getEndLocation() {
        return endLocation;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it also changes this
     * Event.
     */
    public List<EventApply> getEventApplys() {
        return eventApplys;
    }

    public int getGender() {
        return gender;
    }

    public long getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getLogo() {
        return logo;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOther() {
        return other;
    }

    public double getPrice() {
        return price;
    }

    public int getSexRequirement() {
        return sexRequirement;
    }

    public String getStartDate() {
        return startDate;
    }

    public double getStartLat() {
        return startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public int getStatus() {
        return status;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getTripType() {
        return tripType;
    }

    public int getType() {
        return type;
    }

    public long getUserApplyed() {
        return userApplyed;
    }

    public long getUserCollected() {
        return userCollected;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public void setApplyPassedCount(int applyPassedCount) {
        this.applyPassedCount = applyPassedCount;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setCostEquipment(String costEquipment) {
        this.costEquipment = costEquipment;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public void setEventApplys(List<EventApply> eventApplys) {
        this.eventApplys = eventApplys;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSexRequirement(int sexRequirement) {
        this.sexRequirement = sexRequirement;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserApplyed(long userApplyed) {
        this.userApplyed = userApplyed;
    }

    public void setUserCollected(long userCollected) {
        this.userCollected = userCollected;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public String toString() {
        // Concatenates every field. eventApplys prints through the list's own toString, so each
        // EventApply's toString appears inline, and null strings print as "null".
        return "Event{" +
                "id=" + id +
                ", creatorId=" + creatorId +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", cover='" + cover + '\'' +
                ", logo='" + logo + '\'' +
                ", tags='" + tags + '\'' +
                ", des='" + des + '\'' +
                ", createTime='" + createTime + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", tripType=" + tripType +
                ", type=" + type +
                ", sexRequirement=" + sexRequirement +
                ", status=" + status +
                ", likeCount=" + likeCount +
                ", viewCount=" + viewCount +
                ", applyCount=" + applyCount +
                ", applyPassedCount=" + applyPassedCount +
                ", distance=" + distance +
                ", gender=" + gender +
                ", age=" + age +
                ", userApplyed=" + userApplyed +
                ", userCollected=" + userCollected +
                ", eventApplys=" + eventApplys +
                ", startLocation='" + startLocation + '\'' +
                ", endLocation='" + endLocation + '\'' +
                ", price=" + price +
                ", costEquipment='" + costEquipment + '\'' +
                ", other='" + other + '\'' +
                ", startLat=" + startLat +
                ", startLng=" + startLng +
                ", endLat=" + endLat +
                ", endLng=" + endLng +
                '}';
    }

    /**
     * Any field added here needs a read at the same position and with the same Parcel type in
     * createFromParcel, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeLong(creatorId);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(cover);
        dest.writeString(logo);
        dest.writeString(tags);
        dest.writeString(des);
        dest.writeString(createTime);
        dest.writeString(avatarImg);
        dest.writeString(nickName);
        dest.writeInt(tripType);
        dest.writeInt(type);
        dest.writeInt(sexRequirement);
        dest.writeInt(status);
        dest.writeInt(likeCount);
        dest.writeInt(viewCount);
        dest.writeInt(applyCount);
        // This second write of viewCount pairs with the second readInt in CREATOR and keeps
        // applyPassedCount and the later fields aligned.
        dest.writeInt(viewCount);
        dest.writeInt(applyPassedCount);
        dest.writeInt(distance);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeLong(userApplyed);
        dest.writeLong(userCollected);
        // writeList tags each element with its type so that readArrayList can restore the
        // EventApply objects.
        dest.writeList(eventApplys);
        dest.writeString(startLocation);
        dest.writeString(endLocation);
        dest.writeDouble(price);
        dest.writeString(costEquipment);
        dest.writeString(other);
        dest.writeDouble(startLat);
        dest.writeDouble(startLng);
        dest.writeDouble(endLat);
        dest.writeDouble(endLng);
    }
}
