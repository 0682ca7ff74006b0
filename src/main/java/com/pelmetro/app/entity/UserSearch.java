/*
 * Holds one user's profile data, such as avatar, nickname, birthday, city, counts and whether the
 * signed-in user follows them, behind plain getters and setters, and lets it travel inside an
 * Android Parcel. writeToParcel lets BaseEntity write first, then writes the twenty own fields in
 * declaration order. The CREATOR reads those same twenty fields back, in that order, into a fresh
 * instance. Strings, ints, longs and doubles use their matching Parcel calls, while the one
 * boolean is packed into a byte.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 用户搜索实体类
 */
public class UserSearch extends BaseEntity{

	private String avatarImg; // 用户头像
	private String birthday;  // 用户生日
	private String createTime;// 建档时间
	private int driveNum;
	private int gender;
	private String hasGo;     // 去过的地址
	/**
	 * id and userId are two distinct longs here; the parcel carries id right after hasGo and
	 * userId right after userCity.
	 */
	private long id;
	private String interest;
	/**
	 * The coordinate pair is stored as doubles and parcelled with writeDouble, so no precision is
	 * lost on the round trip.
	 */
	private double locationBaiduLat;
	private double locationBaiduLng;
	private String nickName;
	private String personalSign; // 用户签名
	private int status;
	private int travelNoteNum;   // 游记数
	private String updateTime;
	private String userCity;
	private long userId;
	private String userProvince;
	private String wantGo;     // 想去的地址
	/**
	 * A new instance starts with false until setFollowed or the parcel sets it.
	 */
	private boolean followed;//登录用户是否已关注
	
	public String getAvatarImg() {
		return avatarImg;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getCreateTime() {
		return createTime;
	}
	public int getDriveNum() {
		return driveNum;
	}
	public int getGender() {
		return gender;
	}
	public String getHasGo() {
		return hasGo;
	}
	public long getId() {
		return id;
	}
	public String getInterest() {
		return interest;
	}
	public double getLocationBaiduLat() {
		return locationBaiduLat;
	}
	public double getLocationBaiduLng() {
		return locationBaiduLng;
	}
	public String getNickName() {
		return nickName;
	}
	public String getPersonalSign() {
		return personalSign;
	}
	public int getStatus() {
		return status;
	}
	public int getTravelNoteNum() {
		return travelNoteNum;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public String getUserCity() {
		return userCity;
	}
	public long getUserId() {
		return userId;
	}
	public String getUserProvince() {
		return userProvince;
	}
	public String getWantGo() {
		return wantGo;
	}
	public boolean isFollowed() {
		return followed;
	}
	public void setAvatarImg(String avatarImg) {
		this.avatarImg = avatarImg;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDriveNum(int driveNum) {
		this.driveNum = driveNum;
	}
	public void setFollowed(boolean followed) {
		this.followed = followed;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setHasGo(String hasGo) {
		this.hasGo = hasGo;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setInterest(String interest) {
		this.interest = interest;
	}
	public void setLocationBaiduLat(double locationBaiduLat) {
		this.locationBaiduLat = locationBaiduLat;
	}
	public void setLocationBaiduLng(double locationBaiduLng) {
		this.locationBaiduLng = locationBaiduLng;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setPersonalSign(String personalSign) {
		this.personalSign = personalSign;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTravelNoteNum(int travelNoteNum) {
		this.travelNoteNum = travelNoteNum;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public void setUserProvince(String userProvince) {
		this.userProvince = userProvince;
	}
	public void setWantGo(String wantGo) {
		this.wantGo = wantGo;
	}
	/**
	 * Parcel data carries no field names, only values in sequence, so createFromParcel must read
	 * these same types in exactly this order; adding a field means adding it at the same point in
	 * both methods, or every later value shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(avatarImg);
		dest.writeString(birthday);
		dest.writeString(createTime);
		dest.writeInt(driveNum);
		dest.writeInt(gender);
		dest.writeString(hasGo);
		dest.writeLong(id);
		dest.writeString(interest);
		dest.writeDouble(locationBaiduLat);
		dest.writeDouble(locationBaiduLng);
		dest.writeString(nickName);
		dest.writeString(personalSign);
		dest.writeInt(status);
		dest.writeInt(travelNoteNum);
		dest.writeString(updateTime);
		dest.writeString(userCity);
		dest.writeLong(userId);
		dest.writeString(userProvince);
		dest.writeString(wantGo);
		// The boolean goes out as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (followed?1:0));
	}
	
	/**
	 * Android finds this field by name to rebuild UserSearch objects from a Parcel, so it must
	 * stay public, static, final and called CREATOR.
	 */
	public static final Parcelable.Creator<UserSearch> CREATOR = new Parcelable.Creator<UserSearch>() {

		@Override
		public UserSearch createFromParcel(Parcel source) {
			// Built with the no-argument constructor and filled by direct field access, which
			// works because this anonymous class sits inside UserSearch and can reach its private
			// fields.
			UserSearch user=new UserSearch();
			user.avatarImg = source.readString();
			user.birthday = source.readString();
			user.createTime = source.readString();
			user.driveNum = source.readInt();
			user.gender = source.readInt();
			user.hasGo = source.readString();
			user.id = source.readLong();
			user.interest = source.readString();
			user.locationBaiduLat = source.readDouble();
			user.locationBaiduLng = source.readDouble();
			user.nickName = source.readString();
			user.personalSign = source.readString();
			user.status = source.readInt();
			user.travelNoteNum = source.readInt();
			user.updateTime = source.readString();
			user.userCity = source.readString();
			user.userId = source.readLong();
			user.userProvince = source.readString();
			user.wantGo = source.readString();
			// Any nonzero byte counts as true, so the 1 written for a followed user reads back as
			// true.
			user.followed = source.readByte() != 0;
			return user;
		}

		@Override
		public UserSearch[] newArray(int size) {
			// Returns an array of the requested length whose slots are all null.
			return new UserSearch[size];
		}
	};
	
}
