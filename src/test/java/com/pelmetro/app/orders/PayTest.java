/*
 * Tests paying user 3's orders: the confirm screen, the payment result switched by
 * PayTask.setPaidForTests, the status screen, and the order status kept on the server. tearDown
 * clears that flag before stopping the host, so each test starts with an unpaid answer. listLoads
 * counts order-list requests in the server log to detect that the list was refreshed after paying.
 */
package com.pelmetro.app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.product.OrderDetailActivity;
import com.pelmetro.app.ui.product.OrderPayStatusActivity;
import com.pelmetro.app.ui.product.PayConfirmActivity;
import com.pelmetro.app.ui.user.MyOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		// A static switch, reset so a later test does not inherit a paid answer.
		PayTask.setPaidForTests(false);
		host.stop();
	}

	private int status(long order) {
		return host.server.store.get("orders", order).getIntValue("status");
	}

	private long listLoads() {
		// Counts server log lines that start with the order-list request path.
		return host.server.log().stream().filter(l -> l.startsWith("GET /api/order/list")).count();
	}

	@Test
	public void billingAnswersUnpaidSoPaymentFailsAndTheOrderStaysUnpaid() {
		host.signIn(3);
		// Order 4 is unpaid at 899.0. With the flag off, the status screen must show the failure
		// texts, the confirm screen must finish, and the status must stay 1000.
		PayConfirmActivity pay = host.launch(PayConfirmActivity.class, new Intent().putExtra("intent_id", 4L));
		assertTrue(Shop.shows(host, pay, "￥899.0 去支付"));
		pay.findViewById(R.id.tv_pay).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof OrderPayStatusActivity, 3000));
		Activity result = host.top();
		assertTrue(AppHost.texts(result).containsAll(java.util.Arrays.asList("支付失败", "支付失败!", "订单支付失败,请重新支付。")));
		assertTrue(pay.isFinishing());
		assertEquals(1000, status(4));
		// The status screen's tool button opens the order detail, which still reads unpaid and
		// shows its pay button.
		result.findViewById(R.id.tv_tool).performClick();
		host.run(100);
		Activity detail = host.top();
		assertTrue(detail instanceof OrderDetailActivity);
		assertTrue(Shop.shows(host, detail, "订单状态: 待付款"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_pay).getVisibility());
	}

	@Test
	public void paidAnswerShowsSuccessAndRefreshesMyOrders() {
		host.signIn(3);
		MyOrderActivity mine = host.launch(MyOrderActivity.class, new Intent());
		ListView list = mine.findViewById(R.id.listview);
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() >= 4, 3000));
		Shop.tap(list, 0, R.id.tv_btn_payment);
		host.run(100);
		Activity pay = host.top();
		assertTrue(Shop.shows(host, pay, "￥899.0 去支付"));
		// Taken before paying, so the later check needs a request made after this point.
		long loads = listLoads();
		PayTask.setPaidForTests(true);
		pay.findViewById(R.id.tv_pay).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof OrderPayStatusActivity, 3000));
		assertTrue(AppHost.texts(host.top()).containsAll(java.util.Arrays.asList("支付成功!", "您的订单已下单,请耐心等待订单配送。")));
		// The order list must be fetched again after the success screen opens.
		assertTrue(host.runUntil(() -> listLoads() > loads, 3000));
		// the app reports no payment to its server, which so keeps the order unpaid
		assertEquals(1000, status(4));
	}

	@Test
	public void orderNoLongerUnpaidGetsNoPaymentSignature() {
		host.signIn(3);
		// Order 2 is no longer unpaid, so requesting its signature fails with a toast.
		PayConfirmActivity pay = host.launch(PayConfirmActivity.class, new Intent().putExtra("intent_id", 2L));
		assertTrue(Shop.shows(host, pay, "￥899.0 去支付"));
		pay.findViewById(R.id.tv_pay).performClick();
		assertTrue(host.runUntil(() -> "获取支付签名失败!".equals(ShadowToast.getTextOfLatestToast()), 3000));
		host.run(200);
		// After another 200 ms, the confirm screen is still on top, so no status screen was
		// opened.
		assertTrue(host.top() == pay);
	}
}
