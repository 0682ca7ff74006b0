/*
 * Shows car brands with a letter side index, and picking a brand makes the embedded
 * CarModelFragment load that brand's models and reveals its panel. onCreate builds the views,
 * seeds the list with a placeholder entry indexed under "#", dispatches the brand request and
 * attaches the fragment. Replies arrive in onDataReceived: brand lists are appended and shown, and
 * tags 196 and 197 go on to the fragment. The brands list is shared by the adapter and the click
 * handler, so appending to it and notifying the adapter keeps both in step.
 */
package com.pelmetro.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.CarBrandAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.CarBrand;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.widget.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CarBrandActivity extends BaseActivity {

	/**
	 * Created with the activity so the item click handler and onDataReceived can reach it; it is
	 * attached to its container at the end of onCreate.
	 */
	CarModelFragment modelFragment = new CarModelFragment();
	private RelativeLayout modelLayout;
	private CarBrandAdapter brandAdapter;
	private ListView brandListView;
	private TextView dialogView;
	private SideBar sideBar;
	private List<CarBrand> brands = new ArrayList<>();

	/**
	 * Sets up emptyLayout, which showBrands later switches, before the brand request is sent.
	 */
	private void requestBrands() {
		initEmptyLayout(R.id.error_layout);
		Intent intent = new Intent(DrivingClubLogic.actionGetCarBrand);
		dispatchIntent(intent);
	}

	/**
	 * The adapter is built on the first non-empty list and holds brands itself, so later calls
	 * only notify it of the appended items.
	 */
	private void showBrands() {
		if (brands != null && brands.size() > 0) {
			if (brandAdapter == null) {
				brandAdapter = new CarBrandAdapter(context, brands);
				brandListView.setAdapter(brandAdapter);
				brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The bounds check keeps get() from throwing for a position outside
						// brands.
						if (brands != null && position < brands.size()) {
							modelFragment.selectBrand(brands.get(position).getId());
							modelLayout.setVisibility(View.VISIBLE);
						}
					}
				});
			} else {
				brandAdapter.notifyDataSetChanged();
			}
			emptyLayout.setErrorType(4);
		} else {
			emptyLayout.setErrorType(3);
		}
	}

	private void initViews() {
		setTitleText(R.id.tv_title, "选择车型", R.color.text_header);
		initClickView(R.id.btn_back);

		// index letters A-Z followed by "#"
		String[] indexLetters = new String[27];
		// letter + "" turns the char into a one-character string; after 26 passes letter is past
		// 'Z', so slot 26 is filled separately with "#", the index of the placeholder brand.
		int i = 0;
		char letter = 'A';
		while (i < 26) {
			indexLetters[i] = letter + "";
			i++;
			letter++;
		}
		indexLetters[26] = "#";
		sideBar = (SideBar) findViewById(R.id.sidebar);
		sideBar.setShowString(indexLetters);
		brandListView = (ListView) findViewById(R.id.listview);
		dialogView = (TextView) findViewById(R.id.dialog);
		sideBar.setOnLetterTouchListener(new SideBar.OnLetterTouchListener() {

			@Override
			public void onLetterReleased() {
				dialogView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLetterChanged(String key, int position) {
				// Before any brands load the adapter is null, so index is -1: the list stays where
				// it is, but the letter bubble still shows.
				int index = brandAdapter != null ? brandAdapter.getLetterPosition(key.charAt(0)) : -1;
				if (index != -1)

				{
					brandListView.setSelection(index);
				}
				dialogView.setText(key);
				dialogView.setVisibility(View.VISIBLE);
			}
		});
		modelLayout = (RelativeLayout) findViewById(R.id.tl_car_model_fragment);
		modelLayout.setVisibility(View.GONE);
		brandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				LogUtils.logErrorText("MyLog", "onScroll");
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				LogUtils.logErrorText("MyLog", "onScrollStateChanged");
				// Any change of scroll state hides the model panel, so scrolling the brands
				// dismisses the models opened for a brand.
				modelLayout.setVisibility(View.GONE);
			}
		});

		// The placeholder goes in before any reply, so it stays first and received brands are
		// appended after it.
		CarBrand car = new CarBrand();
		car.setName("不限品牌");
		car.setLetterIndex("#");
		brands.add(car);
	}

	@Override
	protected void onDataReceived(int tag, Bundle data) {
		switch (tag) {
		case 194:
			// An empty or missing list adds nothing, but showBrands still runs so the empty layout
			// gets updated.
			List<CarBrand> list = data.getParcelableArrayList("data_list");
			if (list != null && list.size() > 0) {
				brands.addAll(list);
			}
			showBrands();
			break;
		case 196:
		case 197:
			modelFragment.setIArguments(tag, data);
			break;
		}
	}

	@Override
	protected void initView() {
		// Subscribes this activity to the four tags it handles; release unregisters it.
		App.getInstance().registerActivityEvents(this, 194, 195, 196, 197);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_brand);
		initViews();
		requestBrands();
		// The fragment is attached after the request is dispatched.
		getSupportFragmentManager().beginTransaction().replace(R.id.tl_car_model_fragment, modelFragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
