/*
 * Groups two lists of TaskInfo, one held as rule and one as task. They move through a Parcel as
 * two typed lists, written and read in that same order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.List;

public class ScoreRule extends BaseEntity {

    private List<TaskInfo> rule;
    private List<TaskInfo> task;

    public ScoreRule() {
    }

    protected ScoreRule(Parcel in) {
        // Each call returns null if a null list was written, so getRule and getTask may return
        // null after unparcelling.
        rule = in.createTypedArrayList(TaskInfo.CREATOR);
        task = in.createTypedArrayList(TaskInfo.CREATOR);
    }

    public static final Parcelable.Creator<ScoreRule> CREATOR = new Parcelable.Creator<ScoreRule>() {
        @Override
        public ScoreRule createFromParcel(Parcel in) {
            return new ScoreRule(in);
        }

        @Override
        public ScoreRule[] newArray(int size) {
            return new ScoreRule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<TaskInfo> getRule() {
        return rule;
    }

    public List<TaskInfo> getTask() {
        return task;
    }

    public void setRule(List<TaskInfo> rule) {
        this.rule = rule;
    }

    public void setTask(List<TaskInfo> task) {
        this.task = task;
    }

    @Override
    public String toString() {
        // Relies on each list's own toString, which prints every TaskInfo element in turn; a null
        // list prints as null.
        return "ScoreRule{" +
                "rule=" + rule +
                ", task=" + task +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // rule must be written before task because the Parcel constructor reads them back in that
        // order.
        dest.writeTypedList(rule);
        dest.writeTypedList(task);
    }
}
