/*
 * Runs one GPS-tracked run. start prepares a RunRecord, registers GpsLocationListener for GPS
 * fixes every second along with a satellite-status listener, and then writes the record so it gets
 * a database id. The listener fills the record's point list while holding this object's lock, and
 * save2 holds the same lock while it drains that list into the database. save2 runs from autoSave
 * on a background task once 10 seconds have passed since the last save, or with isEnd set when the
 * run ends. stopUpdates unregisters both listeners and reset drops the in-memory record.
 */
package com.pelmetro.app.component.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.GpsRecord;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.utils.WDAsyncTask;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * GPS轨迹交互类
 * 
 */
public class GpsRecorder {
	/**
	 * Null outside a recording. Its point list must be a LinkedList because save2 casts it and
	 * pops from it.
	 */
	private RunRecord currentRecord;
	private final LocationManager locationManager;
	private final GpsLocationListener locationListener;
	private Context context;
	/**
	 * Set by save2 whenever it saves a non-null record; autoSave measures from it.
	 */
	private long lastSaveTime;
	/**
	 * The newest fix not yet in the point list; save2 writes it only when the run ends.
	 */
	private GpsRecord pendingRecord;
	private boolean recording = false;

	/**
	 * Handed to the listener in the constructor and decides whether speed comes from the fix
	 * itself or from distance over time.
	 */
	private boolean useGpsSpeed = true;
	
	// 卫星状态监听器
	private GpsStatus.Listener gpsStatusListener;

	
	public GpsRecorder(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new GpsLocationListener(this, useGpsSpeed);

		gpsStatusListener = new GpsStatus.Listener() {
			@Override
			public void onGpsStatusChanged(int event) {
				switch (event) {
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS: // 卫星状态改变
					// 获取当前状态
					GpsStatus gpsStatus = locationManager.getGpsStatus(null);
					// 获取卫星颗数的默认最大值
					int maxSatellites = gpsStatus.getMaxSatellites();
					// 创建一个迭代器保存所有卫星
					Iterable<GpsSatellite> iters = gpsStatus.getSatellites();
					List<GpsSatellite> list = new ArrayList<GpsSatellite>();
					int count = 0;
					if(iters != null) {
						for  (GpsSatellite gpsSatellite: iters) {
							if (count > maxSatellites)
								break;
							list.add(gpsSatellite);
							count++;
						}
					}
					
					// count is the number of satellites placed in the list.
					EventBus.getDefault().post(Integer.valueOf(count), "starCount");	
					EventBus.getDefault().post(list, "satelliteStatus");

					System.out.println("搜索到：" + count + "颗卫星");
					break;

				default:
					break;
				}
			}
		};
	}
	

