/*
 * Edits three trip texts (description, cost and other), prefilled from string extras and returned
 * under the same keys when saved. onCreate reads the extras, turning null into "", before
 * initViews puts them into the fields. Saving trims each field and checks its length in that
 * order, stopping with a toast at the first failure; only when all pass is RESULT_OK sent and the
 * screen closed.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class SelectorTextareaActivity extends BaseActivity
{
	private EditText 	descEdit, costEdit, otherEdit;
	
	private String 		descText, costText, otherText;
	
	/**
	 * Length bounds per field, counted in chars after trim; otherMin of 0 lets the other field be
	 * empty.
	 */
	private int descMin = 20, descMax = 2000,
			costMin = 10, costMax = 2000,
			otherMin = 0, otherMax = 2000;
	
	
	@Override
	protected void onDataReceived(int statusCode, Bundle headers)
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
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		// The header action labelled in initViews saves; back closes without setting a result.
		case R.id.tv_tool:
			saveAndReturn();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selector_textarea);
		
		// Extras are read first so initViews can put them into the fields.
		readIntentExtras();
		
		initViews();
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
	
	private void readIntentExtras()
	{
		Intent intent = getIntent();
		descText = intent.getStringExtra("intent_trip_desc");
		descText = descText == null ? "" : descText;
		
		costText = intent.getStringExtra("intent_trip_cost");
		costText = costText == null ? "" : costText;
		
		otherText = intent.getStringExtra("intent_trip_other");
		otherText = otherText == null ? "" : otherText;
		
	}
	
	private void initViews()
	{
		setTitleText(R.id.tv_title, "活动详情", R.color.text_header);
		initClickView(R.id.btn_back);
		setActionText(R.id.tv_tool, "保存", R.color.text_header);
		
		descEdit = (EditText)findViewById(R.id.et_desc);
		costEdit = (EditText)findViewById(R.id.et_cost);
		otherEdit = (EditText)findViewById(R.id.et_other);
		
		descEdit.setText(descText);
		costEdit.setText(costText);
		otherEdit.setText(otherText);
	}
	
	private void saveAndReturn()
	{
		descText = descEdit.getText().toString().trim();
		// A 19-char description shows the minimum toast and nothing is returned; 20 to 2000 chars
		// pass on to the cost check.
		if(descText.length() < descMin)
		{
			ToastUtils.show(context, "活动介绍最少为" + descMin + 
					"个字");
			return;
		}
		else if(descText.length() > descMax)
		{
			ToastUtils.show(context, "活动介绍最长为"
					+ descMax + "个字");
			return;
		}
		
		costText = costEdit.getText().toString().trim();
		if(costText.length() < costMin)
		{
			ToastUtils.show(context, "费用装备最少为" + costMin + 
					"个字");
			return;
		}
		else if(costText.length() > costMax)
		{
			ToastUtils.show(context, "费用装备最长为"
					+ costMax + "个字");
			return;
		}
		
		otherText = otherEdit.getText().toString().trim();
		// A length is never below 0, so with otherMin at 0 only the maximum check can stop here.
		if(otherText.length() < otherMin)
		{
			ToastUtils.show(context, "其他最少为" + otherMin + 
					"个字");
			return;
		}
		else if(otherText.length() > otherMax)
		{
			ToastUtils.show(context, "其他最长为"
					+ otherMax + "个字");
			return;
		}
		
		// Reached only when all three fields are within bounds; the trimmed texts are returned,
		// not the raw input.
		Intent intent = new Intent();
		intent.putExtra("intent_trip_desc", descText);
		intent.putExtra("intent_trip_cost", costText);
		intent.putExtra("intent_trip_other", otherText);
		setResult(RESULT_OK, intent);
		finish();
	}
}
