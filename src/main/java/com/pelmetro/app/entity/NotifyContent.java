/*
 * Describes one notification record: who triggered it (fromId, fromName, fromAvatar), what it
 * points at (targetId, targetImg, targetName), its numeric type and text, and the owning user.
 * Fields are mapped to columns by xUtils annotations, and the record is passed between components
 * as a Parcelable. The static type constants are the codes getNotifyTitle recognises when it turns
 * a type into a fixed display phrase. CREATOR and writeToParcel share one field order and must
 * change together.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 通知内容
 */
public class NotifyContent extends BaseEntity {

    /**
     * Codes are grouped by leading digit: 1xxx for the person constant, 2xxx trip, 3xxx travels,
     * 4xxx club and 5xxx feed. Each value is a case label in getNotifyTitle, so two constants may
     * not share a value or the switch will not compile.
     */
    public static final int NOTIFY_TYPE_TRIP_COMMENT_CREATED = 2008; // 活动评论创建
    public static final int NOTIFY_TYPE_TRIP_COMMENT_REPLY = 2009; // 活动评论回复
    public static final int NOTIFY_TYPE_TRIP_ADDCOLLECTION = 2007; // 活动收藏创建
    public static final int NOTIFY_TYPE_TRIP_INVITE = 2006; // 活动邀请创建
    public static final int NOTIFY_TYPE_TRAVELS_ADDCOLLECTION = 3007; // 游记收藏创建
    public static final int NOTIFY_TYPE_TRAVELS_CONTENT_LIKED = 3004; // 游记点赞
    public static final int NOTIFY_TYPE_TRAVELS_CONTENT_COMMENT_CREATED = 3005; // 游记评论创建
    public static final int NOTIFY_TYPE_TRAVELS_CONTENT_COMMENT_REPLY = 3006; // 游记评论回复
    public static final int NOTIFY_TYPE_FEED_COMMENT_CREATE = 5003; // 动态新评论创建
    public static final int NOTIFY_TYPE_FEED_COMMENT_REPLY = 5004; // 动态评论回复
    public static final int NOTIFY_TYPE_FEED_LIKED = 5002; // 动态喜欢
    public static final int NOTIFY_TYPE_PERSON_FRIEND_APPLY = 1003; // 收到关注
    public static final int NOTIFY_TYPE_CLUB_MEMBER_INVITE = 4005; // 邀请加入车友会
    public static final int NOTIFY_TYPE_CLUB_POST_LIKED = 4052; // 帖子点赞
    public static final int NOTIFY_TYPE_CLUB_POST_COMMENT_CREATE = 4053; // 帖子评论创建
    public static final int NOTIFY_TYPE_CLUB_POST_COMMENT_REPLY = 4054; // 帖子评论回复

    @Column(column = "id")
    @Id
    @NoAutoIncrement
    private long id;
    @Column(column = "user_id")
    private long userId;
    @Column(column = "from_id")
    private long fromId;
    @Column(column = "from_name")
    private String fromName;
    @Column(column = "from_avatar")
    private String fromAvatar;
    /**
     * No column name is given here or on type, so xUtils uses the field names content and type.
     */
    @Column
    private String content;
    @Column(column = "target_id")
    private long targetId;
    @Column(column = "target_img")
    private String targetImg;
    @Column(column = "target_name")
    private String targetName;
    /**
     * Only the NOTIFY_TYPE codes produce a title. Any other value makes getNotifyTitle return an
     * empty string.
     */
    @Column
    private int type;
    @Column(column = "create_time")
    private String createTime;
    @Column(column = "owner_id")
    private long ownerId;

    public static final Parcelable.Creator<NotifyContent> CREATOR = new Parcelable.Creator<NotifyContent>() {
        @Override
        public NotifyContent createFromParcel(Parcel in) {
            // Builds through the no-arg constructor and assigns fields in the order long, long,
            // long, string, string, string, long, string, string, int, string, long, mirroring
            // writeToParcel.
            NotifyContent notify = new NotifyContent();
            notify.id = in.readLong();
            notify.userId = in.readLong();
            notify.fromId = in.readLong();
            notify.fromName = in.readString();
            notify.fromAvatar = in.readString();
            notify.content = in.readString();
            notify.targetId = in.readLong();
            notify.targetImg = in.readString();
            notify.targetName = in.readString();
            notify.type = in.readInt();
            notify.createTime = in.readString();
            notify.ownerId = in.readLong();
            return notify;
        }

        @Override
        public NotifyContent[] newArray(int size) {
            return new NotifyContent[size];
        }
    };

