/*
 * Shows the user's saved travel notes as a paged list. onNoRequest asks for a page with type 1 and
 * notice IDs 372 and 373. handleArguments routes a success to onResultLoaded, which merges the
 * page into the adapter and sets its footer state, and a failure stops the refresh and rolls
 * pageIndex back, never below 0. Tapping a row opens the travel note's detail screen by its id.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelListAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 收藏-游记
 *
 */
public class MyColllectTravelsFragment extends BaseListFragment<Travels> {
	public static Fragment newInstance(int sectionNumber) {
		Fragment fragment = new MyColllectTravelsFragment();
		return fragment;
	}

	@Override
	protected void handleArguments(int reqCode, Bundle bundle) {
		// 372 matches the success ID in onNoRequest; 373 ends the refresh; any other codes are ignored.
		switch (reqCode) {
			case 372:
				onResultLoaded(bundle);
				break;
			case 373:
				onRefreshComplete();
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

	/**
	 * Rows are cleared only on page 0, so a refresh replaces the list; later pages are appended
	 * after the footer state is set.
	 */
	private void onResultLoaded(Bundle bundle) {
		emptyLayout.setErrorType(4);
		onRefreshComplete();
		List<Travels> travelsList = bundle.getParcelableArrayList(UserLogic.keyTravelList);

		if (pageIndex == 0)
			adapter.clearData();

		// 设置下拉控件的footer状态
		int state = 1;
		// With getPageSize() 10: 3 items give state 2 for a short last page, 10 items give state
		// 1, and no items with nothing loaded give state 0.
		if (adapter.getCount() + travelsList.size() == 0) state = 0;
		else if (travelsList.size() == 0 || travelsList.size() < getPageSize()) {
			state = 2;
			adapter.notifyDataSetChanged();
		} else if (travelsList.size() == getPageSize()) state = 1;
		adapter.setState(state);
		// 设置下拉控件的数据
		adapter.addData(travelsList);
		// This counts after addData. With exactly one entry, needCache() picks error type 3, and
		// otherwise footer state 0 is set and the list is redrawn.
		if (adapter.getCount() == 1) {
			if (needCache()) emptyLayout.setErrorType(3);
			else {// EmptyView重现绘制
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected void onNoRequest() {
		// Type 1 and the IDs 372 and 373 tie this request to the cases in handleArguments.
		Intent intent = new Intent(UserLogic.actionCollectionTravelsList);
		intent.putExtra("intent_type", 1);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_notice_id_success", 372);//成功回调通知ID
		intent.putExtra("intent_notice_id_failed", 373);//失败回调通知ID
		dispatchIntent(intent);
	}

	@Override
	public BaseListAdapter<Travels> createAdapter() {
		// Reuses an existing adapter so that its rows are kept.
		return adapter == null ? new TravelListAdapter(activity) : adapter;
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyColllectTravels");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyColllectTravels");
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_collection_travels;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The item comes from the list view's own adapter rather than the field and is cast to
		// Travels. A missing adapter or a null item leaves the tap with no effect.
		if (parent.getAdapter() != null) {
			Travels item = (Travels) parent.getAdapter().getItem(position);
			if (item != null) {
				Intent intent = new Intent(activity,
						TravelsDetailActivity.class);
				intent.putExtra("intent_travels_id",
						item.getId());
				startActivity(intent);
			}
		}
	}
}