	/**
	 * 初始化记录
	 * @param runRecord
	 */
	private void prepareRecord(RunRecord runRecord) {
		// A passed-in record is reused with a fresh, empty point list. A null one is replaced by a
		// new record stamped with the current time and the logged-in user id.
		if(runRecord != null) {
			this.currentRecord = runRecord;
			this.currentRecord.setGpsRecordList(new LinkedList<GpsRecord>());
		} else {
			this.currentRecord = new RunRecord();
			this.currentRecord.setStartTime(DateUtils.currentTimeMillis());
			this.currentRecord.setGpsRecordList(new LinkedList<GpsRecord>());
			this.currentRecord.setUserId(App.getInstance().getLoginUid());
			
			// 因某些原因异常终止轨迹，重设为上传
			WDAsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Marks every stored run still flagged isEnd = 0 as ended and writes back
						// only that column.
						List<RunRecord> noEndList = App.getInstance().getDbUtils().findAll(Selector.from(RunRecord.class).where("isEnd", "=", "0"));
						if(noEndList != null && noEndList.size() > 0) {
							for (RunRecord data : noEndList) {
								data.setEnd(true);
							}
							App.getInstance().getDbUtils().updateAll(noEndList, "isEnd");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 计算平均速度,km/h
	 * @param distance
	 * @param timeSpent
	 * @return
	 */
	public double calcSpeed(double distance, long timeSpent) {
		double speed = 0.0;
		// A zero or negative distance or time gives 0 instead of dividing; e.g. 20 m in 4000 ms is
		// 5 m/s, or 18 km/h.
		if(distance > 0 && timeSpent > 0) {
			speed = (distance / (timeSpent/1000.0)) * 3.6;	//m/s ==》kmh
		}
		return speed;
	}
	
	public void reset() {
		// Acts only while recording; any points that save2 has not yet written are discarded along
		// with the record.
		if(recording) {
			recording = false;
			if(currentRecord != null) {
				currentRecord.setGpsRecordList(null);
				currentRecord = null;
			}	
		}
	}
	
	public void deleteRecord(final long id) {
		if(id > 0) {
			WDAsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Points are deleted by their runRecordId before the run row itself.
						App.getInstance().getDbUtils().delete(GpsRecord.class, WhereBuilder.b("runRecordId", "=", id));
						App.getInstance().getDbUtils().deleteById(RunRecord.class, id);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}	
	}
	
	public void setPendingRecord(GpsRecord record) {
		this.pendingRecord = record;
	}
	
	public void start(RunRecord runRecord) {
		if(!recording) {
			// recording is set and the record prepared before the checks below; it is cleared
			// again when they return early.
			this.recording = true;
			prepareRecord(runRecord);
			
			// Recording needs at least one of the fine or coarse location permissions and the GPS
			// provider switched on.
			if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
					(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
				ToastUtils.show(context, "请开启应用的GPS权限...");
				this.recording = false;
				return;
			}
			else if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				ToastUtils.show(context, "请开启GPS模块...");
				this.recording = false;
				return;
			}
			// Asks for a fix every 1000 ms with no minimum distance, so fixes keep arriving even
			// without movement.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, locationListener);
			locationManager.addGpsStatusListener(gpsStatusListener);
			
			// Runs on the calling thread, so the record is stored before any points are saved.
			save2(false);
		}
	}
	
	public synchronized void save2(boolean isEnd) {
			try {
				if(currentRecord != null) {
					lastSaveTime = DateUtils.currentTimeMillis();
					// An id of 0 means the record is not stored yet. The points below take their
					// runRecordId from get_id after this insert.
					if(currentRecord.get_id() == 0) {
						App.getInstance().getDbUtils().saveBindingId(currentRecord);
					} else {
						App.getInstance().getDbUtils().update(currentRecord);
					}
					
					LinkedList<GpsRecord> gpsRecordList = (LinkedList<GpsRecord>) currentRecord.getGpsRecordList();
					List<GpsRecord> list = new ArrayList<GpsRecord>();
					if(gpsRecordList != null && gpsRecordList.size() > 0) {
						// size is read before popping because pop shrinks the list; each point
						// moves to list with the run id set.
						int size = gpsRecordList.size();
						for(int i=0; i<size; i++) {
							GpsRecord data = gpsRecordList.pop();
							data.setRunRecordId(currentRecord.get_id());
							list.add(data);
						}
					}
					
					// The pending point is written only on the final save.
					if(isEnd && pendingRecord != null) {
						pendingRecord.setRunRecordId(currentRecord.get_id());
						list.add(pendingRecord);
					}
					
					if(list != null && list.size() > 0) {
						try {
							App.getInstance().getDbUtils().saveAll(list);
						} catch (DbException e) {
							// 保存失败时放回未写入的轨迹点
							list.remove(pendingRecord);
							if(gpsRecordList != null) {
								gpsRecordList.addAll(0, list);
							}
							throw e;
						}
						
						currentRecord.setEndTime(lastSaveTime);
						long duration = DateUtils.currentTimeMillis() - currentRecord.getStartTime();
						currentRecord.setDuration(duration);			
						// The point returned by this query gives the run's end coordinates.
						GpsRecord record = App.getInstance().getDbUtils().findFirst(Selector.from(GpsRecord.class).where("runRecordId", "=", currentRecord.get_id()).orderBy("id", true));
						if(record != null) {
							currentRecord.setEndLongitude(record.getLongitude());
							currentRecord.setEndLatitude(record.getLatitude());
						}
					}
					
					if(isEnd) {
						// upStatus becomes 1 unless parseIntOr yields 0 for this preference.
						if(StringUtils.parseIntOr(App.getInstance().getPref("cache.is_update_runrecord"), -1) != 0) {
							currentRecord.setUpStatus(1);	
						}					
						currentRecord.setEnd(isEnd);
					}
					
					// Writes the end time, duration, end position and end flags back to the stored
					// record.
					if(currentRecord.get_id() > 0) {
						App.getInstance().getDbUtils().update(currentRecord);	
					}
				}	
			} catch (DbException e) {
				LogUtils.logErrorText("gps", "save() db exception:" + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				LogUtils.logErrorText("gps", "save() exception:" + e.getMessage());
				e.printStackTrace();
			}
	}
	
	public void stopUpdates(){
		// The listeners are removed only while a location permission is held; the recording flag
		// and the record are left as they are.
		if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
				(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			if(locationManager != null) {
				locationManager.removeGpsStatusListener(gpsStatusListener);
				locationManager.removeUpdates(locationListener);
			}	
		}	
	}
	
	// 10秒自动缓存
	public void autoSave() {
		// Any call made 10 s or more after the last save starts save2 on a background task.
		if((DateUtils.currentTimeMillis() - lastSaveTime) >= (10*1000)) {
			WDAsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					save2(false);
				}
			});
		}
	}
	
	
	public boolean isRecording() {
		return recording;
	}

	
	public RunRecord getRecord() {
		return currentRecord;
	}
	
}
