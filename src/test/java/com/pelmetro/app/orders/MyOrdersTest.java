/*
 * Drives user 3's order list against the host's server. It covers reaching the list from the main
 * screen's fifth tab, the badges, status labels, status filter and detail screen, and the row
 * actions that cancel, delete, confirm receipt, remind shipping and request a refund. Each action
 * is checked on screen and in the server's store or log, where status codes are read through
 * status. mine opens the list directly and waits for the first four rows, because the taps address
 * rows by position.
 */
package com.pelmetro.app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.product.OrderDetailActivity;
import com.pelmetro.app.ui.product.OrderRefundActivity;
import com.pelmetro.app.ui.user.MyOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/** My orders (user 3: unpaid, finished, shipped and paid ones, newest first). */
	private ListView mine() {
		host.signIn(3);
		ListView list = host.launch(MyOrderActivity.class, new Intent()).findViewById(R.id.listview);
		// At least four rows must load within 3000 ms before any row is tapped by position.
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() >= 4, 3000));
		return list;
	}

	private int status(long order) {
		// Reads the stored status code. On a deleted order, store.get gives null here and
		// getIntValue would throw, so only call this while the order exists. Codes seen in these
		// tests are 1000 for unpaid, 4000 after receipt is confirmed and 9000 after cancelling.
		return host.server.store.get("orders", order).getIntValue("status");
	}

	@Test
	public void myOrdersOpenFromThePersonalTabWithCountsTabsAndDetail() {
		host.signIn(3);
		MainActivity main = host.launch(MainActivity.class, new Intent());
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(4).performClick();
		// Lets the tab switch settle before the order entry of that tab is tapped.
		host.run(200);
		main.findViewById(R.id.tv_order).performClick();
		host.run(100);
		MyOrderActivity mine = (MyOrderActivity) host.top();
		ListView list = mine.findViewById(R.id.listview);
		// The other badges are read only after the rows and the delivered badge have shown.
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() >= 4 && "1".equals(Shop.text(mine, R.id.tv_badge_delivered)), 3000));
		assertEquals("1", Shop.text(mine, R.id.tv_badge_submited));
		assertEquals("1", Shop.text(mine, R.id.tv_badge_payed));
		String[] states = {"待付款", "已完成", "已发货", "已付款"};
		for (int i = 0; i < 4; i++) assertEquals(states[i], Shop.rowText(list, i, R.id.tv_order_status));
		// The paid filter leaves two rows, and the first carries order number 201612010930001.
		mine.findViewById(R.id.rb_order_payed).performClick();
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 2, 3000));
		assertEquals("订单编号：201612010930001", Shop.rowText(list, 0, R.id.tv_order_number));
		// A null view and id 0 are enough for the list's item listener to open row 0's detail.
		list.performItemClick(null, 0, 0);
		host.run(100);
		Activity detail = host.top();
		assertTrue(detail instanceof OrderDetailActivity);
		assertTrue(Shop.shows(host, detail, "订单状态: 已付款"));
		// A paid order shows its pay time, but neither a delivery time nor a pay button.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_payTime).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_deliveryTime).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_pay).getVisibility());
		// The product row opens the product screen with product id 2.
		detail.findViewById(R.id.ll_product).performClick();
		host.run(100);
		assertEquals(2L, host.top().getIntent().getLongExtra("intent_product_id", 0));
	}

	@Test
	public void unpaidOrderIsCancelledThenDeleted() {
		ListView list = mine();
		// Row 0 is order 4. Once cancelled, its status becomes 9000 and the submitted badge hides.
		// Deleting it then removes it from the store, and the list settles at four rows.
		Shop.tap(list, 0, R.id.tv_btn_cancel);
		Shop.confirm();
		assertTrue(host.runUntil(() -> status(4) == 9000, 3000));
		assertTrue(Shop.shows(host, host.top(), "已取消"));
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.tv_badge_submited).getVisibility() == View.GONE, 3000));
		Shop.tap(list, 0, R.id.tv_btn_delete);
		Shop.confirm();
		assertTrue(host.runUntil(() -> host.server.store.get("orders", 4) == null, 3000));
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 4, 3000));
	}

	@Test
	public void shippedOrderIsReceivedAndPaidOneReminded() {
		ListView list = mine();
		// Row 2 is order 2, whose confirmed receipt gives status 4000. Row 3's reminder must show
		// a toast and add a line with its order number to the server log.
		Shop.tap(list, 2, R.id.tv_btn_confirm);
		Shop.confirm();
		assertTrue(host.runUntil(() -> status(2) == 4000, 3000));
		Shop.tap(list, 3, R.id.tv_btn_provided);
		assertTrue(host.runUntil(() -> "已经提醒商家发货".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertTrue(host.server.log().contains("remind seller to ship order 201612010930001"));
	}

	@Test
	public void refundIsAskedOnceForAPaidOrder() {
		ListView list = mine();
		// The first request finishes the refund screen and stores one refund for order 1. A second
		// request for the same order must end in the failure toast.
		Shop.tap(list, 3, R.id.tv_btn_back_money);
		host.run(100);
		Activity refund = host.top();
		assertTrue(refund instanceof OrderRefundActivity);
		refund.findViewById(R.id.tv_refund).performClick();
		assertTrue(host.runUntil(refund::isFinishing, 3000));
		assertEquals("申请退款成功,请耐心等待", ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.server.store.count("refunds", f -> f.getLongValue("orderId") == 1));
		Shop.tap(list, 3, R.id.tv_btn_back_money);
		host.run(100);
		host.top().findViewById(R.id.tv_refund).performClick();
		assertTrue(host.runUntil(() -> "申请退款失败,请重新再试".equals(ShadowToast.getTextOfLatestToast()), 3000));
	}
}
