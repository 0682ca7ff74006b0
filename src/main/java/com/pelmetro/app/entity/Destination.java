/*
 * Carries one destination's details, counters and int flags as a Parcelable bean that is filled
 * through its setters. writeToParcel appends the BaseEntity data and then every field in a fixed
 * order that differs from the declaration order. CREATOR reads this class's fields back in that
 * same order into a new instance. The three ids are boxed so they can stay null across the trip,
 * while the other numbers are primitives that default to zero.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class Destination extends BaseEntity
{

	/**
	 * The ids are boxed Longs and may be null; they travel through the parcel with writeValue.
	 */
	private Long id;
	private String name;
	private Long cityId;
	private Long districtId;
	/**
	 * Coordinates are written with writeDouble right after name and read back with readDouble at
	 * the same point.
	 */
	private double locationBaiduLat;
	private double locationBaiduLng;
	private String des;
	private String detailImg;
	private String coverImg;
	private String address;
	private int sort;
	private int tourNum;
	private int likeNum;
	/**
	 * isRecommend, isHot, isWantGo and isHasGo are int flags rather than booleans, parcelled with
	 * writeInt; nothing here checks which values they hold.
	 */
	private int isRecommend;
	private int isHot;
	private int isWantGo;
	private int isHasGo;
	private long userCollected;
	private int travelsNum;
	private String accommodation;
	private int collectedNum;
	private String food;
	/**
	 * A primitive long, unlike the boxed cityId and districtId, so it cannot be null and defaults
	 * to 0.
	 */
	private long provinceId;
	private String recommendDestinations;
	private String route;
	private String shortDes;
	private String tip;
	/**
	 * Declared as a List, but setTags accepts only an ArrayList, and CREATOR fills it with
	 * readArrayList, which produces an ArrayList.
	 */
	private List<String> tags;
	/**
	 * Written last in the parcel, after tags.
	 */
	private String desText;

	/**
	 * The public no-arg constructor that CREATOR calls before it assigns the fields one by one.
	 */
	public Destination()
	{
		super();
	}

	public String getAccommodation()
	{
		return accommodation;
	}

	public String getAddress()
	{
		return address;
	}

	/**
	 * May return null. Assigning the result to a primitive long throws NullPointerException when
	 * no city id was set.
	 */
	public Long getCityId()
	{
		return cityId;
	}

	public int getCollectedNum()
	{
		return collectedNum;
	}

	public String getCoverImg()
	{
		return coverImg;
	}

	public String getDes()
	{
		return des;
	}

	public String getDesText()
	{
		return desText;
	}

	public String getDetailImg()
	{
		return detailImg;
	}

	public Long getDistrictId()
	{
		return districtId;
	}

	public String getFood()
	{
		return food;
	}

	public Long getId()
	{
		return id;
	}

	public int getIsHasGo()
	{
		return isHasGo;
	}

	public int getIsHot()
	{
		return isHot;
	}

	public int getIsRecommend()
	{
		return isRecommend;
	}

	public int getIsWantGo()
	{
		return isWantGo;
	}

	public int getLikeNum()
	{
		return likeNum;
	}

	public double getLocationBaiduLat()
	{
		return locationBaiduLat;
	}

	public double getLocationBaiduLng()
	{
		return locationBaiduLng;
	}

	public String getName()
	{
		return name;
	}

	public long getProvinceId()
	{
		return provinceId;
	}

	public String getRecommendDestinations()
	{
		return recommendDestinations;
	}

	public String getRoute()
	{
		return route;
	}

	public String getShortDes()
	{
		return shortDes;
	}

	public int getSort()
	{
		return sort;
	}

	public List<String> getTags()
	{
		// Returns the stored list itself, not a copy, so a caller's changes to it show up in this
		// object.
		return tags;
	}

	public String getTip()
	{
		return tip;
	}

	public int getTourNum()
	{
		return tourNum;
	}

	public int getTravelsNum()
	{
		return travelsNum;
	}

	public long getUserCollected()
	{
		return userCollected;
	}

	public void setAccommodation(String accommodation)
	{
		this.accommodation = accommodation;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setCityId(Long cityId)
	{
		this.cityId = cityId;
	}

	public void setCollectedNum(int collectedNum)
	{
		this.collectedNum = collectedNum;
	}

	public void setCoverImg(String coverImg)
	{
		this.coverImg = coverImg;
	}

	public void setDes(String des)
	{
		this.des = des;
	}

	public void setDesText(String desText)
	{
		this.desText = desText;
	}

	public void setDetailImg(String detailImg)
	{
		this.detailImg = detailImg;
	}

	public void setDistrictId(Long districtId)
	{
		this.districtId = districtId;
	}

	public void setFood(String food)
	{
		this.food = food;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setIsHasGo(int isHasGo)
	{
		this.isHasGo = isHasGo;
	}

	public void setIsHot(int isHot)
	{
		this.isHot = isHot;
	}

	public void setIsRecommend(int isRecommend)
	{
		this.isRecommend = isRecommend;
	}

	public void setIsWantGo(int isWantGo)
	{
		this.isWantGo = isWantGo;
	}

	public void setLikeNum(int likeNum)
	{
		this.likeNum = likeNum;
	}

	public void setLocationBaiduLat(double locationBaiduLat)
	{
		this.locationBaiduLat = locationBaiduLat;
	}

	public void setLocationBaiduLng(double locationBaiduLng)
	{
		this.locationBaiduLng = locationBaiduLng;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setProvinceId(long provinceId)
	{
		this.provinceId = provinceId;
	}

	public void setRecommendDestinations(String recommendDestinations)
	{
		this.recommendDestinations = recommendDestinations;
	}

	public void setRoute(String route)
	{
		this.route = route;
	}

	public void setShortDes(String shortDes)
	{
		this.shortDes = shortDes;
	}

	public void setSort(int sort)
	{
		this.sort = sort;
	}

	/**
	 * Stores the given reference without copying; a null argument leaves tags null.
	 */
	public void setTags(ArrayList<String> tags)
	{
		this.tags = tags;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}

	public void setTourNum(int tourNum)
	{
		this.tourNum = tourNum;
	}

	public void setTravelsNum(int travelsNum)
	{
		this.travelsNum = travelsNum;
	}

	public void setUserCollected(long userCollected)
	{
		this.userCollected = userCollected;
	}

	@Override
	public String toString()
	{
		return "Destination{" + "id=" + id + ", name='" + name + '\'' + ", cityId=" + cityId + ", districtId=" + districtId + ", locationBaiduLat=" + locationBaiduLat + ", locationBaiduLng=" + locationBaiduLng + ", des='" + des + '\'' + ", detailImg='" + detailImg + '\'' + ", coverImg='" + coverImg + '\'' + ", address='" + address + '\'' + ", sort=" + sort + ", tourNum=" + tourNum + ", likeNum=" + likeNum + ", isRecommend=" + isRecommend + ", isHot=" + isHot + ", isWantGo=" + isWantGo + ", isHasGo=" + isHasGo + ", userCollected=" + userCollected + ", travelsNum=" + travelsNum + ", accommodation='" + accommodation + '\'' + ", collectedNum=" + collectedNum + ", food='" + food + '\'' + ", provinceId=" + provinceId + ", recommendDestinations='" + recommendDestinations + '\'' + ", route='" + route + '\'' + ", shortDes='" + shortDes + '\'' + ", tip='" + tip + '\'' + ", tags=" + tags + '}';
	}

	/**
	 * Reads in writeToParcel's sequence: three nullable ids, name, two doubles, four strings,
	 * seven ints, a long, an int, a string, an int, a string, a long, four strings, the tag list
	 * and desText.
	 */
	public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>()
	{
		public Destination createFromParcel(Parcel source)
		{
			Destination p = new Destination();

			// readValue returns an Object, so the result is cast back to Long; a null written by
			// writeValue comes back as null.
			p.id = (Long) source.readValue(Long.class.getClassLoader());
			p.cityId = (Long) source.readValue(Long.class.getClassLoader());
			p.districtId = (Long) source.readValue(Long.class.getClassLoader());
			p.name = source.readString();
			p.locationBaiduLat = source.readDouble();
			p.locationBaiduLng = source.readDouble();
			p.des = source.readString();
			p.detailImg = source.readString();
			p.coverImg = source.readString();
			p.address = source.readString();
			p.sort = source.readInt();
			p.tourNum = source.readInt();
			p.likeNum = source.readInt();
			p.isRecommend = source.readInt();
			p.isHot = source.readInt();
			p.isWantGo = source.readInt();
			p.isHasGo = source.readInt();
			p.userCollected = source.readLong();
			p.travelsNum = source.readInt();
			p.accommodation = source.readString();
			p.collectedNum = source.readInt();
			p.food = source.readString();
			p.provinceId = source.readLong();
			p.recommendDestinations = source.readString();
			p.route = source.readString();
			p.shortDes = source.readString();
			p.tip = source.readString();
			// Pairs with writeList(tags) and yields a new ArrayList holding the written strings.
			p.tags = source.readArrayList(List.class.getClassLoader());
			p.desText = source.readString();

			return p;
		}

		public Destination[] newArray(int size)
		{
			return new Destination[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{

		// BaseEntity's data comes before this class's fields in the parcel.
		super.writeToParcel(dest, flags);

		// id, cityId and districtId are boxed Longs that may be null, so they are written with
		// writeValue.
		dest.writeValue(id);
		dest.writeValue(cityId);
		dest.writeValue(districtId);
		// Each write from here on has a matching read at the same position in CREATOR. A new field
		// must be inserted at the same point on both sides.
		dest.writeString(name);
		dest.writeDouble(locationBaiduLat);
		dest.writeDouble(locationBaiduLng);
		dest.writeString(des);
		dest.writeString(detailImg);
		dest.writeString(coverImg);
		dest.writeString(address);
		dest.writeInt(sort);
		dest.writeInt(tourNum);
		dest.writeInt(likeNum);
		dest.writeInt(isRecommend);
		dest.writeInt(isHot);
		dest.writeInt(isWantGo);
		dest.writeInt(isHasGo);
		// userCollected and provinceId are longs. Writing either one with a different width would
		// shift every later read.
		dest.writeLong(userCollected);
		dest.writeInt(travelsNum);
		dest.writeString(accommodation);
		dest.writeInt(collectedNum);
		dest.writeString(food);
		dest.writeLong(provinceId);
		dest.writeString(recommendDestinations);
		dest.writeString(route);
		dest.writeString(shortDes);
		dest.writeString(tip);
		// writeList writes the element count and then each element, so the reader can rebuild a
		// list of the same length.
		dest.writeList(tags);
		dest.writeString(desText);
	}
}
