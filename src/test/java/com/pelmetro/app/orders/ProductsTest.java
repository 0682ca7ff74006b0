/*
 * Tests how products are listed and opened: through the discover tab's product page, through the
 * product list screen started by itself, and through the detail page of a product off the shelf.
 * Each check lets the host run until the expected text shows before reading it. The row taps rely
 * on the list order the server returns.
 */
package com.pelmetro.app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.discover.DiscoverMainFragment;
import com.pelmetro.app.ui.discover.DiscoverProductListFragment;
import com.pelmetro.app.ui.product.ProductDetailActivity;
import com.pelmetro.app.ui.product.ProductListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void productsOnSaleListOnTheDiscoverTabAndOneOpensWithItsPrices() {
		MainActivity main = host.launch(MainActivity.class, new Intent());
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
		host.run(200);
		DiscoverMainFragment discover = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DiscoverMainFragment) discover = (DiscoverMainFragment) f;
		((ViewPager) discover.getView().findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(Shop.shows(host, main, "行车记录仪"));
		assertTrue(AppHost.texts(main).contains("车载冰箱 15L"));
		// One product name must be missing from the list, beside the two that are shown.
		assertFalse(AppHost.texts(main).contains("自驾应急工具包"));
		ListView list = null;
		// The list fragment sits in the discover fragment's child manager, and its list uses the
		// platform list id.
		for (Fragment f : discover.getChildFragmentManager().getFragments()) if (f instanceof DiscoverProductListFragment) list = f.getView().findViewById(android.R.id.list);
		// Row 1 opens a detail screen that must show the price range, the other prices, the
		// shipping fee and the sold count.
		list.performItemClick(null, 1, 0);
		host.run(100);
		ProductDetailActivity detail = (ProductDetailActivity) host.top();
		assertTrue(Shop.shows(host, detail, "￥359.00—399.00"));
		assertTrue(AppHost.texts(detail).containsAll(java.util.Arrays.asList("行车记录仪", "￥459.00", "运费 ￥10.00", "已售出120份")));
	}

	@Test
	public void productListScreenStartedAloneListsAndOpensProducts() {
		ProductListActivity screen = host.launch(ProductListActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.listview);
		// Started alone, the screen lists exactly three products; row 0 opens product 1, which
		// shows 32 sold.
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 3, 3000));
		assertEquals("车载冰箱 15L", Shop.rowText(list, 0, R.id.tv_title));
		list.performItemClick(null, 0, 0);
		host.run(100);
		assertEquals(1L, host.top().getIntent().getLongExtra("intent_product_id", 0));
		assertTrue(Shop.shows(host, host.top(), "已售出32份"));
	}

	@Test
	public void productOffTheShelfCannotBeOrdered() {
		host.signIn(2);
		// Product 3 is off the shelf, so its notice shows and the order button cannot be clicked.
		ProductDetailActivity detail = host.launch(ProductDetailActivity.class, new Intent().putExtra("intent_product_id", 3L));
		assertTrue(Shop.shows(host, detail, "此商品已下架"));
		assertFalse(detail.findViewById(R.id.btn_make_order).isClickable());
	}
}
