/*
 * Holds one chat message of a private conversation and carries it across Parcels. The content
 * field is read according to type, isSend tells whether the current user wrote the message, and
 * sendState tracks local delivery progress. writeToParcel and the protected constructor must keep
 * the same field order, and toString prints every field for logging.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 私信
 */
public class PrivateMessage extends BaseEntity {
    private long id;
    private long fromUserId;
    private String content;  // type 0 为文字，否则为图片地址
    private int type;
    private int isSend;  // >0 为自己发送
    private String createTime;
    /**
     * This defaults to 1, so a message built with the no-arg constructor counts as sent until a
     * caller marks it 0 (sending) or 2 (failed).
     */
    private int sendState = 1;  // 0 发送中，1 已发送，2 失败

    public PrivateMessage() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    @Override
    public String toString() {
        // The log text includes the full content, so image messages show their address and text
        // messages show their body.
        return "PrivateMessage{id=" + id +
                ", fromUserId=" + fromUserId +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", isSend=" + isSend +
                ", createTime='" + createTime + '\'' +
                ", sendState=" + sendState +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeLong(fromUserId);
        dest.writeString(content);
        dest.writeInt(type);
        dest.writeInt(isSend);
        dest.writeString(createTime);
        dest.writeInt(sendState);
    }

    protected PrivateMessage(Parcel in) {
        id = in.readLong();
        fromUserId = in.readLong();
        content = in.readString();
        type = in.readInt();
        isSend = in.readInt();
        createTime = in.readString();
        // sendState is parceled too, so a message still at 0 or 2 keeps that state on the
        // receiving side instead of resetting to the default of 1.
        sendState = in.readInt();
    }

    public static final Parcelable.Creator<PrivateMessage> CREATOR = new Parcelable.Creator<PrivateMessage>() {
        @Override
        public PrivateMessage createFromParcel(Parcel source) {
            return new PrivateMessage(source);
        }

        @Override
        public PrivateMessage[] newArray(int size) {
            return new PrivateMessage[size];
        }
    };
}
