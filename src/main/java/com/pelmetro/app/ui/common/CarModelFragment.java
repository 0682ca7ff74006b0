/*
 * Lists the models of one car brand and hands the picked model, plus its brand when found, back to
 * the host activity as its result. selectBrand clears the list and dispatches a model request. The
 * host forwards replies to handleArguments: tag 196 stores the models and brands and cancelLoading
 * fills the adapter, while tag 197 only ends the refresh. getPageSize returns Integer.MAX_VALUE,
 * so each result is handled as the final page.
 */
package com.pelmetro.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.CarModelAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.CarBrand;
import com.pelmetro.app.entity.CarModel;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.widget.EmptyLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CarModelFragment extends BaseListFragment<CarModel> {
	private List<CarModel> models;
	private List<CarBrand> brands;
	private long selectedBrandId = 0;

	/**
	 * When the adapter and the new models are both empty, the empty state shows and refreshMode
	 * drops to 0. Otherwise any models.size() below Integer.MAX_VALUE counts as short (e.g. 12),
	 * so the adapter is notified before addData appends them.
	 */
	private void cancelLoading() {
		emptyLayout.setErrorType(4);
		onRefreshComplete();
		int refreshMode = 6;
		if ((adapter.getCount() + models.size()) == 0) {
			emptyLayout.setErrorType(3);
			refreshMode = 0;
		} else if ((models.size() == 0) || (models.size() < getPageSize())) {
			adapter.notifyDataSetChanged();
		}
		adapter.setState(refreshMode);
		adapter.addData(models);
	}

	@Override
	protected void handleArguments(int tag, Bundle data) {
		switch (tag) {
		case 197:
			onRefreshComplete();
			break;
		case 196:
			models = data.getParcelableArrayList(DrivingClubLogic.keyModelList);
			brands = data.getParcelableArrayList(DrivingClubLogic.keyBrandList);
			cancelLoading();
			break;
		}
	}

	public void selectBrand(long brandId) {
		selectedBrandId = brandId;
		// Old models are cleared before the request, so the previous brand's rows don't show while
		// loading.
		adapter.clearData();
		Intent intent = new Intent(DrivingClubLogic.actionGetCarModel);
		intent.putExtra("intent_car_brand_id", brandId);
		dispatchIntent(intent);
		emptyLayout.setErrorType(2);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initEmptyLayout(R.id.error_layout);
		listView.setOnItemClickListener(this);
		if (adapter != null) {
			listView.setAdapter(adapter);
			emptyLayout.setErrorType(4);
		} else {
			adapter = createAdapter();
			listView.setAdapter(adapter);
			if (shouldShowLoading()) {
				emptyLayout.setErrorType(2);
				refreshMode = 6;
				requestData(false);
			} else {
				emptyLayout.setErrorType(4);
			}
		}

		// A saved error state overrides whichever state the branches above chose.
		if (savedErrorState != -1)
			emptyLayout.setErrorType(savedErrorState);
	}

	@Override

	protected int getLayoutId() {
		return R.layout.fragment_car_model;
	}

	@Override
	protected void initEmptyLayout(int layoutId) {
		emptyLayout = (EmptyLayout) findView(layoutId);
	}

	@Override
	protected int getPageSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public BaseListAdapter<CarModel> createAdapter() {
		return new CarModelAdapter(activity);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CarModel model = adapter.getItemAt(position);
		if (model != null) {
			Intent intent = new Intent();
			if (brands != null && brands.size() > 0) {
				// The loop does not break, so if several brands share the id, the last one is put
				// in the intent; with no match, no brand extra is added.
				for (CarBrand brand : brands) {
					if (brand.getId() == model.getBrandId()) {
						intent.putExtra("intent_car_brand", brand);
					}
				}
			}
			intent.putExtra("intent_car_model", model);
			// The result is set on the host activity, which then finishes, so its caller receives
			// the model and brand.
			activity.setResult(BaseActivity.RESULT_OK, intent);
			activity.finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CarModel");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CarModel");
	}

}
