/*
 * Shows a form of travel-partner options (three radio groups plus a row of tag checkboxes built
 * from a JSON array stored in preferences) and returns the choices to the caller. onCreate runs
 * initViews, which finds the views and fills the tag row, and then bindClickListeners.
 * collectOptions reads those widgets, so it depends on initViews having run. Confirming packs its
 * map into a SerializableMap and finishes with RESULT_OK; back finishes without setting a result.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.SerializableMap;
import com.pelmetro.app.widget.CheckboxWarp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectorTravellerOptionsActivity extends BaseActivity
{
	private RadioGroup driveTypeGroup;// 车辆类型
	private RadioGroup driveWantGroup;// 结伴类型
	private RadioGroup genderGroup;// 性别
	private CheckboxWarp hotTagLayout;// 热门标签
	/**
	 * Parsed from the tags_trip preference. It stays null when that preference is absent or
	 * parsing fails, and then no tag checkboxes are added.
	 */
	private JSONArray tagArray;// 热门标签

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selector_traveller_options);

		initViews();
		bindClickListeners();
	}

	private void initViews()
	{
		setTitleText(R.id.tv_title, "旅伴要求", R.color.text_header);
		initClickView(R.id.btn_back);
		driveTypeGroup = (RadioGroup) findViewById(R.id.rg_drive_type);
		driveWantGroup = (RadioGroup) findViewById(R.id.rg_drive_want);
		genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
		hotTagLayout = (CheckboxWarp) findViewById(R.id.trip_hottag);

		// A null preference skips the tag row. Malformed JSON is caught below, so either way the
		// screen still opens, just without tags.
		String tags = App.getInstance().getPref("tags_trip");
		if (tags != null)
		{
			LogUtils.logInfo("tags", tags);

			try
			{
				tagArray = JSON.parseArray(tags);
				addTagOptions();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDataReceived(int noticeId, Bundle bundle)
	{
	}

	@Override
	protected void initView()
	{
	}

	@Override
	protected void release()
	{
	}

	private void bindClickListeners()
	{
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	private void addTagOptions()
	{
		if (tagArray != null)
		{
			// One checkbox per array element, in array order, labelled with the element's string
			// form. Only the first starts checked, so a non-empty tag list always opens with one
			// label selected.
			for (int i = 0; i < tagArray.size(); i++)
			{

				CheckBox checkbox = (CheckBox) LayoutInflater.from(context).inflate(
						R.layout.item_checkbox, null);
				checkbox.setText(tagArray.get(i).toString());
				checkbox.setBackgroundResource(R.drawable.selector_traveller_options);
				checkbox.setTag(new Intent());
				hotTagLayout.addView(checkbox);
				if (i == 0)
				{
					checkbox.setChecked(true);
				}
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
			{
				finish();
				break;
			}
			case R.id.btn_ok:
			{
				// The result reaches the caller as a SerializableMap under the "map" key, built
				// from the selections at the moment of the tap.
				Intent intent = new Intent();
				SerializableMap map = new SerializableMap();
				map.setMap(collectOptions());
				Bundle bundle = new Bundle();
				bundle.putSerializable("map", map);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * drive_type is 0 only when rb_zby is checked and 1 otherwise, even with nothing checked.
	 * drive_want is 1 only for rb_jr. gender is 2 for female, 1 for male and 0 when neither is
	 * checked. labels holds the text of each checked tag in layout order, or is empty.
	 */
	public Map<String, Object> collectOptions()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		if (R.id.rb_zby == driveTypeGroup.getCheckedRadioButtonId())
		{
			map.put("drive_type", 0);
		} else
		{
			map.put("drive_type", 1);
		}
		if (R.id.rb_jr == driveWantGroup.getCheckedRadioButtonId())
		{
			map.put("drive_want", 1);
		} else
		{
			map.put("drive_want", 0);
		}
		if (R.id.rb_female == genderGroup.getCheckedRadioButtonId())
		{
			map.put("gender", 2);
		} else if (R.id.rb_male == genderGroup.getCheckedRadioButtonId())
		{
			map.put("gender", 1);
		} else
		{
			map.put("gender", 0);
		}
		List<String> tagList = new ArrayList<String>();
		int hotTagCount = hotTagLayout.getChildCount();
		for (int i = 0; i < hotTagCount; i++)
		{
			CheckBox cb = (CheckBox) hotTagLayout.getChildAt(i);
			if (cb.isChecked())
				tagList.add(cb.getText().toString());
		}
		map.put("labels", tagList);

		return map;

	}

}
