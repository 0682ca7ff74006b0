/*
 * Looks up cities by exact name in the local database and returns the tapped one. Pressing the
 * keyboard's search key hides the keyboard, and a non-empty trimmed name is queried by
 * searchCities on a worker thread. The result comes back to searchHandler as message 1, and
 * showResults shows it in a new adapter. A nonzero provinceId from the launching intent narrows
 * the query, and tapping a row returns it as "intent_city" with RESULT_OK.
 */
package com.pelmetro.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.CitySearchAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CitySearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	private EditText searchInput;
	private ListView resultListView;
	private CitySearchAdapter cityAdapter;
	private long provinceId;
	private List<City> cities;
	private Selector selector;
	/**
	 * Handles only what == 1; msg.obj is the list built by the worker thread, and it is null if
	 * the query threw.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					List<City> l = (List<City>) msg.obj;
					showResults(l);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The query runs on a new thread. searchHandler was created on the main thread, so showResults runs
	 * there.
	 */
	private void searchCities(final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Selector selector;
				List<City> cities = null;
				try {
					DbUtils db = App.getInstance().getDbUtils();
					// 0 means no province filter; an intent without the extra gives 0, so every
					// city with that name matches.
					if (provinceId == 0) {
						selector = Selector.from(City.class).where("name", "=", name);
					} else {
						selector = Selector.from(City.class).where("name", "=", name).and("province_id", "=", provinceId);
					}
					cities = db.findAll(selector);
				} catch (DbException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = cities;
				searchHandler.sendMessage(msg);
			}
		}).start();
	}

	private void showResults(List<City> l) {
		if (l == null || l.size() == 0) {
			ToastUtils.show(context, "未找到该城市");
		} else {
			// Both branches set a new adapter built on l, so earlier results are replaced, not
			// merged.
			if (cityAdapter == null) {
				cityAdapter = new CitySearchAdapter(context, l);
				resultListView.setAdapter(cityAdapter);
			} else {
				resultListView.setAdapter(cityAdapter = new CitySearchAdapter(context, l));
			}
		}
	}

	private void initViews() {
		searchInput = (EditText) findViewById(R.id.header_ed_search);
		searchInput.setHint("请输入城市名");
		searchInput.setOnEditorActionListener(this);
		resultListView = (ListView) this.findViewById(R.id.listview);
		resultListView.setOnItemClickListener(this);
		findViewById(R.id.header_cancel).setOnClickListener(this);
	}

	@Override
	protected void onDataReceived(int tag, Bundle data) {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_cancel:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_search);
		provinceId = getIntent().getLongExtra("intent_province_id", 0);
		initViews();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(CitySearchActivity.this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(CitySearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			String name = searchInput.getText().toString().trim();
			if (!TextUtils.isEmpty(name)) {
				searchCities(name);
			} else {
				ToastUtils.show(context, "请输入关键词");
			}
			// Returns true for the search action so the editor skips its default handling; other
			// actions return false.
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the list's current adapter, which holds the latest search results.
		City city = (City) parent.getAdapter().getItem(position);
		if (city != null) {
			Intent intent = new Intent();
			intent.putExtra("intent_city", city);
			setResult(RESULT_OK, intent);
			finish();
		}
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
