/*
 * Holds an entry with a title, subtitle, start and end dates as strings, a description, two image
 * strings and four int fields, and passes it between components as a Parcelable. writeToParcel
 * writes the BaseEntity data and then the fields in declaration order. CREATOR reads this class's
 * fields back in the same order into a fresh instance built with the public constructor.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class DestinationStyle extends BaseEntity
{
	/**
	 * Boxed here, but the parcel code treats it as a primitive long: writeToParcel unboxes it and
	 * CREATOR autoboxes the value it reads, so an unparceled instance never has a null id.
	 */
	private Long id;
	private String title;
	private String subName;
	/**
	 * The dates are plain strings; nothing here parses them, checks their format or checks that
	 * the start comes before the end.
	 */
	private String startDate;
	private String endDate;
	private String des;
	private String detailImg;
	private String coverImg;
	private int status;
	private int type;
	private int sort;
	private int position;

	public DestinationStyle()
	{
		super();
	}

	public String getCoverImg()
	{
		return coverImg;
	}

	public String getDes()
	{
		return des;
	}

	public String getDetailImg()
	{
		return detailImg;
	}

	public String getEndDate()
	{
		return endDate;
	}

	public Long getId()
	{
		return id;
	}

	public int getPosition()
	{
		return position;
	}

	public int getSort()
	{
		return sort;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public int getStatus()
	{
		return status;
	}

	public String getSubName()
	{
		return subName;
	}

	public String getTitle()
	{
		return title;
	}

	public int getType()
	{
		return type;
	}

	public void setCoverImg(String coverImg)
	{
		this.coverImg = coverImg;
	}

	public void setDes(String des)
	{
		this.des = des;
	}

	public void setDetailImg(String detailImg)
	{
		this.detailImg = detailImg;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void setSort(int sort)
	{
		this.sort = sort;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setSubName(String subName)
	{
		this.subName = subName;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setType(int type)
	{
		this.type = type;
	}


	/**
	 * Reads id as a long, then seven strings, then status, type, sort and position as ints,
	 * matching writeToParcel's order.
	 */
	public static final Parcelable.Creator<DestinationStyle> CREATOR = new Parcelable.Creator<DestinationStyle>()
	{
		public DestinationStyle createFromParcel(Parcel source)
		{
			DestinationStyle p = new DestinationStyle();

			p.id = source.readLong();
			p.title = source.readString();
			p.subName = source.readString();
			p.startDate = source.readString();
			p.endDate = source.readString();
			p.des = source.readString();
			p.detailImg = source.readString();
			p.coverImg = source.readString();
			p.status = source.readInt();
			p.type = source.readInt();
			p.sort = source.readInt();
			p.position = source.readInt();

			return p;
		}

		public DestinationStyle[] newArray(int size)
		{
			return new DestinationStyle[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{

		super.writeToParcel(dest, flags);

		// Precondition: id must be non-null here, because writeLong takes a primitive and unboxing
		// a null Long throws NullPointerException.
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(subName);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(des);
		dest.writeString(detailImg);
		dest.writeString(coverImg);
		dest.writeInt(status);
		dest.writeInt(type);
		dest.writeInt(sort);
		dest.writeInt(position);
	}
}
