/*
 * Shows the user's saved destinations as a paged list. onNoRequest sends a collection request
 * carrying the current pageIndex and the notice IDs 376 and 377. The reply comes back through
 * handleArguments: a success bundle goes to onResultLoaded, which fills the adapter and sets its
 * footer state, and a failure stops the refresh and steps the page back. Tapping a row opens the
 * destination's detail screen. The strategy callback that DestinationAdapter calls on this
 * fragment opens the city guide instead.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DestinationAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.listener.IDestinationsItemClickListener;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.destination.CityGuideDetailActivity;
import com.pelmetro.app.ui.destination.DestinationDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 收藏-目的地
 *
 */
public class MyColllectDestinationFragment extends BaseListFragment<Destination> implements IDestinationsItemClickListener
{
	/**
	 * sectionNumber is not used; every call returns a new fragment with no arguments.
	 */
	public static Fragment newInstance(int sectionNumber) {
		MyColllectDestinationFragment fragment = new MyColllectDestinationFragment();
		return fragment;
	}
	@Override
	protected void handleArguments(int reqCode, Bundle bundle) {
		// Only 376, the success notice ID sent in onNoRequest, loads results; 377 ends the
		// refresh; any other code is ignored.
		switch (reqCode) {
		case 376:
			onResultLoaded(bundle);
			break;
		case 377:
			onRefreshComplete();
			// Rolling pageIndex back makes the next request ask for the failed page again; it is
			// never taken below 0.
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
	 * On page 0 the old rows are cleared first, so a refresh replaces the list, while later pages
	 * append. The footer state follows from sizes: with getPageSize() 10 and an empty adapter, 4
	 * new items give state 2, 10 items give state 1, and 0 items give state 0.
	 */
	private void onResultLoaded(Bundle bundle) {
		emptyLayout.setErrorType(4);
		onRefreshComplete();
		List<Destination> list = bundle.getParcelableArrayList(UserLogic.keyDestinationList);

		if(pageIndex == 0) adapter.clearData();

		// 设置下拉控件的footer状态
		int state = 1;
		if (adapter.getCount() + list.size() == 0)
			state = 0;
		else if (list.size() == 0 || list.size() < getPageSize())
		{
			state = 2;
			adapter.notifyDataSetChanged();
		}
		else if (list.size() == getPageSize())
			state = 1;

		adapter.setState(state);

		// 设置下拉控件的数据
		adapter.addData(list);
		// This runs after addData, so it sees the combined count. With exactly one entry,
		// needCache() chooses between showing error type 3 and forcing footer state 0 with a
		// redraw.
		if(adapter.getCount()==1)
		{
			if(needCache()){
				emptyLayout.setErrorType(3);
			}else
			{//EmptyView重现绘制
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected void onNoRequest() {
		Intent intent = new Intent(UserLogic.actionCollectionDestinationList);
		intent.putExtra("intent_type", 3);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_notice_id_success", 376);//成功回调通知ID
		intent.putExtra("intent_notice_id_failed", 377);//失败回调通知ID
		dispatchIntent(intent);
	}

	@Override
	public BaseListAdapter<Destination> createAdapter() {
		// Keeps the adapter the base class already holds, so loaded rows stay. The fragment passes
		// itself as the listener for strategy clicks.
		return adapter == null ? new DestinationAdapter(activity,true,MyColllectDestinationFragment.this) : adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_collection_destination;
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyColllectDestination");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyColllectDestination");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// If getItemAt gives null, the tap has no effect.
		Destination item = adapter.getItemAt(position);
		if (item != null) {
			Intent intent = new Intent(activity,
					DestinationDetailActivity.class);
			intent.putExtra(
					"intent_desination_id",
					item.getId());
			startActivity(intent);
		}

	}
	@Override
	public void onDestinationStrategyClick(View v, int position) {
		Destination item = adapter.getItemAt(position);
		if (item != null) {
			Intent intent = new Intent(activity, CityGuideDetailActivity.class);
			intent.putExtra("intent_destination", item);
			startActivity(intent);
		}
	}

}
