/*
 * Builds a request that uploads one run record: distance, duration, start and end times, average
 * and top speed, and start and end coordinates. Each value is set through its own setter after
 * construction. getQuery writes all ten values as plain numbers in a fixed order, with no encode
 * call, since none of them is text.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class RunRecordCreateRequest extends ApiRequest {

    public final String endpoint = "RunRecordCreateReq";

    // Content variables
    // 距离
    private double distance;
    // 耗时
    private long duration;
    // 开始时间
    private long startTime;
    // 结束时间
    private long endTime;
    // 平均速度
    private double speedAvg;
    // 最大速度
    private double speedHigher;
    // 开始经度
    private double startLongitude;
    // 开始纬度
    private double startLatitude;
    // 结束经度
    private double endLongitude;
    // 结束纬度
    private double endLatitude;

    /**
     * Only the request code is set here, so every content field starts at 0 until its setter runs.
     */
    public RunRecordCreateRequest(int urlCode){
        super();
        this.urlCode = urlCode;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSpeedAvg(double speedAvg) {
        this.speedAvg = speedAvg;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSpeedHigher(double speedHigher) {
        this.speedHigher = speedHigher;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    @Override
    public String getQuery() {
        // Every field is sent even if it was never set. A request with only setDistance(5.2) gives
        // "?distance=5.2&duration=0&startTime=0&..." and coordinates of 0.0. Doubles use Java's
        // default conversion, so values below 0.001 appear in exponent form, such as "1.0E-4".
        return "?distance=" + distance + "&duration=" + duration + "&startTime=" + startTime + "&endTime=" + endTime + "&speedAvg="
                + speedAvg + "&speedHigher=" + speedHigher + "&startLongitude=" + startLongitude + "&startLatitude=" + startLatitude + "&endLongitude=" + endLongitude
                + "&endLatitude=" + endLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }
}
