/*
 * Order confirmation screen for a single product. onCreate reads the product id and requests its
 * details (402/403). loadProduct fills the price, stock and total, caps the quantity, and then
 * asks for the user's address list (434/435), showing the first address or an add prompt. Changing
 * the count recomputes the total as price × count + freight. Add or edit opens
 * OrderAddressEditActivity with request code 100, and its result fills the receiver fields. Commit
 * reads those fields, dispatches the order (404/405), and on success moves to PayConfirmActivity.
 */
package com.pelmetro.app.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Order;
import com.pelmetro.app.entity.Product;
import com.pelmetro.app.entity.UserAddress;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.MyAddAndSubView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.List;

/**
 * 提交订单页
 */
public class OrderCommitActivity extends BaseActivity implements
		MyAddAndSubView.CountChangeListener {
	/**
	 * Read from the "intent_id" extra; it is 0 when the extra is absent.
	 */
	private long productId;

	/**
	 * Stays null until notice 402 arrives. submitOrder and both count callbacks return early while
	 * it is null.
	 */
	private Product product;

	private EditText remarkEdit;

	private LinearLayout contentLayout;
	private LinearLayout addressLayout;
	private TextView stockView;
	private TextView productNameView;
	private TextView priceView;
	private TextView commitButton;
	private TextView totalView;
	private TextView sumView;
	private TextView freightView;

	private TextView receiverView;
	private TextView telView;
	private TextView addressView;

	private TextView addAddressView;

	private TextView editAddressView;

	/**
	 * receiver, tel and address are copied from the displayed views by validateReceiver just
	 * before submitOrder sends them.
	 */
	private String receiver;

	private String tel;

	private String address;

	private MyAddAndSubView countView;
	
	private PopupWindow loadingPopup;

	/**
	 * Sets the empty layout to type 4 and shows only the first entry of data_list. A missing or
	 * empty list hides the address block and shows the add button in place of edit.
	 */
	private void showAddress(Bundle bundle) {
		emptyLayout.setErrorType(4);
		List<UserAddress> data = bundle.getParcelableArrayList("data_list");
		if (data == null || data.size() == 0) {
			addressLayout.setVisibility(View.GONE);
			addAddressView.setVisibility(View.VISIBLE);
			editAddressView.setVisibility(View.GONE);
		} else {
			addressLayout.setVisibility(View.VISIBLE);
			addAddressView.setVisibility(View.GONE);
			editAddressView.setVisibility(View.VISIBLE);
			UserAddress firstAddress = data.get(0);
			receiverView.setText(firstAddress.getReceiver());
			telView.setText(firstAddress.getTel());
			addressView.setText(firstAddress.getAddress());
		}
	}

	/**
	 * Asks for addresses before parsing the product, so the address request goes out even when
	 * data_object is null.
	 */
	private void loadProduct(Bundle bundle) {
		loadAddressList();
		product = bundle.getParcelable("data_object");
		if (product != null) {
			try {
				productNameView.setText(product.getProductName());
				priceView.setText("￥"
						+ StringUtils.formatTwoDecimal(product.getSalePrice()));
				stockView.setText("(库存" + product.getStock() + "件)");
				// With zero stock the commit button is disabled and the minimum drops to 0, so the
				// count can reach the new maximum of 0.
				if (product.getStock() == 0) {
					commitButton
							.setBackgroundResource(R.color.bg_btn_disabled);
					commitButton.setClickable(false);
					countView.setMin(0);
				}
				// The maximum is the smaller of stock and buy limit. For example, stock 5 and
				// limit 3 give 3, while stock 2 and limit 3 give 2.
				int maxCount = 0;
				if (product.getStock() > product.getBuyLimit()) {
					maxCount = product.getBuyLimit();
				} else {
					maxCount = product.getStock();
				}
				countView.setMax(maxCount);
				// 设置邮费
				freightView.setText("" + product.getFreight());
				// Example: price 19.9, count 2, freight 10 gives 49.8, which HALF_UP at scale 2
				// shows as "￥49.80". Any exception is printed and the views not yet set keep their
				// old text.
				double total = product.getSalePrice() * countView.getCount()
						+ product.getFreight();
				BigDecimal bg = new BigDecimal(total).setScale(2,
						BigDecimal.ROUND_HALF_UP);
				sumView.setText("￥" + bg);
				totalView.setText("￥" + bg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finishes only when the reply holds an order. Without one the user stays here with no
	 * message.
	 */
	private void openPayPage(Bundle bundle) {
		Order order = (Order) bundle.getParcelable("intent_object");
		if (order != null) {
			Intent intent = new Intent(context, PayConfirmActivity.class);
			intent.putExtra("intent_id", order.getId());
			startActivity(intent);
			finish();
		}
	}

	private void bindClickListeners() {
		findViewById(R.id.tv_commit).setOnClickListener(this);
		editAddressView.setOnClickListener(this);
		addAddressView.setOnClickListener(this);
	}

	private void initViews() {
		initEmptyLayout(R.id.error_layout);
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "提交订单", R.color.text_header);
		findViewById(R.id.btn_back).setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.rl_page_content);
		countView = (MyAddAndSubView) findViewById(R.id.subview);
		countView.setOnClickAddAndSubListener(this);
		// Bounds of 1 to 100 apply until loadProduct narrows the maximum from the product.
		countView.setMin(1);
		countView.setMax(100);
		productNameView = (TextView) findViewById(R.id.tv_desc);
		priceView = (TextView) findViewById(R.id.tv_salePrice);
		totalView = (TextView) findViewById(R.id.tv_total_price);
		stockView = (TextView) findViewById(R.id.tv_stock);
		remarkEdit = (EditText) findViewById(R.id.et_remark);

		freightView = (TextView) findViewById(R.id.tv_freight);
		sumView = (TextView) findViewById(R.id.tv_sum_price);

		receiverView = (TextView) findViewById(R.id.et_receiver);
		telView = (TextView) findViewById(R.id.et_tel);
		addressView = (TextView) findViewById(R.id.et_address);

		commitButton = (TextView) findViewById(R.id.tv_commit);
		editAddressView = (TextView) findViewById(R.id.tv_edit);
		addAddressView = (TextView) findViewById(R.id.tv_add_address);
		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
	}

	/**
	 * All three trimmed fields must be non-empty. On success they are stored for submitOrder;
	 * otherwise one toast is shown and false is returned.
	 */
	private boolean validateReceiver() {
		boolean ret = false;
		receiver = receiverView.getText().toString().trim();
		tel = telView.getText().toString().trim();
		address = addressView.getText().toString().trim();
		if (TextUtils.isEmpty(receiver) || TextUtils.isEmpty(tel)
				|| TextUtils.isEmpty(address)) {
			ToastUtils.show(context, "请填写收货人信息!");
		} else {
			ret = true;
		}
		return ret;
	}

	private void submitOrder() {
		if (product == null) {
			return;
		}
		
		loadingPopup = MiscUtils.showLoadingPopup(context, "提交订单中...",
				contentLayout);
		
		// Sends the product id, count, freight, remark and the receiver fields with notice ids
		// 404/405.
		Intent intent = new Intent(CommonLogic.ACTION_ORDER_COMMIT);
		intent.putExtra("intent_adderss", address);
		intent.putExtra("intent_phone", tel);
		intent.putExtra("intent_remark", remarkEdit.getText().toString()
				.trim());
		intent.putExtra("intent_name", receiver);
		intent.putExtra("intent_freight", product.getFreight());
		intent.putExtra("intent_product_id", product.getId());
		intent.putExtra("intent_count", countView.getCount());
		intent.putExtra("intent_notice_id_success", 404);
		intent.putExtra("intent_notice_id_failed", 405);
		this.dispatchIntent(intent);
	}

	@Override
	protected void onDataReceived(int noticeId, Bundle bundle) {
		// Dismisses the loading popup on every notice, including product and address replies. 403
		// and 435 failures only end the refresh.
		if (loadingPopup != null) {
			loadingPopup.dismiss();
		}
		switch (noticeId) {
		case 402:
			loadProduct(bundle);
			break;
		case 403:
			finishRefresh();
			break;
		case 404:
			openPayPage(bundle);
			break;
		case 405:
			ToastUtils.show(context, "提交订单失败");
			break;
		case 434:
			showAddress(bundle);
			break;
		case 435:
			finishRefresh();
			break;
		}
	}

	@Override
	public void onCountIncreased(int count) {
		if (product == null) {
			return;
		}
		// Recomputes the total from the new count with the same formula and rounding as
		// loadProduct.
		double total = product.getSalePrice() * count + product.getFreight();
		BigDecimal bg = new BigDecimal(total).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		sumView.setText("￥" + bg);
		totalView.setText("￥" + bg);
		// The toast fires only when the count equals buyLimit. When stock is below the limit the
		// maximum is the stock, so reaching it shows no toast.
		if (count == product.getBuyLimit()) {
			ToastUtils.show(context, "已达到最大购买数量限制");
		}
	}

	@Override
	public void onCountDecreased(int count) {
		if (product == null) {
			return;
		}
		double total = product.getSalePrice() * count + product.getFreight();
		BigDecimal bg = new BigDecimal(total).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		sumView.setText("￥" + bg);
		totalView.setText("￥" + bg);
	}

	@Override
	protected void onRefreshStart() {
		Intent intent = new Intent(CommonLogic.ACTION_GET_PRODUCT_DETAIL);
		intent.putExtra("intent_product_id", productId);
		intent.putExtra("intent_notice_id_success", 402);
		intent.putExtra("intent_notice_id_failed", 403);
		this.dispatchIntent(intent);
	}

	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(this, 404, 405, 402, 403,
				434, 435);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// Only a RESULT_OK reply carrying an address replaces the displayed fields and
			// switches to edit mode. A cancelled reply keeps what is shown.
			if (resultCode == RESULT_OK) {
				UserAddress address = (UserAddress) data
						.getParcelableExtra("intent_adderss");
				if (address != null) {
					addressLayout.setVisibility(View.VISIBLE);
					addAddressView.setVisibility(View.GONE);
					editAddressView.setVisibility(View.VISIBLE);
					addressView.setText(address.getAddress());
					telView.setText(address.getTel());
					receiverView.setText(address.getReceiver());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Add and edit open the same screen with no extras, so it always starts with empty fields.
		case R.id.tv_edit:
		case R.id.tv_add_address:
			startActivityForResult(new Intent(context,
					OrderAddressEditActivity.class), 100);
			break;
		case R.id.tv_commit:
			if (validateReceiver()) {
				submitOrder();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_commit);
		productId = getIntent().getLongExtra("intent_id", 0);
		initViews();
		bindClickListeners();
		// Loads the product right away; the address list follows from loadProduct.
		onRefreshStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingPopup != null) {
			loadingPopup.dismiss();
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
		MobclickAgent.onResume(this); // 友盟统计当前activity
	}

	/**
	 * 加载用户地址。
	 */
	public void loadAddressList() {
		// Results arrive as notice 434 (handled by showAddress) or 435. It is called from
		// loadProduct each time product details arrive.
		Intent intent = new Intent(UserLogic.actionUserAddressList);
		intent.putExtra("intent_notice_id_success", 434);
		intent.putExtra("intent_notice_id_failed", 435);
		this.dispatchIntent(intent);
	}
}
