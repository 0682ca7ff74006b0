/*
 * Shows a paged product list that loads through dispatched intents. onNoRequest sends
 * ACTION_GET_PRODUCT_LIST with the current pageIndex, the page size and the notice ids 400 and
 * 401. Those ids come back through handleArguments. Id 400 merges a page into the adapter, and id
 * 401 ends the refresh and steps pageIndex back. Tapping a row opens ProductDetailActivity with
 * the product id.
 */
package com.pelmetro.app.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ProductAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Product;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.ui.product.ProductDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 发现-商圈
 */
public class DiscoverProductListFragment extends BaseListFragment<Product> {

	@Override
	protected void handleArguments(int requestId, Bundle bundle) {
		switch (requestId) {
			case 400: {
				handleListResult(bundle);
				break;
			}
			case 401: {
				onRefreshComplete();
				// Stepping back means the failed page is requested again next time, and the check
				// keeps the index from going below 0.
				if (pageIndex > 0) {
					pageIndex--;
				}
				break;
			}
			default:
				break;
		}
	}
	
	private void handleListResult(Bundle bundle) {
		emptyLayout.setErrorType(4);
		onRefreshComplete();

		List<Product> dataList = bundle.getParcelableArrayList("data_list");
		// Page 0 replaces the list instead of appending to it.
		if (pageIndex == 0) {
			adapter.clearData();
		}

		int footerStatus;
		// Footer state: 0 when there are no items at all, and 2 when the page came back short, for
		// example 7 items against a page size of 20. A full page gives 1.
		if (adapter.getCount() + dataList.size() == 0) {
			footerStatus = 0;
		} else if (dataList.size() == 0 || dataList.size() < getPageSize()) {
			footerStatus = 2;
			adapter.notifyDataSetChanged();
		} else {
			footerStatus = 1;
		}
		adapter.setState(footerStatus);
		adapter.addData(dataList);
		
		// 默认选择到第一项
        if(pageIndex == 0 && dataList.size() > 0) {
            listView.setSelection(0);
        }

		// When the adapter reports exactly one item, needCache() chooses between error type 3 on
		// the empty layout and adapter state 0.
		if (adapter.getCount() == 1) {
			if (needCache()) {// 如果是默认列表则显示自定义的界面
				emptyLayout.setErrorType(3);
			} else {// 显示adapter默认提示信息
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public static Fragment createInstance(int index) {
        DiscoverProductListFragment fragment = new DiscoverProductListFragment();
        return fragment;
    }

	@Override
	protected int getLayoutId() {
		// Sets isLazy as a side effect each time the layout id is requested.
		isLazy = true;
		return R.layout.fragment_discover_product_list;
	}

	@Override
	protected void onNoRequest() {
		Intent intent = new Intent(CommonLogic.ACTION_GET_PRODUCT_LIST);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 400);
        intent.putExtra("intent_notice_id_failed", 401);
        dispatchIntent(intent);
	}

	@Override
	public BaseListAdapter<Product> createAdapter() {
		// Returns the existing adapter when there is one, so repeated calls do not replace loaded
		// data.
		if(adapter == null) {
			return new ProductAdapter(activity);
		} else {
			return adapter;
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Product product = adapter.getItemAt(position);
		if(product != null) {
			Intent intent = new Intent(activity, ProductDetailActivity.class);
			intent.putExtra("intent_product_id", product.getId());
			startActivity(intent);
		}
	}
	
	 @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoverProductList");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoverProductList");
    }
}
