/*
 * Confirms and performs payment for one order. onCreate requests the order by id (notices 406 and
 * 407), and showOrder fills in the name, icon and total. Tapping pay requests a payment sign
 * (notices 418 and 419), and startPay passes that string to the Alipay SDK PayTask on a worker
 * thread. The result string comes back through payHandler on the main thread. payHandler parses
 * it, opens OrderPayStatusActivity with a success flag whatever the outcome, and finishes this
 * screen. On success it also posts true under the "paysuccess" EventBus tag.
 */
package com.pelmetro.app.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Order;
import com.pelmetro.app.entity.OrderDetail;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.utils.PayResult;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.WDImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.simple.eventbus.EventBus;

public class PayConfirmActivity extends BaseActivity {

	private WDImageView cover;
	private TextView productName;
	private TextView sumPrice;
	private TextView pay;
	private long orderId;

	/**
	 * Created in a field initializer on the main thread, so it runs the result handling there,
	 * where views and activities can be used.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 is the only message handled here, and it is the one the runnable in startPay
			// sends.
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.parse();
				String resultStatus = payResult.getResultStatus();
				// Only the result status "9000" counts as success.
				if (TextUtils.equals(resultStatus, "9000")) {
					EventBus.getDefault().post(true, "paysuccess");
					Intent intent = new Intent(context, OrderPayStatusActivity.class);
					intent.putExtra("intent_ispaysuccsee", true);
					intent.putExtra("intent_id", orderId);
					startActivity(intent);
					finish();
				} else {
					// Status "8000" gets an extra toast but still leads to the failure screen,
					// like every other non-"9000" status.
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

					}
					Intent intent = new Intent(context, OrderPayStatusActivity.class);
					intent.putExtra("intent_id", orderId);
					intent.putExtra("intent_ispaysuccsee", false);
					startActivity(intent);
					finish();
				}
				break;
			}

			default:

				break;
			}
		};
	};

	/**
	 * Reads the sign string from "intent_keyword". If it is null or empty, the method returns
	 * without a message and no payment starts.
	 */
	private void startPay(Bundle data) {
		String payInfo = data.getString("intent_keyword");
		if (TextUtils.isEmpty(payInfo)) {
			return;
		}
		final String keyword = payInfo;
		Runnable payRunnable = new Runnable() {

			// PayTask.pay blocks until the payment flow ends, so it runs on its own thread and
			// hands the result to payHandler instead of touching views directly.
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(keyword, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Uses the same first-line-item rule as the order detail screen but shows only the total,
	 * amount plus freight. For example, 100 plus 12 gives "￥112".
	 */
	private void showOrder(Bundle data) {
		emptyLayout.setErrorType(4);
		Order order = data.getParcelable("intent_object");
		if (order == null) {
			return;
		}
		List<OrderDetail> details = order.getOrderDetails();
		if (details == null || details.size() <= 0) {
			return;
		}
		try {
			OrderDetail orderDetail = details.get(0);
			loadImage(cover, orderDetail.getProductIcon());
			productName.setText(orderDetail.getProductName());
			sumPrice.setText("￥" + (orderDetail.getAmount() + order.getFreight()));
			pay.setText("￥" + (orderDetail.getAmount() + order.getFreight()) + " 去支付");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initListeners() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		pay.setOnClickListener(this);
	}

	private void initViews() {
		initEmptyLayout(R.id.error_layout);
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "确认支付", R.color.text_header);
		pay = (TextView) findViewById(R.id.tv_pay);
		productName = (TextView) findViewById(R.id.tv_name);
		sumPrice = (TextView) findViewById(R.id.tv_sum_price);
		cover = (WDImageView) findViewById(R.id.iv_cover);

	}

	/**
	 * Each tap dispatches a new sign request. Payment begins only when the 418 notice delivers the
	 * sign to startPay.
	 */
	private void requestPay() {
		Intent intent = new Intent(CommonLogic.ACTION_GET_SIGN);
		intent.putExtra("intent_id", orderId);
		intent.putExtra("intent_notice_id_success", 418);
		intent.putExtra("intent_notice_id_failed", 419);
		dispatchIntent(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#onDataReceived(int,
	 * android.os.Bundle)
	 */
	@Override
	protected void onDataReceived(int id, Bundle data) {
		// 406 and 407 answer requestOrder, and 418 and 419 answer requestPay. 407 only ends the
		// refresh state, and 419 shows a toast and leaves the screen open for another attempt.
		switch (id) {
		case 406:
			showOrder(data);
			break;
		case 407:
			finishRefresh();
			break;
		case 418:
			startPay(data);
			break;
		case 419:
			ToastUtils.show(context, "获取支付签名失败!");
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#initView()
	 */
	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(this, 406, 407,
				418, 419);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#release()
	 */
	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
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
		case R.id.tv_pay:
			requestPay();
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
		// The id must be read before requestOrder, and views must be bound before listeners are
		// attached and before any reply reaches showOrder.
		orderId = getIntent().getLongExtra("intent_id", 0);
		setContentView(R.layout.activity_pay_confirm);
		initViews();
		initListeners();
		requestOrder();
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

	/**
	 * Called from onCreate. Its notice ids must match those registered in initView so that the
	 * reply reaches showOrder or finishRefresh.
	 */
	public void requestOrder() {
		Intent intent = new Intent(CommonLogic.ACTION_GET_ORDER_DETAIL);
		intent.putExtra("intent_id", orderId);
		intent.putExtra("intent_notice_id_success", 406);
		intent.putExtra("intent_notice_id_failed", 407);
		dispatchIntent(intent);
	}
}
