/*
 * Result screen shown after a payment attempt. The launcher passes a success flag and an order id,
 * and initViews chooses the title, icon and messages from the flag. The toolbar action replaces
 * this screen with OrderDetailActivity for the same order. No events are registered, so the data
 * callbacks are empty.
 */
package com.pelmetro.app.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class OrderPayStatusActivity extends BaseActivity {

	/**
	 * Read from "intent_ispaysuccsee", defaulting to false, so a missing flag shows the failure
	 * screen. The key must match the one PayConfirmActivity writes.
	 */
	private boolean paySuccess;
	/**
	 * Id forwarded to OrderDetailActivity. It is 0 if the launcher omitted it.
	 */
	private long orderId;

	private void initViews() {
		initClickView(R.id.btn_back);
		setActionText(R.id.tv_tool, "订单详情", R.color.text_header);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_tool).setOnClickListener(this);

		ImageView iv = (ImageView) findViewById(R.id.iv_status);
		TextView tvStatus = (TextView) findViewById(R.id.tv_status);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		// The title, icon, headline and body text all switch together on this flag.
		if (paySuccess) {
			setTitleText(R.id.tv_title, "支付成功", R.color.text_header);
			iv.setImageResource(R.mipmap.ic_pay_success);
			tvStatus.setText("支付成功!");
			tvContent.setText("您的订单已下单,请耐心等待订单配送。");
		} else {
			setTitleText(R.id.tv_title, "支付失败", R.color.text_header);
			iv.setImageResource(R.mipmap.ic_pay_failed);
			tvStatus.setText("支付失败!");
			tvContent.setText("订单支付失败,请重新支付。");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#onDataReceived(int,
	 * android.os.Bundle)
	 */
	@Override
	protected void onDataReceived(int id, Bundle data) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#initView()
	 */
	@Override
	protected void initView() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#release()
	 */
	@Override
	protected void release() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Opens the order's details and finishes this screen, so pressing back from the details
		// does not return to the result.
		case R.id.tv_tool:
			Intent intent = new Intent(context, OrderDetailActivity.class);
			intent.putExtra("intent_id", orderId);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before initViews, which branches on paySuccess.
		paySuccess = getIntent().getBooleanExtra("intent_ispaysuccsee", false);
		orderId = getIntent().getLongExtra("intent_id", 0);
		setContentView(R.layout.activity_order_pay_status);
		initViews();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
