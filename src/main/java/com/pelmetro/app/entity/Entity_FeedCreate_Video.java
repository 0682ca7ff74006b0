/*
 * Carries content, tags, address, latitude and longitude, a share setting and a topic-id string as
 * a Parcelable. writeToParcel writes the BaseEntity data followed by these seven fields. CREATOR
 * delegates to the protected Parcel constructor, which reads the seven fields back in the same
 * order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class Entity_FeedCreate_Video extends BaseEntity
{
	private String content;
	/**
	 * Starts as an empty string, so getTags returns non-null until setTags or unparceling replaces
	 * it; both of those can still store null.
	 */
	private String tags="";
	private String address;
	private double lat;
	private double lng;
	private String shareSet;
	private String feedTopicIds;

	public Entity_FeedCreate_Video() {
	}

	public String getAddress()
	{
		return address;
	}

	public String getContent()
	{
		return content;
	}

	public String getFeedTopicIds()
	{
		return feedTopicIds;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLng()
	{
		return lng;
	}

	public String getShareSet()
	{
		return shareSet;
	}

	public String getTags()
	{
		return tags;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setFeedTopicIds(String feedTopicIds)
	{
		this.feedTopicIds = feedTopicIds;
	}

	public void setLat(double lat)
	{
		this.lat = lat;
	}

	public void setLng(double lng)
	{
		this.lng = lng;
	}

	public void setShareSet(String shareSet)
	{
		this.shareSet = shareSet;
	}

	public void setTags(String tags)
	{
		this.tags = tags;
	}


	/**
	 * Runs BaseEntity's no-arg constructor implicitly and reads only this class's fields, in step
	 * with the order in writeToParcel.
	 */
	protected Entity_FeedCreate_Video(Parcel in)
	{
		content = in.readString();
		tags = in.readString();
		address = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
		shareSet=in.readString();
		feedTopicIds = in.readString();
	}

	public static final Parcelable.Creator<Entity_FeedCreate_Video> CREATOR = new Parcelable.Creator<Entity_FeedCreate_Video>()
	{
		@Override
		public Entity_FeedCreate_Video createFromParcel(Parcel in)
		{
			return new Entity_FeedCreate_Video(in);
		}

		@Override
		public Entity_FeedCreate_Video[] newArray(int size)
		{
			return new Entity_FeedCreate_Video[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// BaseEntity's data goes first, ahead of the seven fields.
		super.writeToParcel(dest,flags);
		dest.writeString(content);
		dest.writeString(tags);
		dest.writeString(address);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(shareSet);
		dest.writeString(feedTopicIds);
	}
}