    /**
     * Returns a fixed phrase for a type code. The switch has no default, so any unlisted code,
     * including 0 from an unset type, returns the initial empty string. For example, 3005 yields
     * the travels comment phrase. The codes 2009, 3006, 5004 and 4054 all yield the same reply
     * phrase, so the title alone does not tell which kind of content was replied to.
     */
    public static String getNotifyTitle(int type) {
        String notifyTitle = "";
        switch (type) {
            case NOTIFY_TYPE_TRIP_COMMENT_CREATED:
                notifyTitle = "评论了我的活动";
                break;
            case NOTIFY_TYPE_TRIP_ADDCOLLECTION:
                notifyTitle = "收藏了我发的活动";
                break;
            case NOTIFY_TYPE_TRIP_COMMENT_REPLY:
                notifyTitle = "回复了我的评论";
                break;
            case NOTIFY_TYPE_TRIP_INVITE:
                notifyTitle = "邀请我参加活动";
                break;
            case NOTIFY_TYPE_TRAVELS_CONTENT_COMMENT_CREATED:
                notifyTitle = "评论了我的游记";
                break;
            case NOTIFY_TYPE_TRAVELS_ADDCOLLECTION:
                notifyTitle = "收藏了我的游记";
                break;
            case NOTIFY_TYPE_TRAVELS_CONTENT_COMMENT_REPLY:
                notifyTitle = "回复了我的评论";
                break;
            case NOTIFY_TYPE_TRAVELS_CONTENT_LIKED:
                notifyTitle = "赞了我的游记";
                break;
            case NOTIFY_TYPE_FEED_COMMENT_CREATE:
                notifyTitle = "评论了我的动态";
                break;
            case NOTIFY_TYPE_FEED_COMMENT_REPLY:
                notifyTitle = "回复了我的评论";
                break;
            case NOTIFY_TYPE_FEED_LIKED:
                notifyTitle = "赞了我的动态";
                break;
            case NOTIFY_TYPE_PERSON_FRIEND_APPLY:
                notifyTitle = "关注了我";
                break;
            case NOTIFY_TYPE_CLUB_MEMBER_INVITE:
                notifyTitle = "邀请我加入车友会";
                break;
            case NOTIFY_TYPE_CLUB_POST_LIKED:
                notifyTitle = "赞了我的帖子";
                break;
            case NOTIFY_TYPE_CLUB_POST_COMMENT_CREATE:
                notifyTitle = "评论了我的帖子";
                break;
            case NOTIFY_TYPE_CLUB_POST_COMMENT_REPLY:
                notifyTitle = "回复了我的评论";
                break;

        }
        return notifyTitle;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public long getFromId() {
        return fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public long getId() {
        return id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getTargetImg() {
        return targetImg;
    }

    public String getTargetName() {
        return targetName;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setTargetImg(String targetImg) {
        this.targetImg = targetImg;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Debug text built field by field; a null string field appears as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append("NotifyContent[");
        sb.append("id=").append(id);
        sb.append("userId=").append(userId);
        sb.append("fromId=").append(fromId);
        sb.append("fromName=").append(fromName);
        sb.append("fromAvatar=").append(fromAvatar);
        sb.append("content=").append(content);
        sb.append("targetId=").append(targetId);
        sb.append("targetImg=").append(targetImg);
        sb.append("targetName=").append(targetName);
        sb.append("type=").append(type);
        sb.append("createTime=").append(createTime);
        sb.append("ownerId=").append(ownerId);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Field writes follow the order CREATOR reads them. Moving the type write before targetId
        // would make the reader take type's bytes as part of targetId and shift every later field.
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        dest.writeLong(this.fromId);
        dest.writeString(this.fromName);
        dest.writeString(this.fromAvatar);
        dest.writeString(this.content);
        dest.writeLong(this.targetId);
        dest.writeString(this.targetImg);
        dest.writeString(this.targetName);
        dest.writeInt(this.type);
        dest.writeString(this.createTime);
        dest.writeLong(this.ownerId);
    }
}
