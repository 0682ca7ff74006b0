/*
 * Drives the discover screens under Robolectric: the nearby-services search reached from the main
 * screen's second tab, the entries of the nearby screen, and the event, talent and travels pages.
 * Those pages are tested inside Host, a bare activity that puts the named fragment into a frame
 * and forwards each event result it receives to that fragment through IFragmentArguments. hosts()
 * launches Host with the page's class name and the event ids to register, then checks that one
 * text from the server's list appears.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.discover.DiscoverEventFragment;
import com.pelmetro.app.ui.discover.DiscoverNearActivity;
import com.pelmetro.app.ui.discover.DiscoverTalentFragment;
import com.pelmetro.app.ui.discover.DiscoverTravelsFragment;
import com.pelmetro.app.ui.nearby.LocationSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends DestBase {

	/** A screen holding one page, handing it the results of its events as the app's tab screens do. */
	public static class Host extends BaseActivity {
		/**
		 * Created in onCreate. onDataReceived casts it to IFragmentArguments, so a page class that
		 * does not implement that interface throws ClassCastException when the first result
		 * arrives.
		 */
		Fragment page;

		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			// The frame needs R.id.tab_content before the transaction runs, because the add looks
			// up its container by that id.
			FrameLayout box = new FrameLayout(this);
			box.setId(R.id.tab_content);
			setContentView(box);
			// Fragment.instantiate builds the page by reflection from its class name, so the page
			// needs a public no-argument constructor.
			page = Fragment.instantiate(this, getIntent().getStringExtra("page"));
			// commitNow attaches the page at once, not on a later pass of the main looper.
			getSupportFragmentManager().beginTransaction().add(R.id.tab_content, page).commitNow();
		}

		@Override
		protected void onDataReceived(int id, Bundle data) {
			((IFragmentArguments) page).setIArguments(id, data);
		}

		@Override
		protected void initView() {
			// Registers this screen for the ids in the "events" extra; release() unregisters it,
			// so the two calls stay paired.
			App.getInstance().registerActivityEvents(this, getIntent().getIntArrayExtra("events"));
		}

		@Override
		protected void release() {
			App.getInstance().unregisterActivity(this);
		}

		@Override
		public void onClick(View v) {
		}
	}

	void hosts(Class<?> page, String text, int... events) {
		// The class is passed by name, not as an object, because an Intent extra can only carry
		// the name for onCreate to rebuild.
		shows(host.launch(Host.class, new Intent().putExtra("page", page.getName()).putExtra("events", events)), text);
	}

	@Test
	public void nearbyServicesSearchAroundTheDevice() {
		host.locateAt(39.91, 116.4);
		MainActivity m = main();
		tab(m, 1);
		((ViewPager) m.findViewById(R.id.pager)).setCurrentItem(2);
		host.run(300);
		click(m, "停车场");
		LocationSearchActivity s = await(LocationSearchActivity.class);
		// Checks the type filter the tapped entry hands to the search screen.
		assertEquals("交通设施服务|道路附属设施|生活服务", s.getIntent().getStringExtra("intent_type"));
		shows(s, "王府井地下停车场");
		// Compares the whole visible text list in view order, so an extra, missing or reordered
		// row fails.
		assertEquals("[返回, 停车场, 国家博物馆停车场, 1公里以内, 北京东城区东长安街16号, 王府井地下停车场, 1公里以内, 北京东城区王府井大街, 没有更多了]",
				AppHost.texts(s).toString());
	}

	@Test
	public void nearbyScreenPagesOpenTheirSearch() {
		DiscoverNearActivity n = host.launch(DiscoverNearActivity.class, new Intent());
		item(n, "4S店");
		shows(await(LocationSearchActivity.class), "4S店");
	}

	@Test
	public void discoverEventTalentAndTravelsPagesShowTheServersLists() {
		// Each call registers the event ids that page needs, so a page whose requests go
		// unanswered never shows its text.
		hosts(DiscoverEventFragment.class, "春节滇西大环线", 222, 223);
		hosts(DiscoverTalentFragment.class, "老司机阿伟", 180, 181, 190, 191, 138, 139, 140, 141);
		hosts(DiscoverTravelsFragment.class, "洱海环湖三日", 242, 243, 208, 209, 210, 211);
	}
}
