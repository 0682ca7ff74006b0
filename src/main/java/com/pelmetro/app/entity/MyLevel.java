/*
 * Carries a user's current score, the current and next level numbers with their score thresholds,
 * and a list of TaskInfo items, and moves them between Android components as a Parcelable. The
 * Parcel constructor reads five ints and then the typed list in the same order writeToParcel
 * writes them, so both sides must change together.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.ArrayList;

/**
 * 用户等级
 */
public class MyLevel extends BaseEntity{

    private int currentScore;
    private int currentLevelScore;
    private int currentLevel;
    private int nextLevel;
    private int nextLevelScore;
    private ArrayList<TaskInfo> taskList;

    /**
     * Leaves every score and level at 0 and taskList null until the setters run.
     */
    public MyLevel() {
    }

    protected MyLevel(Parcel in) {
        currentScore = in.readInt();
        currentLevelScore = in.readInt();
        currentLevel = in.readInt();
        nextLevel = in.readInt();
        nextLevelScore = in.readInt();
        // If the writer's list was null, writeTypedList marks it absent and createTypedArrayList
        // returns null here, so callers of getTaskList must handle null.
        taskList = in.createTypedArrayList(TaskInfo.CREATOR);
    }

    public static final Parcelable.Creator<MyLevel> CREATOR = new Parcelable.Creator<MyLevel>() {
        @Override
        public MyLevel createFromParcel(Parcel in) {
            return new MyLevel(in);
        }

        @Override
        public MyLevel[] newArray(int size) {
            return new MyLevel[size];
        }
    };


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getCurrentLevelScore() {
        return currentLevelScore;
    }

    public int getCurrentScore() {
        return currentScore;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public int getNextLevelScore() {
        return nextLevelScore;
    }

    public ArrayList<TaskInfo> getTaskList() {
        return taskList;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setCurrentLevelScore(int currentLevelScore) {
        this.currentLevelScore = currentLevelScore;
    }

    public void setCurrentScore(int currentScore) {
        this.currentScore = currentScore;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setNextLevelScore(int nextLevelScore) {
        this.nextLevelScore = nextLevelScore;
    }

    public void setTaskList(ArrayList<TaskInfo> taskList) {
        this.taskList = taskList;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(currentScore);
        dest.writeInt(currentLevelScore);
        dest.writeInt(currentLevel);
        dest.writeInt(nextLevel);
        dest.writeInt(nextLevelScore);
        dest.writeTypedList(taskList);
    }


}
