/*
 * Records one searched keyword, with the time it was last searched and how many times it has been
 * searched, stored through xUtils column annotations with id as the key. Components pass it to
 * each other as a Parcelable; writeToParcel and CREATOR both use the order id, count, keyword,
 * last time.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

public class HistoryKeyWords extends BaseEntity {
    /**
     * id is a boxed Long, so it may be null, unlike the primitive fields.
     */
    @Column(column = "id")
    @Id
    private Long id;

    @Column(column = "keyword")
    private String keyWord;

    @Column(column = "last_time")
    private long lastTime;

    @Column(column = "search_count")
    private int count;

    public int getCount() {
        return count;
    }

    public Long getId() {
        return id;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as 0, so after a parcel round trip it reads back as 0 rather than
        // null.
        dest.writeLong(id == null ? 0L : id);
        dest.writeInt(count);
        dest.writeString(keyWord);
        dest.writeLong(lastTime);
    }

    public static final Parcelable.Creator<HistoryKeyWords> CREATOR = new Parcelable.Creator<HistoryKeyWords>() {
        @Override
        public HistoryKeyWords createFromParcel(Parcel in) {
            HistoryKeyWords keyWords = new HistoryKeyWords();
            keyWords.id = in.readLong();
            keyWords.count = in.readInt();
            keyWords.keyWord = in.readString();
            keyWords.lastTime = in.readLong();
            return keyWords;
        }

        @Override
        public HistoryKeyWords[] newArray(int size) {
            return new HistoryKeyWords[size];
        }
    };
}
