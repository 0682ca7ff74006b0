/*
 * Models an entry with an id, image, target, title and integer sort value that can be passed
 * between Android components through a Parcel. writeToParcel and CREATOR share one field order:
 * id, title, img, target, sort. That order differs from the declaration order, so both sides must
 * be kept in step by hand.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * Carries an image, title, target and sort value.
 */
public class RecNav extends BaseEntity {

    private Long id;
    private String img;
    private String target;
    private String title;
    /**
     * A plain int that stays 0 when never set; nothing in this class orders entries by it.
     */
    private int sort;

    public Long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getSort() {
        return sort;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The boxed id is written as a primitive long, and createFromParcel reads it back with
        // readLong, so the parcelled form always holds a number.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeString(target);
        dest.writeInt(sort);
    }

    public static final Parcelable.Creator<RecNav> CREATOR = new Parcelable.Creator<RecNav>() {
        @Override
        public RecNav createFromParcel(Parcel source) {
            // Rebuilt field by field after the no-argument constructor; the primitive from
            // readLong is autoboxed into the Long id.
            RecNav recNav = new RecNav();
            recNav.id = source.readLong();
            recNav.title = source.readString();
            recNav.img = source.readString();
            recNav.target = source.readString();
            recNav.sort = source.readInt();
            return recNav;
        }

        @Override
        public RecNav[] newArray(int size) {
            return new RecNav[size];
        }
    };
}
