/*
 * Shows a list of drive records with date, distance, duration and average speed, plus an optional
 * checkbox per row. The mode passed in fixes the behaviour. Mode 1 shows the upload-status area
 * and writes checkbox changes back into each RunRecord, and mode 2 is the only one isSelectable
 * reports as selectable. setEditMode, selectAll and deselectAll change shared state and then call
 * notifyDataSetChanged, so every visible row is rebound from its record's checked flag.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.StringUtils;

/**
 * 行车历史适配器
 */

public class DriveHistoryAdapter extends BaseListAdapter<RunRecord> {

	private Context context;
	/**
	 * Fixed at construction; compared against 1 for upload status and check listeners and against
	 * 2 for isSelectable.
	 */
	private int mode;
	/**
	 * When true every row shows its checkbox; it starts hidden.
	 */
	private boolean editMode = false;

	public DriveHistoryAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {

		DriveHistoryHolder holder = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_dirve_history, null);
			holder = new DriveHistoryHolder();
			holder.checkBox = (CheckBox) findView(convertView, R.id.cb_select);
			holder.date = (TextView) findView(convertView, R.id.tv_date);
			holder.distance = (TextView) findView(convertView, R.id.tv_distance);
			holder.duration = (TextView) findView(convertView, R.id.tv_duration);
			holder.speed = (TextView) findView(convertView, R.id.tv_speed);
			holder.statusContainer = findView(convertView, R.id.rl_status);
			holder.processingStatus = findView(convertView, R.id.status_process);
			holder.failedStatus = findView(convertView, R.id.status_failed);
			convertView.setTag(holder);

		} else {
			holder = (DriveHistoryHolder) convertView.getTag();
		}

		try {
			RunRecord record = getItemAt(position);
			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			// 复用的视图可能还挂着上一条记录的监听，先移除再设置勾选状态
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(record.isChecked());

			// Upload status 1 shows the processing marker and 4 the failed marker; any other value
			// hides both inside a visible container.
			if (mode == 1) {
				holder.statusContainer.setVisibility(View.VISIBLE);
				holder.processingStatus.setVisibility((record.getUpStatus() == 1) ? View.VISIBLE : View.GONE);
				holder.failedStatus.setVisibility((record.getUpStatus() == 4) ? View.VISIBLE : View.GONE);
			} else {
				holder.statusContainer.setVisibility(View.GONE);
			}

			holder.date.setText(DateUtils.formatDate(record.getStartTime()));
			// The distance is divided by 1000.0 and formatted to one decimal, e.g. 12345 gives
			// 12.345 before formatting.
			holder.distance.setText(StringUtils.formatOneDecimal(record.getDistance() / 1000.0) + "km");
			// The duration is divided by 1000 with integer division before formatHms, so 3725400
			// is passed as 3725 and the remainder is dropped.
			holder.duration.setText(DateUtils.formatHms(record.getDuration() / 1000L));
			// Math.floor returns a double, so 23.7 is shown as "23.0km/h".
			holder.speed.setText(Math.floor(record.getSpeedAvg()) + "km/h");

			// Only mode 1 attaches a listener, so in other modes toggling the box leaves the
			// record unchanged.
			if (mode == 1) {
				// 勾选
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The item is looked up again by position when the box is clicked, not
						// captured at bind time.
						getItemAt(position).setChecked(isChecked);
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	protected boolean isSelectable() {
		return mode == 2;
	}

	public void selectAll() {
		// Does nothing, not even a refresh, when the list is null or empty.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setChecked(true);
			}
			notifyDataSetChanged();
		}
	}

	public void deselectAll() {
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setChecked(false);
			}
			notifyDataSetChanged();
		}
	}

	public static class DriveHistoryHolder {
		CheckBox checkBox;
		TextView date;
		TextView distance;
		TextView duration;
		TextView speed;
		View statusContainer;
		View processingStatus;
		View failedStatus;
	}
}
