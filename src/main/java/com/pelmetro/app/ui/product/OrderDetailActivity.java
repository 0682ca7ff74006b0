/*
 * Shows one order fetched by its id. onCreate reads the id, binds the views and dispatches a
 * detail request. The request's success notice (408) and failure notice (409) are registered in
 * initView and come back through onDataReceived. On success, showOrder fills the product, price,
 * address and time rows from the order's first line item, shows time rows according to the order's
 * progress, and shows the pay view only for unpaid orders. Tapping the pay view opens
 * PayConfirmActivity for the same id. Tapping the product row opens ProductDetailActivity, but
 * only after a line item has been loaded.
 */
package com.pelmetro.app.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Order;
import com.pelmetro.app.entity.OrderDetail;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.WDImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class OrderDetailActivity extends BaseActivity {

	private ScrollView scrollView;
	private TextView status;
	private TextView pay;
	private TextView productName;
	private WDImageView cover;
	private TextView salePrice;
	private TextView count;
	private TextView sumPrice;
	private TextView freight;
	private TextView totalPrice;
	private TextView remark;
	private TextView createTime;
	private TextView receivedTime;
	private TextView deliveryTime;
	private TextView payTime;
	private TextView receiver;
	private TextView tel;
	private TextView address;
	/**
	 * Order id taken from the "intent_id" extra, or 0 when the extra is absent. onNewIntent
	 * replaces it.
	 */
	private long orderId;
	/**
	 * First line item of the last rendered order. It stays null until showOrder gets that far, and
	 * onClick checks it before opening the product page.
	 */
	private OrderDetail orderDetail;

	/**
	 * Renders the Parcelable order stored under "intent_object". If the order or its detail list
	 * is null or empty, it returns without touching the content views, so whatever they last
	 * showed stays.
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
			// Only the first line item is shown, even when the order holds several.
			orderDetail = details.get(0);
			loadImage(cover, orderDetail.getProductIcon());
			productName.setText(orderDetail.getProductName());
			count.setText("x" + orderDetail.getCount());
			salePrice.setText("￥" + orderDetail.getPrice());
			sumPrice.setText("￥" + orderDetail.getAmount());
			freight.setText("￥" + order.getFreight());
			// The total is the line amount plus the order's freight. For example, amount 100 and
			// freight 12 show "￥112", and the pay label repeats the same sum before its action
			// text.
			totalPrice.setText("￥" + (orderDetail.getAmount() + order.getFreight()));
			pay.setText("￥" + (orderDetail.getAmount() + order.getFreight()) + " 去支付");

			receiver.setText("收货人: " + order.getReceiver());
			tel.setText("联系电话: " + order.getTel());
			address.setText("收货地址: " + order.getAddress());

			createTime.setText("创建时间: " + order.getCreateTime());
			payTime.setText("付款时间: " + order.getPayTime());
			deliveryTime.setText("发货时间: " + order.getDeliveryTime());
			receivedTime.setText("成交时间: " + order.getReceivedTime());
			// All three time rows are hidden first and then shown cumulatively. Status 2000 shows
			// the pay time, 3000 adds the delivery time, and 4000 adds the received time. Any
			// other status leaves only the creation time visible.
			payTime.setVisibility(View.GONE);
			deliveryTime.setVisibility(View.GONE);
			receivedTime.setVisibility(View.GONE);
			switch (order.getStatus()) {
			case 2000:
				payTime.setVisibility(View.VISIBLE);
				break;
			case 3000:
				payTime.setVisibility(View.VISIBLE);
				deliveryTime.setVisibility(View.VISIBLE);
				break;
			case 4000:
				payTime.setVisibility(View.VISIBLE);
				deliveryTime.setVisibility(View.VISIBLE);
				receivedTime.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			remark.setText(order.getRemark());
			status.setText("订单状态: " + Order.getStatusDesc(order.getStatus()));// 1000待付款 2000已付款 3000已发货 4000已完成
			// Only status 1000 gets the pay view. While it is shown, the scroll view gets a 50dp
			// bottom margin, converted from dp to pixels for this screen's density.
			if (order.getStatus() == 1000) {
				pay.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, MiscUtils.dpToPx(this.context, 50.0F));
				scrollView.setLayoutParams(layoutParams);
			} else {
				pay.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any exception while binding is printed and swallowed, so rows set before the failure
			// keep their new values and later rows keep their old ones.
			e.printStackTrace();
		}

	}

	/**
	 * Routes the back button, the pay view and the product row to onClick. It must run after
	 * initViews, because pay is read from its field here.
	 */
	private void initListeners() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		pay.setOnClickListener(this);
		findViewById(R.id.ll_product).setOnClickListener(this);
	}

	private void initViews() {
		initEmptyLayout(R.id.error_layout);
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "订单详情", R.color.text_header);
		status = (TextView) findViewById(R.id.tv_status);
		pay = (TextView) findViewById(R.id.tv_pay);
		productName = (TextView) findViewById(R.id.tv_name);
		salePrice = (TextView) findViewById(R.id.tv_salePrice);
		count = (TextView) findViewById(R.id.tv_count);
		sumPrice = (TextView) findViewById(R.id.tv_sum_price);
		freight = (TextView) findViewById(R.id.tv_freight);
		totalPrice = (TextView) findViewById(R.id.tv_total_price);
		cover = (WDImageView) findViewById(R.id.iv_cover);
		remark = (TextView) findViewById(R.id.tv_remark);

		receiver = (TextView) findViewById(R.id.tv_receiver);
		tel = (TextView) findViewById(R.id.tv_tel);
		address = (TextView) findViewById(R.id.tv_address);

		createTime = (TextView) findViewById(R.id.tv_createTime);
		payTime = (TextView) findViewById(R.id.tv_payTime);
		deliveryTime = (TextView) findViewById(R.id.tv_deliveryTime);
		receivedTime = (TextView) findViewById(R.id.tv_receivedTime);

		scrollView = (ScrollView) findViewById(R.id.scrollview);

	}

	/**
	 * Asks the logic layer for this order. The notice ids placed in the intent must match those
	 * registered in initView and handled in onDataReceived.
	 */
	private void requestDetail() {
		Intent intent = new Intent(CommonLogic.ACTION_GET_ORDER_DETAIL);
		intent.putExtra("intent_id", orderId);
		intent.putExtra("intent_notice_id_success", 408);
		intent.putExtra("intent_notice_id_failed", 409);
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
		// 408 renders the returned order. 409 only ends the refresh state, so any previously shown
		// data stays on screen.
		switch (id) {
		case 408:
			showOrder(data);
			break;
		case 409:
			finishRefresh();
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
		App.getInstance().registerActivityEvents(this, 408,
				409);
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
			// Opens the payment screen for the current order id. The view that triggers this is
			// visible only for unpaid orders.
			Intent intent = new Intent(context, PayConfirmActivity.class);
			intent.putExtra("intent_id", orderId);
			startActivity(intent);
			break;
		case R.id.ll_product:
			// Ignored until showOrder has stored a line item.
			if (orderDetail == null) {
				break;
			}
			Intent productIntent = new Intent(context, ProductDetailActivity.class);
			productIntent.putExtra("intent_product_id", orderDetail.getProductId());
			startActivity(productIntent);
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
		// The id must be read before requestDetail. The layout must be set before initViews looks
		// up views, and initViews must run before initListeners.
		orderId = getIntent().getLongExtra("intent_id", 0);
		setContentView(R.layout.activity_order_detail);
		initViews();
		initListeners();
		requestDetail();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses this instance for a new id and requests it again. Views and orderDetail keep the
		// previous order's values until the new reply arrives.
		orderId = intent.getLongExtra("intent_id", 0);
		requestDetail();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmetro.app.base.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent call in onPause so the analytics library can time this
		// screen's sessions.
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
