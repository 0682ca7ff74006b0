/*
 * Lists the logged-in user's locally stored run records whose upStatus is not 3, read from the
 * xUtils database on a background task. In edit mode the user checks rows to delete or upload
 * them. Deleting asks for confirmation, removes each chosen record's GpsRecord rows and then the
 * records, and reloads the list. Uploading writes the chosen records back and asks
 * UpDriveHistoryIntentService to send them; its uploadCompete EventBus messages then remove
 * finished rows one at a time. Each task field holds at most one task, since starting a new one
 * cancels the previous one.
 */
package com.pelmetro.app.ui.car;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DriveHistoryAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.GpsRecord;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.service.UpDriveHistoryIntentService;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.utils.WDAsyncTask;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DriveHistoryLocalFragment extends BaseListFragment<RunRecord> {

	/**
	 * When false, a row tap opens the drive path; when true, a tap toggles the row's check mark
	 * and the bottom bar with select-all, delete and upload is shown.
	 */
	private boolean editMode = false;
	private View selectAllLayout;
	private CheckBox selectAllBox;
	private TextView deleteButton;
	private TextView uploadButton;
	private View bottomBar;

	private LoadRecordsTask loadTask;
	private DeleteRecordsTask deleteTask;

	private UploadRecordsTask uploadTask;

	/**
	 * The position is stored under intent_position in the arguments; nothing in this class reads
	 * it.
	 */
	public static Fragment newInstance(int position) {
		DriveHistoryLocalFragment fragment = new DriveHistoryLocalFragment();
		final Bundle args = new Bundle();
		args.putInt("intent_position", position);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only checked rows still at upStatus 0 are picked. Rows with a distance above 1000 are set to
	 * upStatus 1, and the rest keep 0 and cause a single toast. Example: checked rows of 2500 and
	 * 800 give 2500 -> 1 and 800 -> 0, both get the login uid, and both are saved.
	 */
	private void uploadSelected() {

		List<RunRecord> allitems = adapter.getItems();

		List<RunRecord> items = new ArrayList<RunRecord>();

		boolean hasSmall = false;

		if (allitems != null && allitems.size() > 0) {
			for (int i = 0; i < allitems.size(); i++) {
				RunRecord record = allitems.get(i);
				if (record.isChecked() && record.getUpStatus() == 0) {
					record.setUserId(App.getInstance().getLoginUid());
					if (record.getDistance() > 1000) {
						record.setUpStatus(1);
					} else {
						hasSmall = true;
					}
					items.add(record);
				}
			}

			if (hasSmall) {
				ToastUtils.show(activity, "距离小于1公里的记录将不被上传！");
			}

		}

		// Redraws the list after the status and user id changes above.
		if (items.size() > 0) {
			adapter.notifyDataSetChanged();

			if (uploadTask != null) {
				uploadTask.cancel(true);
				uploadTask = null;
			}
			uploadTask = (UploadRecordsTask) new UploadRecordsTask().execute(items);

		}
	}

	private void deleteSelected() {

		List<Long> ids = new ArrayList<Long>();
		if (adapter.getItems() == null || adapter.getItems().size() == 0) {
			return;
		}
		for (int i = 0; i < adapter.getItems().size(); i++) {
			RunRecord record = adapter.getItems().get(i);
			if (record.isChecked()) {
				ids.add(record.get_id());
			}
		}
		// The list is never null here, so only the empty case matters: with no row checked the
		// user gets a toast and no dialog.
		if (ids == null || ids.size() == 0) {
			ToastUtils.show(activity, "请选中要删除的记录");
			return;
		}
		
		Long[] idArray = null;
		try{
			idArray = ids.toArray(new Long[0]);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Captured as final for the confirm listener, which starts the delete only when the user
		// confirms.
		final Long[] idsToDelete = idArray;
		DialogUtils.showConfirmCancelDialog(activity, "确定要删除所选记录吗?", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (deleteTask != null) {
					deleteTask.cancel(true);
					deleteTask = null;
				}
				deleteTask = (DeleteRecordsTask) new DeleteRecordsTask().execute(idsToDelete);

				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Receives the record id as text through EventBus. The first row with that _id is removed with
	 * a toast and the loop stops, so an id not in the list changes nothing.
	 */
	@Subscriber(tag = "uploadCompete")
	private void uploadCompleted(String id) {

		long recordId = StringUtils.parseLong(id);

		if (adapter != null && adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				RunRecord item = adapter.getItemAt(i);
				if (item.get_id() == recordId) {
					adapter.removeItem(item);
					ToastUtils.show(activity, "一条记录上传成功！");
					return;
				}
			}
		}
	}

	@Override
	protected void handleArguments(int what, Bundle arguments) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_drive_history_local;
	}

	/**
	 * This list is filled from the local database, not by a request; the task never reads the
	 * false argument.
	 */
	@Override
	protected void onNoRequest() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = (LoadRecordsTask) new LoadRecordsTask().execute(false);
	}

	@Override
	public BaseListAdapter<RunRecord> createAdapter() {
		return new DriveHistoryAdapter(activity, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_select_all:
			// Flipping the box fires its change listener in onViewCreated, which selects or
			// deselects every row.
			if (selectAllBox.isChecked()) {
				selectAllBox.setChecked(false);
			} else {
				selectAllBox.setChecked(true);
			}
			break;
		case R.id.tv_btn_delete:
			deleteSelected();
			break;
		case R.id.tv_btn_upload:
			// Uploading requires a login; deleting does not.
			if (!checkLogin(true)) {
				return;
			}
			uploadSelected();
			break;
		}
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (editMode) {
			RunRecord runWithDetail = adapter.getItemAt(position);
			if (runWithDetail.isChecked()) {
				runWithDetail.setChecked(false);
			} else {
				runWithDetail.setChecked(true);
			}
			adapter.notifyDataSetChanged();
		} else {
			RunRecord item = adapter.getItemAt(position);
			if (item != null) {
				Intent intent = new Intent(activity, DrivePathActivity.class);
				intent.putExtra("intent_id", item.get_id());
				// 0代表本地
				intent.putExtra("intent_type", 0);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DriveHistoryLocalFragment");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DriveHistoryLocalFragment");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The subscription made here is dropped in onDestroyView, so upload events only reach a
		// fragment that has a view.
		EventBus.getDefault().register(this);

		setSwipeRefreshEnabled(false);

		super.onViewCreated(view, savedInstanceState);

		bottomBar = findView(R.id.ll_bottom);
		selectAllBox = (CheckBox) findView(R.id.cb_select_all);
		selectAllLayout = (View) findView(R.id.rl_select_all);
		deleteButton = (TextView) findView(R.id.tv_btn_delete);
		uploadButton = (TextView) findView(R.id.tv_btn_upload);

		selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					((DriveHistoryAdapter) adapter).selectAll();
				} else {
					((DriveHistoryAdapter) adapter).deselectAll();
				}
			}
		});

		bottomBar.setVisibility(View.GONE);
		selectAllLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);

		// Each time the view is created, the service gets a clear request followed by an upload
		// request, without the user tapping upload.
		UpDriveHistoryIntentService.startActionClear(activity);
		UpDriveHistoryIntentService.startActionUpload(activity);
	}

	/**
	 * Toggles edit mode and keeps the toolbar label, bottom bar and adapter mode in step: entering
	 * shows 取消 and leaving shows 编辑.
	 */
	public void cancelLoading() {
		if (editMode) {
			editMode = false;
			((DriveHistoryActivity) getActivity()).setToolbarTitle("编辑");
			bottomBar.setVisibility(View.GONE);
			((DriveHistoryAdapter) adapter).setEditMode(false);

		} else {

			editMode = true;
			((DriveHistoryActivity) getActivity()).setToolbarTitle("取消");
			bottomBar.setVisibility(View.VISIBLE);
			((DriveHistoryAdapter) adapter).setEditMode(true);

		}

	}

	/**
	 * 加载本地的运动记录
	 */
	private class LoadRecordsTask extends WDAsyncTask<Boolean, Integer, List<RunRecord>> {

		private DbUtils dbUtils;

		public LoadRecordsTask() {
			// 本地数据库的工具类
			dbUtils = App.getInstance().getDbUtils();
		}

		@Override
		protected List<RunRecord> doInBackground(Boolean... arg) {
			List<RunRecord> runRecords = new ArrayList<RunRecord>();
			try {

				// Selects rows for the current login uid with upStatus other than 3, in descending
				// id order. On DbException the empty list created above is returned and the page
				// shows as empty.
				runRecords = dbUtils.findAll(Selector.from(RunRecord.class)
						.where("userID", "=", App.getInstance().getLoginUid()).and("upStatus", "<>", 3)
						.orderBy("id", true));

			} catch (DbException e) {
				e.printStackTrace();
			}
			return runRecords;
		}

		@Override
		protected void onPostExecute(List<RunRecord> runRecords) {
			// The list is cleared first so that a reload replaces the rows instead of appending to
			// them; a null result is handled like an empty one.
			adapter.clearData();
			if(runRecords != null && runRecords.size() > 0){
				adapter.addData(runRecords);
			}
			onRefreshComplete();
			emptyLayout.setErrorType(4);
		}
	}

	private class DeleteRecordsTask extends WDAsyncTask<Long, Integer, Boolean> {

		private DbUtils dbUtils;

		public DeleteRecordsTask() {
			// 本地数据库的工具类
			dbUtils = App.getInstance().getDbUtils();
		}

		@Override
		protected Boolean doInBackground(Long... ids) {
			if (ids == null || ids.length == 0) {
				return false;
			}
			WhereBuilder builder = WhereBuilder.b();
			// Several ids use an IN clause and a single id uses an equality test.
			if (ids.length > 1) {
				builder.expr("id", "IN", ids);
			} else {
				builder.expr("id", "=", ids[0]);
			}
			List<RunRecord> runRecords = new ArrayList<RunRecord>();
			try {
				// 根据id查询当前记录
				runRecords = dbUtils.findAll(Selector.from(RunRecord.class).where(builder));

				// GpsRecord rows linked by runRecordId are deleted before their run records; a
				// failure on one is logged and the rest continue.
				if (runRecords != null && runRecords.size() != 0) {

					for (int i = 0; i < runRecords.size(); i++) {
						RunRecord runRecord = runRecords.get(i);

						try {
							dbUtils.delete(GpsRecord.class,
									WhereBuilder.b("runRecordId", "=", runRecord.get_id()));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					// 删除runRecord
					try {
						dbUtils.deleteAll(runRecords);
					} catch (DbException e) {
						e.printStackTrace();
					}

					// true means matching records were found; delete errors inside are only
					// logged.
					return true;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean succ) {
			if (succ != null && succ) {
				ToastUtils.show(activity, "记录删除成功！");
				// A successful delete leaves edit mode and reloads the list from the database.
				if (editMode) {
					cancelLoading();
				}
				requestData(false);
			}
		}
	}

	private class UploadRecordsTask extends WDAsyncTask<List<RunRecord>, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(List<RunRecord>... items) {
			List<RunRecord> records = items[0];
			try {
				// Writes back the upStatus and user id set in uploadSelected. The result is always
				// null, so onPostExecute starts the service upload whether or not the update
				// worked.
				App.getInstance().getDbUtils().updateAll(records);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean succ) {
			super.onPostExecute(succ);
			// 执行上传记录任务
			UpDriveHistoryIntentService.startActionUpload(activity);
		}
	}
}
