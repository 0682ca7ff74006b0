/*
 * Shows the user's saved events as a paged list. Requests are sent with type 0 and notice IDs 374
 * and 375, and handleArguments handles the replies. Success goes to onResultLoaded, which clears
 * the adapter on page 0, sets the footer state from the page size and appends the rows. Failure
 * stops the refresh and steps pageIndex back. Tapping a row opens that event's detail screen by
 * its id.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 收藏-活动
 *
 */
public class MyColllectEventFragment extends BaseListFragment<Event> {
	/**
	 * sectionNumber is ignored; each call gives a new fragment with no arguments.
	 */
	public static Fragment newInstance(int sectionNumber) {
		Fragment fragment = new MyColllectEventFragment();
		return fragment;
	}

	@Override
	protected void handleArguments(int reqCode, Bundle bundle) {
		// Only 374, the success ID from onNoRequest, loads results; 375 ends the refresh.
		switch (reqCode) {
			case 374:
				onResultLoaded(bundle);
				break;
			case 375:
				onRefreshComplete();
				// Stepping back lets the next load retry the same page; 0 is the lowest value.
				if (pageIndex > 0) {
					pageIndex--;
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void onClick(View v) {

	}

	private void onResultLoaded(Bundle bundle)
	{
		emptyLayout.setErrorType(4);
		onRefreshComplete();

		List<Event> events = bundle
				.getParcelableArrayList(UserLogic.keyEventList);

		if (pageIndex == 0)
			adapter.clearData();

		// 设置下拉控件的footer状态
		int state = 1;
		// Example with getPageSize() 10: a full page of 10 keeps state 1 so more can load, 7 items
		// give state 2, and no items on an empty list give state 0.
		if (adapter.getCount() + events.size() == 0)
			state = 0;
		else if (events.size() == 0
				|| events.size() < getPageSize()) {
			state = 2;
			adapter.notifyDataSetChanged();
		} else if (events.size() == getPageSize())
			state = 1;

		adapter.setState(state);

		// 设置下拉控件的数据
		adapter.addData(events);
		// This is checked after adding, so with exactly one entry needCache() decides between
		// error type 3 and footer state 0 with a redraw.
		if (adapter.getCount() == 1) {
			if (needCache()) {
				emptyLayout
						.setErrorType(3);
			} else {// EmptyView重现绘制
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected void onNoRequest() {
		Intent intent = new Intent(UserLogic.actionCollectionEventList);
		intent.putExtra("intent_type", 0);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_notice_id_success", 374);//成功回调通知ID
		intent.putExtra("intent_notice_id_failed", 375);//失败回调通知ID
		dispatchIntent(intent);
	}

	@Override
	public BaseListAdapter<Event> createAdapter() {
		// Builds an EventAdapter only when none exists, so the rows already in it are kept.
		return adapter == null ? new EventAdapter(activity) : adapter;
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyColllectEvent");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyColllectEvent");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_collection_event;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// A null item from getItemAt leaves the tap with no effect.
		Event item = adapter.getItemAt(position);
		if (item != null) {
			Intent intent = new Intent(activity,
					EventDetailActivity.class);
			intent.putExtra("intent_event_id",
					item.getId());
			startActivity(intent);
		}

	}
}
