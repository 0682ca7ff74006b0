/*
 * Screen for requesting a refund on one order. Tapping the refund view dispatches a request
 * carrying the order id. Its success notice (428) and failure notice (429) are registered in
 * initView and handled in onDataReceived: success shows a toast and closes the screen, and failure
 * shows a toast and stays. The instruction line contains a clickable customer service name that,
 * after a login check, opens a private message chat with a fixed support account.
 */
package com.pelmetro.app.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.ui.user.PrivateMessageActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class OrderRefundActivity extends BaseActivity {

	/**
	 * From the "intent_id" extra, or 0 when absent. It is sent unchanged with the refund request.
	 */
	private long orderId;

	private void initListeners() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_refund).setOnClickListener(this);
	}

	private void initViews() {
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "退款/退货申请", R.color.text_header);
		// The line is built in three pieces so that only the middle, spanned text is clickable.
		// The span runs from 0 to the full length of the name string.
		TextView tvIns = (TextView) findViewById(R.id.tv_ins);
		String newMsg = "示例车友会客服";
		SpannableString spannableString = new SpannableString(newMsg);
		spannableString.setSpan(new CustomerServiceSpan("示例车友会客服"), 0,
				"示例车友会客服".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tvIns.setText("若以上内容未解决您的问题,请联系【");
		tvIns.append(spannableString);
		tvIns.append("】为您解答。");
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		tvIns.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Sends the order id with notice ids that must match the ones registered in initView.
	 */
	private void requestRefund() {
		Intent intent = new Intent(CommonLogic.ACTION_ORDER_REFUND);
		intent.putExtra("intent_id", orderId);
		intent.putExtra("intent_notice_id_success", 428);
		intent.putExtra("intent_notice_id_failed", 429);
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
		switch (id) {
		case 428:
			ToastUtils.show(context, "申请退款成功,请耐心等待");
			finish();
			break;
		// On failure the screen stays open so the user can tap refund again.
		case 429:
			ToastUtils.show(context, "申请退款失败,请重新再试");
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
		App.getInstance().registerActivityEvents(this, 428, 429);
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
		case R.id.tv_refund:
			requestRefund();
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
		orderId = getIntent().getLongExtra("intent_id", 0);
		setContentView(R.layout.activity_order_refund);
		initViews();
		initListeners();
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
	 * Clickable span for the customer service name. It draws itself in linkColor and opens the
	 * support chat when tapped.
	 */
	class CustomerServiceSpan extends ClickableSpan {
		private String linkText;

		public CustomerServiceSpan(String linkText) {
			super();
			this.linkText = linkText;
		}

		/**
		 * Link color applied in updateDrawState, parsed once per span instance.
		 */
		int linkColor = Color.parseColor("#4cb7ac");

		@Override
		public void onClick(View widget) {
			// When checkLogin(true) returns false, the tap is ignored, so the chat opens only for
			// a logged-in user.
			if (!checkLogin(true)) {
				return;
			}
			Intent intent = new Intent(context, PrivateMessageActivity.class);
			// The chat target is a fixed user id and display name, with an empty avatar string.
			intent.putExtra("intent_target_user_id", 100260L);
			intent.putExtra("intent_target_user_name", "官方客服");
			intent.putExtra("intent_target_user_avatar", "");
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(linkColor);
			ds.setUnderlineText(false); // 去掉下划线
		}
	}

}
