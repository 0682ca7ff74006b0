/*
 * Covers ordering a product: going from its detail page to the order form, adding an address
 * confirmed by an SMS code, the quantity buttons and buy limit, the total, submitting, and moving
 * on to payment. It also covers the address form's checks one mistake at a time. What the app sent
 * is read back from the server's store, including the amount the server priced. commit waits for
 * both the product name and the stock text, so quantity taps act on a loaded product.
 */
package com.pelmetro.app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.product.OrderAddressEditActivity;
import com.pelmetro.app.ui.product.OrderCommitActivity;
import com.pelmetro.app.ui.product.PayConfirmActivity;
import com.pelmetro.app.ui.product.ProductDetailActivity;
import com.pelmetro.app.widget.MyAddAndSubView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderCommitTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/** The product's detail page, then its order form. */
	private OrderCommitActivity commit(long user, long product) {
		host.signIn(user);
		ProductDetailActivity detail = host.launch(ProductDetailActivity.class, new Intent().putExtra("intent_product_id", product));
		// The order button is tapped only after the detail page shows a product name.
		assertTrue(host.runUntil(() -> !Shop.text(detail, R.id.tv_name).isEmpty(), 3000));
		detail.findViewById(R.id.btn_make_order).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof OrderCommitActivity && !Shop.text(host.top(), R.id.tv_stock).isEmpty(), 3000));
		return (OrderCommitActivity) host.top();
	}

	@Test
	public void orderOfThreeWithANewAddressConfirmedBySmsIsPricedByTheServer() {
		OrderCommitActivity commit = commit(2, 2);
		// User 2 starts without a saved address, so the form offers to add one.
		assertTrue(Shop.shows(host, commit, "添加收货地址"));
		commit.findViewById(R.id.tv_add_address).performClick();
		host.run(100);
		Activity edit = host.top();
		Shop.type(edit, R.id.et_user_name, "李小鹿");
		Shop.type(edit, R.id.et_tel, "13912345678");
		edit.findViewById(R.id.tv_get_code).performClick();
		// Tapping get-code makes the server log an SMS line. Shop.smsCode takes the last five
		// characters of the latest such line for this phone, so the code must appear in the log
		// before it is typed.
		assertTrue(host.runUntil(() -> Shop.smsCode(host, "13912345678") != null, 3000));
		Shop.type(edit, R.id.et_code, Shop.smsCode(host, "13912345678"));
		Shop.type(edit, R.id.et_address, "上海市徐汇区漕溪北路1号");
		// Saving must fill the receiver field on the order form and finish the edit screen.
		edit.findViewById(R.id.tv_tool).performClick();
		assertTrue(host.runUntil(() -> "李小鹿".equals(Shop.text(commit, R.id.et_receiver)), 3000));
		assertTrue(edit.isFinishing());
		MyAddAndSubView count = commit.findViewById(R.id.subview);
		// Child 2 of the count view is the plus button; two taps make the total read 1087.00.
		count.getChildAt(2).performClick();
		count.getChildAt(2).performClick();
		assertEquals("￥1087.00", Shop.text(commit, R.id.tv_total_price));
		// Submitting must open the payment screen with the new order's id. The store must then
		// hold exactly one order for user 2, with status 1000, amount 1087.0 and the typed
		// address, plus one stored address.
		commit.findViewById(R.id.tv_commit).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof PayConfirmActivity, 3000));
		List<JSONObject> orders = host.server.store.find("orders", o -> o.getLongValue("userId") == 2);
		assertEquals(1, orders.size());
		JSONObject order = orders.get(0);
		assertEquals(order.getLongValue("id"), host.top().getIntent().getLongExtra("intent_id", 0));
		assertEquals(1000, order.getIntValue("status"));
		assertEquals(1087.0, order.getDoubleValue("amount"), 0);
		assertEquals("上海市徐汇区漕溪北路1号", order.getString("address"));
		assertEquals(1, host.server.store.count("addresses", a -> a.getLongValue("userId") == 2));
		assertTrue(Shop.shows(host, host.top(), "￥1087.0 去支付"));
	}

	@Test
	public void savedAddressIsShownAndCountStopsAtTheBuyLimit() {
		// User 3's saved receiver fills in by itself. The first plus tap already shows the limit
		// toast, and after the second the count stays at 2, with a total of 1798.00.
		OrderCommitActivity commit = commit(3, 1);
		assertTrue(host.runUntil(() -> "张建国".equals(Shop.text(commit, R.id.et_receiver)), 3000));
		MyAddAndSubView count = commit.findViewById(R.id.subview);
		count.getChildAt(2).performClick();
		assertEquals("已达到最大购买数量限制", ShadowToast.getTextOfLatestToast());
		count.getChildAt(2).performClick();
		assertEquals(2, count.getCount());
		assertEquals("￥1798.00", Shop.text(commit, R.id.tv_total_price));
	}

	@Test
	public void aProductThatDidNotLoadIsNotCounted() {
		host.signIn(3);
		// Product 999 does not load, so a plus tap after 500 ms must leave the shown total
		// unchanged.
		OrderCommitActivity commit = host.launch(OrderCommitActivity.class, new Intent().putExtra("intent_id", 999L));
		host.run(500);
		String total = Shop.text(commit, R.id.tv_total_price);
		((MyAddAndSubView) commit.findViewById(R.id.subview)).getChildAt(2).performClick();
		assertEquals(total, Shop.text(commit, R.id.tv_total_price));
	}

	@Test
	public void orderWithoutReceiverIsNotSent() {
		OrderCommitActivity commit = commit(2, 2);
		assertTrue(Shop.shows(host, commit, "添加收货地址"));
		// With no receiver filled in, submitting only shows a toast, and no order reaches the
		// store.
		commit.findViewById(R.id.tv_commit).performClick();
		host.run(200);
		assertEquals("请填写收货人信息!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.server.store.count("orders", o -> o.getLongValue("userId") == 2));
	}

	@Test
	public void addressFormRefusesEachMistake() {
		host.signIn(2);
		OrderAddressEditActivity edit = host.launch(OrderAddressEditActivity.class, new Intent());
		// Each row holds a name, phone, code, address and the expected toast. The last row has a
		// five-digit code that was never requested in this test, and it gets a different message
		// from the four-digit one.
		String[][] forms = {
				{"", "13912345678", "12345", "上海", "请填写真实姓名！"},
				{"李", "13912345678", "12345", "上海", "真实姓名格式错误！"},
				{"李小鹿", "", "12345", "上海", "请输入手机号！"},
				{"李小鹿", "1391234567", "12345", "上海", "手机号格式错误！"},
				{"李小鹿", "13912345678", "", "上海", "请输入验证码！"},
				{"李小鹿", "13912345678", "1234", "上海", "验证码错误！"},
				{"李小鹿", "13912345678", "12345", "", "请填写收货地址！"},
				{"李小鹿", "13912345678", "00000", "上海", "无效的验证码"}};
		for (String[] f : forms) {
			Shop.type(edit, R.id.et_user_name, f[0]);
			Shop.type(edit, R.id.et_tel, f[1]);
			Shop.type(edit, R.id.et_code, f[2]);
			Shop.type(edit, R.id.et_address, f[3]);
			// Cleared so that an earlier identical toast cannot satisfy the wait for this row.
			ShadowToast.reset();
			edit.findViewById(R.id.tv_tool).performClick();
			// The expected text doubles as the assertion message, naming the row that failed.
			assertTrue(f[4], host.runUntil(() -> f[4].equals(ShadowToast.getTextOfLatestToast()), 3000));
		}
		// None of the eight forms may leave an address for user 2.
		assertEquals(0, host.server.store.count("addresses", a -> a.getLongValue("userId") == 2));
	}
}
