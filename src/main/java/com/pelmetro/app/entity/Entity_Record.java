/*
 * Holds four int scores plus three lists of RewardsValues task entries, and parcels both the
 * scores and the lists. RewardsValues is itself Parcelable, so writeList stores each task as a
 * parcelled object. The Parcel constructor rebuilds each list by resolving RewardsValues through
 * its class loader. The order must match on both sides: four ints, then the wealth, active and
 * charm lists.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class Entity_Record extends BaseEntity {

	private int charm;
	private int active;
	private int total;
	private int wealth;
	private List<RewardsValues> wealthTask;
	private List<RewardsValues> activeTask;
	private List<RewardsValues> charmTask;

	public Entity_Record() {
	}

	public int getActive() {
		return active;
	}

	public List<RewardsValues> getActiveTask() {
		return activeTask;
	}

	public int getCharm() {
		return charm;
	}

	public List<RewardsValues> getCharmTask() {
		return charmTask;
	}

	public int getTotal() {
		return total;
	}

	public int getWealth() {
		return wealth;
	}

	public List<RewardsValues> getWealthTask() {
		return wealthTask;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setActiveTask(List<RewardsValues> activeTask) {
		this.activeTask = activeTask;
	}

	public void setCharm(int charm) {
		this.charm = charm;
	}

	public void setCharmTask(List<RewardsValues> charmTask) {
		this.charmTask = charmTask;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setWealth(int wealth) {
		this.wealth = wealth;
	}

	public void setWealthTask(List<RewardsValues> wealthTask) {
		this.wealthTask = wealthTask;
	}

	@Override
	public String toString() {
		return "Entity_Record{" +
				"active=" + active +
				", charm=" + charm +
				", total=" + total +
				", wealth=" + wealth +
				", wealthTask=" + wealthTask +
				", activeTask=" + activeTask +
				", charmTask=" + charmTask +
				'}';
	}

	/**
	 * A single task entry. It implements Parcelable directly rather than extending BaseEntity, so
	 * its writeToParcel writes only its own five fields.
	 */
	public static class RewardsValues implements Parcelable {

		private int actionType;
		private int score;
		private int id;
		private String remark;
		private String endTime;

		public RewardsValues() {
		}

		public int getActionType() {
			return actionType;
		}

		public String getEndTime() {
			return endTime;
		}

		public int getId() {
			return id;
		}

		public String getRemark() {
			return remark;
		}

		public int getScore() {
			return score;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setScore(int score) {
			this.score = score;
		}

		@Override
		public String toString() {
			return "RewardsValues{" +
					"actionType=" + actionType +
					", score=" + score +
					", id=" + id +
					", remark='" + remark + '\'' +
					", endTime='" + endTime + '\'' +
					'}';
		}

		/**
		 * Reads score, id, remark, endTime and actionType. This is not the declaration order, but
		 * it is exactly the order in which writeToParcel writes them.
		 */
		protected RewardsValues(Parcel in) {
			score=in.readInt();
			id=in.readInt();
			remark=in.readString();
			endTime=in.readString();
			actionType=in.readInt();
		}

		public static final Parcelable.Creator<RewardsValues> CREATOR = new Parcelable.Creator<RewardsValues>() {
			@Override
			public RewardsValues createFromParcel(Parcel in) {
				return new RewardsValues(in);
			}

			@Override
			public RewardsValues[] newArray(int size) {
				return new RewardsValues[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(score);
			dest.writeInt(id);
			dest.writeString(remark);
			dest.writeString(endTime);
			dest.writeInt(actionType);
		}
	}

	/**
	 * Each list is allocated before readList because readList appends into the list it is given.
	 * As a result, all three lists are non-null after unparceling.
	 */
	protected Entity_Record(Parcel in) {
		charm = in.readInt();
		active = in.readInt();
		total = in.readInt();
		wealth = in.readInt();
		wealthTask=new ArrayList<>();
		// The RewardsValues class loader lets each element be resolved to that class and its
		// CREATOR.
		in.readList(wealthTask,RewardsValues.class.getClassLoader());
		activeTask=new ArrayList<>();
		in.readList(activeTask,RewardsValues.class.getClassLoader());
		charmTask=new ArrayList<>();
		in.readList(charmTask,RewardsValues.class.getClassLoader());
	}

	public static final Parcelable.Creator<Entity_Record> CREATOR = new Parcelable.Creator<Entity_Record>() {
		@Override
		public Entity_Record createFromParcel(Parcel in) {
			return new Entity_Record(in);
		}

		@Override
		public Entity_Record[] newArray(int size) {
			return new Entity_Record[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// BaseEntity's data comes first, then the scores and lists in the order the Parcel
		// constructor reads them.
		super.writeToParcel(dest, flags);
		dest.writeInt(charm);
		dest.writeInt(active);
		dest.writeInt(total);
		dest.writeInt(wealth);
		// writeList writes each RewardsValues as its class name followed by the output of its own
		// writeToParcel.
		dest.writeList(wealthTask);
		dest.writeList(activeTask);
		dest.writeList(charmTask);
	}
}
