/*
 * Records a drive and shows its live and total figures. The start control toggles between
 * startGps, which builds a GpsRecorder and starts a one-second handler loop, and StopDriveTask,
 * which calls stopGps and then resets the display. EventBus subscribers push live speed, mileage
 * and satellite counts into the views while the recorder runs. Lifetime totals arrive through
 * onResult under tag 454 after cancelLoad dispatches a request intent. Registration with EventBus
 * happens in getLayoutId and is undone in onDestroyView, so the subscribers receive events only
 * while the view exists.
 */
package com.pelmetro.app.ui.tab;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.component.gps.GpsRecorder;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.entity.RunRecordInfo;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.service.UpDriveHistoryIntentService;
import com.pelmetro.app.ui.car.DriveHistoryActivity;
import com.pelmetro.app.ui.car.RankingTopActivity;
import com.pelmetro.app.utils.WDAsyncTask;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.wheelview.WheelView;
import com.pelmetro.app.widget.wheelview.adapter.WheelAdapter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class TabDriveRoomFragment extends BaseFragment implements WheelView.OnWheelAngleChangeListener
{

	private WheelView wheelView;

	private TextView currentTimeText, currentSpeedText, currentMileageText;

	private ImageView gpsStatusIcon;

	/**
	 * Set by startGps and cleared by stopGps; onStartClicked uses it with isRecording to choose
	 * between stopping and starting, and each timer tick reads it.
	 */
	private GpsRecorder gpsTracker;

	private TextView totalTimeText, totalMileageText, totalCountText;

	private TextView distanceText;

	private TextView startText;
	private TextView rankText;

	private View historyView;

	/**
	 * Ticks once a second while a drive runs: each what==1 message refreshes the average speed and
	 * duration, then queues the next tick. The loop ends once the recorder or its record is gone
	 * or when removeMessages(1) runs.
	 */
	Handler timerHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				// Reading the field once into a local keeps the null check and the later calls on
				// the same object, even if stopGps clears the field between them.
				final GpsRecorder tracker = gpsTracker;
				final RunRecord record = tracker == null ? null : tracker.getRecord();
				if (record == null)
				{
					return;
				}
				double distance = record.getDistance();
				// Milliseconds since the record's own start, so a resumed record keeps counting
				// from its first start; a start 90 s ago gives 90000, shown via formatHms(90).
				long time = DateUtils.currentTimeMillis() - record.getStartTime();
				double speedAvg = tracker.calcSpeed(distance, time);
				record.setSpeedAvg(speedAvg);
				record.setDuration(time);
				currentTimeText.setText(DateUtils.formatHms(time / 1000));
				// Each tick queues the next only after its own work, so the loop continues only
				// while a record exists.
				Message tick = timerHandler.obtainMessage(1);
				timerHandler.sendMessageDelayed(tick, 1000);
			}

			super.handleMessage(msg);
		}
	};

	private void updateTotalStats(Bundle params)
	{
		RunRecordInfo info = params.getParcelable("data_object");
		if (info != null)
		{
			// The total time is converted from milliseconds to whole seconds before formatting.
			totalTimeText.setText(DateUtils.formatHms((long) Math.floor(info.getTime() / 1000)));
			String mileage = "";
			// Only totals from 1 to 999 metres are shown raw with the M unit; zero and 1000 or
			// more go to the KM branch, so 0 shows "0" and 1534 shows "1.5".
			if (info.getDistance() < 1000 && info.getDistance() > 0)
			{
				distanceText.setText("M");
				mileage = info.getDistance() + "";
			}
			else
			{
				distanceText.setText("KM");
				// Uses the default locale, so grouping separators and the decimal mark follow the
				// device settings.
				NumberFormat numberFormat = NumberFormat.getNumberInstance();
				numberFormat.setMaximumFractionDigits(1);

				mileage = numberFormat.format(info.getDistance() / 1000.0);
			}
			totalMileageText.setText(mileage);
			totalCountText.setText(info.getCount() + "次");
		}


	}

	/**
	 * Maps a satellite count to four icons: below 1, 1 to 4, 5 to 8, and above 8; every int falls
	 * into one range.
	 */
	private void updateGpsIcon(int size)
	{
		if (size < 1)
		{
			gpsStatusIcon.setBackgroundResource(R.mipmap.ic_gps1);
		}
		else if (size >= 1 && size <= 4)
		{
			gpsStatusIcon.setBackgroundResource(R.mipmap.ic_gps2);
		}
		else if (size > 4 && size <= 8)
		{
			gpsStatusIcon.setBackgroundResource(R.mipmap.ic_gps3);
		}
		else if (size > 8)
		{
			gpsStatusIcon.setBackgroundResource(R.mipmap.ic_gps4);
		}

	}

	/**
	 * With save true, the record is persisted through save2 and an upload is started; otherwise
	 * the current record is deleted. In both cases the recorder is reset and dropped, so the next
	 * start builds a new one.
	 */
	private void stopGps(boolean save)
	{
		if (timerHandler != null)
		{
			// Pending ticks are removed first, so the loop stops reading a recorder that is being
			// torn down.
			timerHandler.removeMessages(1);
		}
		// 停止gps
		if (gpsTracker != null)
		{
			gpsTracker.stopUpdates();

			if (save)
			{
				gpsTracker.save2(true);
				UpDriveHistoryIntentService.startActionUpload(App.getInstance());
			}
			else
			{
				gpsTracker.deleteRecord(gpsTracker.getRecord().get_id());
			}
			gpsTracker.reset();
			gpsTracker = null;
		}
	}

	@Subscriber(tag = "gpsLocation")
	private void gpsLocationChanged(RunRecord record)
	{
		currentSpeedText.setText(StringUtils.formatOneDecimal(record.getSpeed()));
		// Distance arrives in metres; 2350 becomes 2.35 before formatOneDecimal adds the km text.
		double mileage = record.getDistance() / 1000.0;
		currentMileageText.setText(StringUtils.formatOneDecimal(mileage) + "km");
	}

	@Subscriber(tag = "starCount")
	private void gpsStarCount(int size)
	{
		updateGpsIcon(size);
	}

	private void startGps()
	{
		gpsTracker = new GpsRecorder(activity);
		RunRecord record = null;
		try
		{
			// Descending id order makes findFirst return the newest stored record; a database
			// error leaves it null, and the drive starts fresh.
			record = App.getInstance().getDbUtils().findFirst(Selector.from(RunRecord.class).orderBy("id", true));
		}
		catch (DbException e)
		{
			e.printStackTrace();
			LogUtils.logErrorText("gps", "startGps.lastRecord db exception:" + e.getMessage());
		}

		// ask to resume an unfinished drive that ended less than 2 hours ago and started less than a day ago
		boolean needAsk = false;
		if (record != null)
		{
			long gap = DateUtils.currentTimeMillis() - record.getEndTime();
			// Example: a record that is not ended, ended 30 minutes ago (gap 1800000) and started
			// 5 hours ago triggers the question. An end time of 0 skips it.
			needAsk = !record.isEnd() && record.getEndTime() > 0 && gap < 7200000 && (DateUtils.currentTimeMillis() - record.getStartTime() < 86400000);
		}
		// A final copy is needed so that the anonymous click listeners can capture it.
		final RunRecord lastRecord = record;

		if (needAsk)
		{
			AlertDialog.Builder bd = new AlertDialog.Builder(activity);
			bd.setPositiveButton("继续驾驶", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Passing the old record continues its distance and start time; the negative
					// button passes null to begin a new one.
					gpsTracker.start(lastRecord);
					startTimer();
					dialog.dismiss();
				}
			});
			bd.setMessage("上次驾驶未正常结束，是否要继续?");

			bd.setNegativeButton("重新计算", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					gpsTracker.start(null);
					startTimer();
					dialog.dismiss();
				}
			});
			// Not cancelable, so the user must pick a button; dismissing it otherwise would leave
			// the recorder created but never started and no timer queued.
			bd.setCancelable(false);
			Dialog dialog = bd.create();
			dialog.show();

			return;
		}

		gpsTracker.start(null);
		startTimer();
	}

	private void startTimer()
	{
		// The first tick fires one second later, and handleMessage then reschedules itself.
		Message msg = timerHandler.obtainMessage(1);
		timerHandler.sendMessageDelayed(msg, 1000);
	}

	private void onStartClicked()
	{
		if (gpsTracker != null && gpsTracker.isRecording())
		{
			final RunRecord current = gpsTracker.getRecord();
			// A drive under 1000 metres is discarded: its record is deleted, and the task runs
			// with save false.
			if ((current == null) || (current != null && current.getDistance() < 1000))
			{
				final AlertDialog.Builder bd = new AlertDialog.Builder(activity);
				bd.setPositiveButton("结束自驾", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						gpsTracker.deleteRecord(current.get_id());
						// Disabling the control blocks a second stop while the task runs;
						// onPostExecute makes it clickable again.
						startText.setClickable(false);
						new StopDriveTask().execute(false);
					}
				});
				bd.setMessage("本次驾驶不足1km,距离太短,将不计入驾驶数据,是否结束本次驾驶?");
				bd.setNegativeButton("取消", null);
				bd.setCancelable(false);
				Dialog dialog = bd.create();
				dialog.show();
				return;
			}
			else
			{
				final AlertDialog.Builder bd = new AlertDialog.Builder(activity);
				bd.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						startText.setClickable(false);
						new StopDriveTask().execute(true);
					}
				});
				bd.setMessage("是否结束本次驾驶?");
				bd.setNegativeButton("取消", null);
				bd.setCancelable(false);
				Dialog dialog = bd.create();
				dialog.show();
				return;
			}

		}
		else
		{
			// 检测gps
			if (!LocationUtils.isGpsEnabled(activity))
			{
				Dialog dialog = DialogUtils.showConfirmDialog(activity, "请在设置中开启GPS", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
				dialog.show();
			}
			else if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				Dialog dialog = DialogUtils.showTitledConfirmDialog(activity, "请开启定位服务", "请在[设置]>[隐私]>[定位服务]中,确保[微驾圈]定位服务已经开启。", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
				dialog.show();
			}
			else
			{
				startGps();
				// The label switches at once, even while the resume dialog is still waiting for an
				// answer.
				startText.setText("结束");
			}
		}
	}

	private class StopDriveTask extends WDAsyncTask<Boolean, Integer, Boolean>
	{
		private long elapsedTime = 0L;

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			boolean save = params[0];
			// The stop work runs in doInBackground, and the view resets wait for onPostExecute.
			stopGps(save);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Removes any tick that the handler queued while the stop was running, before the
			// display returns to zeros.
			timerHandler.removeMessages(1);
			currentTimeText.setText("00:00:00");
			currentSpeedText.setText("0.0");
			currentMileageText.setText("0.0km");
			updateGpsIcon(0);
			startText.setText("开始");
			startText.setClickable(true);
		}

	}

	@Subscriber(tag = "getRunRecord")
	private void runRecord(boolean isSuccess)
	{
		// A successful run-record event asks for the totals again, so the figures refresh.
		if (isSuccess)cancelLoad();
	}

	@Override
	public void onAngleChanged(float angle)
	{
		// Keeps the wheel within plus or minus 90 degrees; an angle of 120 is set back to 90.
		if (angle < -90)
		{
			wheelView.setAngle(-90);
		}
		else if (angle > 90)
		{
			wheelView.setAngle(90);
		}

	}

	@Override
	protected void onResult(int tag, Bundle params)
	{
		switch (tag)
		{
			// 454 is the success id set in cancelLoad; the failure id 455 reaches the default
			// branch and is ignored.
			case 454:
				updateTotalStats(params);
				break;

			default:
				break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		currentTimeText = findView(R.id.tv_current_time);
		currentSpeedText = findView(R.id.tv_current_speed);
		currentMileageText = findView(R.id.tv_current_mileage);
		totalTimeText = findView(R.id.tv_total_time);
		totalMileageText = findView(R.id.tv_total_mileage);
		totalCountText = findView(R.id.tv_total_count);
		rankText = findView(R.id.tv_rank);
		startText = findView(R.id.tv_start);
		gpsStatusIcon = findView(R.id.iv_gps_status);
		distanceText = findView(R.id.tv_distance);
		historyView = findView(R.id.fl_history);
		historyView.setOnClickListener(this);
		rankText.setOnClickListener(this);
		startText.setOnClickListener(this);

		wheelView = findView(R.id.wheelview);
		// The wheel radius is 35 percent of the shorter screen side.
		wheelView.setWheelRadius((int) (App.getInstance().getShortSide() * 0.35));
		wheelView.setWheelDrawable(R.mipmap.ic_steering_wheel);
		wheelView.setAdapter(new WheelAdapter()
		{

			@Override
			public int getCount()
			{
				return 0;
			}

			@Override
			public Drawable getDrawable(int position)
			{
				return null;
			}
		});
		wheelView.setOnWheelAngleChangeListener(this);
		// Totals are requested at setup only for a logged-in user; otherwise they stay until a
		// run-record event arrives.
		if (App.getInstance().isLoggedIn()) cancelLoad();

	}

	@Override
	protected int getLayoutId()
	{
		// Registering here ties subscription to view creation, paired with the unregister in
		// onDestroyView.
		EventBus.getDefault().register(this);
		return R.layout.fragment_tab_driveroom;
	}

	public void cancelLoad()
	{
		Intent intent = new Intent(UserLogic.actionGetRunRecordInfo);
		// These ids come back as the tag passed to onResult for success or failure.
		intent.putExtra("intent_notice_id_success", 454);
		intent.putExtra("intent_notice_id_failed", 455);
		dispatchIntent(intent);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.fl_history:
				// History requires a login check; the ranking screen opens without one.
				if (checkLogin(true))
				{
					startActivity(new Intent(activity, DriveHistoryActivity.class));
				}
				break;
			case R.id.tv_rank:
				startActivity(new Intent(activity, RankingTopActivity.class));
				break;

			case R.id.tv_start:
				onStartClicked();
				break;

			default:
				break;
		}
	}

	@Override
	public void onDestroyView()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}


	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("TabDriveRoom");
		if (currentSpeedText != null)
		{
			// Keep-screen-on is tied to the speed view, so the screen stays awake only while the
			// fragment is resumed.
			currentSpeedText.setKeepScreenOn(false);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("TabDriveRoom");
		if (currentSpeedText != null)
		{
			currentSpeedText.setKeepScreenOn(true);
		}
	}


}
