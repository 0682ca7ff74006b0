/*
 * Models a forum post with its author, counters, flags, type code and attached photos, and moves
 * it through an Android Parcel. writeToParcel writes the scalar fields, then the photo list as a
 * Parcelable array, then level, and CREATOR reads them back in the same sequence into a fresh
 * instance. Booleans travel as single bytes holding 1 or 0. The static getTypeName turns the TYPE_
 * constants into their display labels.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 帖子
 */
public class Post extends BaseEntity {

    /**
     * Type codes run from 0 to 4; getTypeName has a label for each of them and none for any other
     * number.
     */
    public static final int TYPE_NONE = 0;      // 未分类
    public static final int TYPE_ASK = 1;       // 提问
    public static final int TYPE_EXPER = 2;     // 经验
    public static final int TYPE_NEWS = 3;      // 资讯
    public static final int TYPE_KNOWLEDGE = 4; // 知识
    private long id;                                // 平台自编号
    private long clubId;                            // 俱乐部平台自编号
    private long creatorId;                         // 帖子发布人平台自编号
    private long topicId;                           // 主题平台自编号
    private String title;                           // 标题
    private String content;                         // 编辑器HTML文本
    private String createTime;                      // 帖子时间
    private String updateTime;                      // 帖子修改时间
    private String nickName;                        // 发贴人昵称
    private String avatarImg;                       // 发贴人头像图片网址
    private int status;                             // 状态：0:.删除,1.正常
    private int likeCount;                          // 点赞数量
    private int commentCount;                       // 评论数量
    private int type;                               // 帖子类型：参考帖子类型定义常量
    private boolean hasImage;                       // 是否有图片
    private boolean isStick;                        // 是否置顶
    private boolean isEssence;                      // 是否精华
    private boolean isLike;                         // 是否点赞
    /**
     * Starts as an empty ArrayList, so getPostPhotos returns a list rather than null unless
     * setPostPhotos was given null.
     */
    private List<PostDetailPhoto> postPhotos = new ArrayList<>();
    /**
     * Written and read last in the Parcel, after the photo array.
     */
    private int level;                              // 热度


    public String getAvatarImg() {
        return avatarImg;
    }

