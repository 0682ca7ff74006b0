/*
 * Lists provinces and moves the one matching the incoming province id into a highlighted row above
 * the list. Choosing that row or a list item opens CitySelectActivity for that province under
 * request 100. The returned city is passed back together with chosenProvince. Provinces come from
 * CityLogic, or are fetched through CityLogic.provinceAction and arrive as data type 2.
 */
package com.pelmetro.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ProvinceAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Province;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProvinceSelectActivity extends BaseActivity
{
	private ListView provinceListView;
	private ProvinceAdapter provinceAdapter;
	private long provinceId;
	private long cityId;
	private RelativeLayout selectedProvinceLayout;
	private ScrollView scrollView;
	private TextView selectedNameText;
	private Province selectedProvince;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_select);
		setTitleText(R.id.tv_title, "选择省份", R.color.text_header);
		initClickView(R.id.btn_back);
		
		provinceId = getIntent().getLongExtra("intent_province_id", 0);
		cityId = getIntent().getLongExtra("intent_city_id", 0);
		selectedProvinceLayout = (RelativeLayout)findViewById(R.id.rl_selected_province);
		selectedNameText = (TextView)findViewById(R.id.tv_selected_name);
		provinceListView = (ListView)findViewById(R.id.ll_province);
		scrollView = (ScrollView)findViewById(R.id.scroll_view);
		initEmptyLayout(R.id.error_layout);
		// Loads or requests provinces before the row listener is set; the listener reads
		// selectedProvince only when tapped.
		loadProvinces();
        selectedProvinceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The province is remembered here because the city result does not carry one back.
                chosenProvince = selectedProvince;
                Intent intent = new Intent(context, CitySelectActivity.class);
                intent.putExtra("intent_province_id", provinceId);
                intent.putExtra("intent_city_id", cityId);
                startActivityForResult(intent, 100);
            }
        });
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

    private void loadProvinces() {
		
		provinces = CityLogic.findAllProvinces();
		if (provinces == null || provinces.size() == 0) {
			dispatchIntent(new Intent(CityLogic.provinceAction));
		} else {
			showProvinces();
		}
	}
	
	private void showProvinces() {
		
		if (provinces != null && provinces.size() > 0) {
				// An iterator is used so that matching provinces can be removed in place; the
				// current province then appears only in the top row.
				Iterator<Province> ite = provinces.iterator();
				while (ite.hasNext()) {
					Province province = ite.next();
					if (province.getId() == provinceId) {
						selectedProvince = province;
						selectedNameText.setText(province.getName());
						selectedProvinceLayout.setVisibility(View.VISIBLE);
						ite.remove();
					}
				}
			// With provinceId 0 the top row stays hidden even if some province matched.
			if (provinceId == 0) {
				selectedProvinceLayout.setVisibility(View.GONE);
			}
			
			// The adapter and click listener are created once; later calls only notify the
			// existing adapter.
			if (provinceAdapter == null) {
				provinceAdapter = new ProvinceAdapter(context, provinces);
				provinceListView.setAdapter(provinceAdapter);
				provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						// Guards against a position beyond the current list.
						if (provinces != null && position < provinces.size()) {
							chosenProvince = provinces.get(position);
							Intent intent = new Intent(context, CitySelectActivity.class);
							intent.putExtra("intent_province_id", chosenProvince.getId());
							intent.putExtra("intent_city_id", cityId);
							startActivityForResult(intent, 100);
						}
					}
				});
			} else {
				provinceAdapter.notifyDataSetChanged();
			}
			
			// The list sits inside a ScrollView, so its height is set from its children, and the
			// view is then scrolled back to the top.
			MiscUtils.setListViewHeightByChildren(provinceListView);
			scrollView.smoothScrollTo(0, 0);
			
			emptyLayout.setErrorType(4);
		} else {
			emptyLayout.setErrorType(3);
		}
	}
	
	List<Province> provinces = new ArrayList<Province>();
	@Override
	protected void onDataReceived(int dataType, Bundle bundle)
	{
		switch (dataType)
		{
			case 2:
				// The fetched list replaces the current one and may be null; showProvinces then
				// shows error type 3.
				provinces = bundle.getParcelableArrayList("data_list");
				showProvinces();
				break;
		}
	}

	@Override
	protected void initView() {
		// Subscribes to event types 2 and 3; only type 2 is handled in onDataReceived.
		App.getInstance().registerActivityEvents(this, 2, 3);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the city screen without data does nothing.
		if (data == null) {
			return;
		}
		
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK)
			{
				City city = data.getParcelableExtra("intent_city");
                Intent intent = new Intent();
                // The result pairs the province chosen before the city screen opened with the city
                // it returned.
                intent.putExtra("intent_province", chosenProvince);
                intent.putExtra("intent_city", city);
                setResult(RESULT_OK, intent);
                finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				break;
		}
	}
	
	private Province chosenProvince;

}
