/*
 * Turns each GPS fix into a GpsRecord and folds it into the recorder's current RunRecord. It
 * converts the coordinates with LocationUtils.convertGpsToAmap, adds the step distance to the
 * record and sets the current and top speed. A point is kept in the record's list only after every
 * 150 m of travel, and the newest point in between is parked in the recorder as pending. After
 * each fix it posts the record on the "gpsLocation" EventBus tag and lets the recorder decide
 * whether to autosave.
 */
package com.pelmetro.app.component.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.GpsRecord;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.LocationUtils;

import org.simple.eventbus.EventBus;

/**
 * 位置更新监听器
 */
public class GpsLocationListener implements LocationListener {
	/**
	 * Double.MIN_VALUE marks that no fix has been seen yet; only the longitude is tested for it.
	 */
	private double lastLongitude = Double.MIN_VALUE;
	private double lastLatitude = Double.MIN_VALUE;
	/**
	 * Meters travelled since the last point was added to the record's list; it is reset to 0 each
	 * time it reaches 150.
	 */
	private double totalDistance;
	private long lastTime;
	private GpsRecorder recorder;
	private boolean useGpsSpeed = true;

	/**
	 * Returns the meters from the previous raw fix to this one and then makes this fix the
	 * previous one; the first call only stores the fix and returns 0. It measures with the
	 * unconverted GPS coordinates, not the converted ones stored in the record.
	 */
	private double computeDistance(Location location) {
		double distance = 0.0;
		if (this.lastLongitude == Double.MIN_VALUE) {
			this.lastLongitude = location.getLongitude();
			this.lastLatitude = location.getLatitude();
		} else {
			float[] ret = new float[1];
			Location.distanceBetween(this.lastLatitude, this.lastLongitude, location.getLatitude(), location.getLongitude(), ret);
			this.lastLongitude = location.getLongitude();
			this.lastLatitude = location.getLatitude();
			distance = ret[0];
		}
		return distance;
	}
	
	public GpsLocationListener(GpsRecorder recorder, boolean useGpsSpeed) {
		this.recorder = recorder;
		this.useGpsSpeed = useGpsSpeed;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		RunRecord record = recorder.getRecord();
		// Before the first fix lastTime is 0, so the first speed interval is measured from the
		// run's start time.
		if(lastTime == 0) {
			lastTime = record.getStartTime();	
		}
		long currentTime = DateUtils.currentTimeMillis();
		GpsRecord gps = new GpsRecord();
		gps.setTime(currentTime);
		
		LatLng latLng = LocationUtils.convertGpsToAmap(App.getInstance(), location.getLatitude(), location.getLongitude());
		gps.setLongitude(latLng.longitude);
		gps.setLatitude(latLng.latitude);
		
		double distance = computeDistance(location);
		totalDistance += distance;
		gps.setDistance(distance);
		
		double speed = 0.0;
		if(useGpsSpeed) {
			// getSpeed is in m/s and 3.6 turns it into km/h, e.g. 5 m/s gives 18 km/h.
			speed = location.getSpeed() * 3.6;
		} else {
			long timeSpent = DateUtils.currentTimeMillis() - lastTime;
			speed = recorder.calcSpeed(distance, timeSpent);	
		}
		gps.setSpeed(speed);
		record.setSpeed(speed);
		record.setDistance(record.getDistance() + distance);
		
		// save2 pops the point list on a background thread; both hold the recorder's lock.
		synchronized (recorder) {
			//缓存150m，如果断电，将丢失150m以内的数据
			if (totalDistance >= 150.0) {
				// The kept point carries the whole batch distance, e.g. steps of 60, 50 and 45 m
				// give one point with 155 m.
				gps.setDistance(totalDistance);
					record.getGpsRecordList().add(gps);
					totalDistance = 0;
					// Clearing pending here keeps save2 from writing this point a second time at
					// the end of the run.
					recorder.setPendingRecord(null);
			} else {
				recorder.setPendingRecord(gps);
			}
		
			//初始化速度和起始坐标
			if (record.getStartLongitude() == 0) {
				record.setStartLongitude(gps.getLongitude());
				record.setStartLatitude(gps.getLatitude());

				record.getGpsRecordList().add(gps);
			}
		}
		if(record.getSpeed() > record.getSpeedHigher()) {
			record.setSpeedHigher(record.getSpeed());
		}
		
		lastTime = currentTime;
		EventBus.getDefault().post(record, "gpsLocation");	
		recorder.autoSave();
	}

	@Override
	public void onProviderDisabled(String provider) {
	
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		EventBus.getDefault().post(Integer.valueOf(status), "gpsStatus");
	}
}