    public long getClubId() {
        return clubId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getCreatorId() {
        return creatorId;
    }

    /**
     * Returns the same flag as isHasImage; both getters read hasImage.
     */
    public boolean getHasImage() {
        return hasImage;
    }

    public long getId() {
        return id;
    }

    public boolean isEssence() {
        return isEssence;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public boolean isLike() {
        return isLike;
    }

    public boolean isStick() {
        return isStick;
    }

    public int getLevel() {
        return level;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this post; after
     * unparceling it is the fixed-size list built in CREATOR and cannot grow or shrink.
     */
    public List<PostDetailPhoto> getPostPhotos() {
        return postPhotos;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicId() {
        return topicId;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsEssence(boolean isEssence) {
        this.isEssence = isEssence;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public void setIsStick(boolean isStick) {
        this.isStick = isStick;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The list is kept by reference; passing null makes writeToParcel write a null photo array.
     */
    public void setPostPhotos(List<PostDetailPhoto> postPhotos) {
        this.postPhotos = postPhotos;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Builds a single-line summary prefixed with Thread[; postPhotos is not included, and
        // content is appended in full.
        StringBuilder sb = new StringBuilder();
        sb.append("Thread[");
        sb.append("id=").append(id);
        sb.append(",clubId=").append(clubId);
        sb.append(",creatorId=").append(creatorId);
        sb.append(",topicId=").append(topicId);
        sb.append(",title=").append(title);
        sb.append(",content=").append(content);
        sb.append(",createTime=").append(createTime);
        sb.append(",updateTime=").append(updateTime);
        sb.append(",nickName=").append(nickName);
        sb.append(",avatarImg=").append(avatarImg);
        sb.append(",status=").append(status);
        sb.append(",likeCount=").append(likeCount);
        sb.append(",commentCount=").append(commentCount);
        sb.append(",type=").append(type);
        sb.append(",hasImage=").append(hasImage);
        sb.append(",isStick=").append(isStick);
        sb.append(",isEssence=").append(isEssence);
        sb.append(",isLike=").append(isLike);
        sb.append(",level=").append(level);
        sb.append("]");
        return sb.toString();
    }

    /**
     * 根据帖子类型获取帖子类型名称
     * @param type 帖子类型：参考帖子类型定义常量
     * @return 帖子类型名称
     */
    public static String getTypeName(int type) {
        // Starts empty, so any code outside 0 to 4 falls through the switch and comes back as an
        // empty string; for example getTypeName(2) returns 经验 and getTypeName(7) returns the empty
        // string.
        String name = "";
        switch (type) {
            case TYPE_NONE:
                name = "未分类";
                break;
            case TYPE_ASK:
                name = "提问";
                break;
            case TYPE_EXPER:
                name = "经验";
                break;
            case TYPE_NEWS:
                name = "资讯";
                break;
            case TYPE_KNOWLEDGE:
                name = "知识";
                break;
        }
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class data is written before any field of this class.
        super.writeToParcel(dest, flags);
        // The sequence of writes below fixes the wire format and must match the reads in CREATOR
        // one for one.
        dest.writeLong(id);
        dest.writeLong(clubId);
        dest.writeLong(creatorId);
        dest.writeLong(topicId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(nickName);
        dest.writeString(avatarImg);
        dest.writeInt(status);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeInt(type);
        // Each flag becomes one byte, 1 for true and 0 for false; CREATOR treats only 1 as true.
        dest.writeByte((byte) (hasImage ? 1 : 0));
        dest.writeByte((byte) (isStick ? 1 : 0));
        dest.writeByte((byte) (isEssence ? 1 : 0));
        dest.writeByte((byte) (isLike ? 1 : 0));

        try {
            // A null list is written as a null array; otherwise the photos are copied into a
            // PostDetailPhoto array of the list's size and each element is flattened with the same
            // flags.
            dest.writeParcelableArray(postPhotos == null ? null
                    : postPhotos.toArray(new PostDetailPhoto[postPhotos.size()]), flags);
        } catch (Exception e) {
            // A failure while writing photos is only printed; writing carries on with level.
            e.printStackTrace();
        }

        dest.writeInt(level);
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        public Post createFromParcel(Parcel in) {
            // Fields are assigned directly on a new instance, in the same order writeToParcel
            // wrote them.
            Post post = new Post();
            post.id = in.readLong();
            post.clubId = in.readLong();
            post.creatorId = in.readLong();
            post.topicId = in.readLong();
            post.title = in.readString();
            post.content = in.readString();
            post.createTime = in.readString();
            post.updateTime = in.readString();
            post.nickName = in.readString();
            post.avatarImg = in.readString();
            post.status = in.readInt();
            post.likeCount = in.readInt();
            post.commentCount = in.readInt();
            post.type = in.readInt();
            post.hasImage = in.readByte() == 1;
            post.isStick = in.readByte() == 1;
            post.isEssence = in.readByte() == 1;
            post.isLike = in.readByte() == 1;
            try {
                // The PostDetailPhoto class loader lets the Parcel find that class's creator for
                // each element.
                Object[] obj = in.readParcelableArray(PostDetailPhoto.class.getClassLoader());
                // The Object array is copied into a typed PostDetailPhoto array and wrapped by
                // Arrays.asList, giving a fixed-size list; if the array read back is null,
                // obj.length throws and the catch leaves the initial empty list in place.
                post.postPhotos = Arrays.asList(Arrays.asList(obj).toArray(new PostDetailPhoto[obj.length]));
            } catch (Exception e) {
                // A failed photo read is only printed, and level is still read next.
                e.printStackTrace();
            }
            // Read last to mirror the final write in writeToParcel.
            post.level = in.readInt();

            return post;
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
