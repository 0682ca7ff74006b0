/*
 * Lists the events the current user has applied to, one page at a time. onNoRequest sends the page
 * index and size with EventLogic.actionUserEventApplyList. Replies arrive as codes 146 and 147,
 * which MyEventActivity forwards into handleArguments. A successful page is merged into the
 * adapter along with its footer state, and tapping a row with a positive trip id opens that
 * event's detail screen.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventApplyAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.EventApply;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我的活动-报名
 *
 */
public class MyEventApplyFragment extends BaseListFragment<EventApply>  {
	public static Fragment newInstance(int sectionNumber) {
		Fragment fragment = new MyEventApplyFragment();
		return fragment;
	}

	@Override
	protected void handleArguments(int reqCode, Bundle bundle) {
		// 146 loads a page; 147 ends the refresh and returns the page index to the last loaded
		// page.
		switch (reqCode) {
			case 146:
				onResultLoaded(bundle);
				break;
			case 147:
				onRefreshComplete();
				if (pageIndex > 0) {
					pageIndex--;
				}
				break;
		}
	}

	/**
	 * The list is read before the empty layout and refresh state are reset. On page 0 the old rows
	 * are cleared; on other pages the new page is appended.
	 */
	private void onResultLoaded(Bundle bundle) {
		List<EventApply> list = bundle
				.getParcelableArrayList(EventLogic.keyUserEventApplyList);
		emptyLayout.setErrorType(4);
		onRefreshComplete();

		if (pageIndex == 0)
			adapter.clearData();

		// 设置下拉控件的footer状态
		int state = 1;
		// With getPageSize() 10: 10 items leave state 1, 6 items give state 2, and 0 items with
		// nothing loaded give state 0.
		if (adapter.getCount() + list.size() == 0)
			state = 0;
		else if (list.size() == 0 || list.size() < getPageSize()) {
			state = 2;
			adapter.notifyDataSetChanged();
		} else if (list.size() == getPageSize())
			state = 1;

		adapter.setState(state);

		// 设置下拉控件的数据
		adapter.addData(list);
		// This counts after adding; a single entry leads either to error type 3 or, without cache,
		// to footer state 0 and a redraw.
		if (adapter.getCount() == 1) {
			if (needCache()) {
				emptyLayout.setErrorType(3);
			} else {// EmptyView重现绘制
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onNoRequest() {
		// Unlike the collection lists, this request sends no notice IDs.
		Intent intent = new Intent(EventLogic.actionUserEventApplyList);
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_page_size", getPageSize());
		dispatchIntent(intent);
	}

	@Override
	protected void initView(Bundle bundle) {
		super.initView(bundle);

	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public BaseListAdapter<EventApply> createAdapter() {
		// Always builds a new EventApplyAdapter and never reuses an existing one.
		return new EventApplyAdapter(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyEventApply");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyEventApply");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_event_apply;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		EventApply item = adapter.getItemAt(position);
		// Rows whose trip id is 0 or below open nothing.
		if (item != null && item.getTripId() > 0) {
			Intent intent = new Intent(activity,
					EventDetailActivity.class);
			intent.putExtra("intent_event_id",
					item.getTripId());
			startActivity(intent);
		}

	}
}
