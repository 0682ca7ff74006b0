/*
 * Checks screens reached from shared places. The publish screen sends a signed-out user to login
 * and a signed-in user to the feed editor. The about screen's link opens the web view screen with
 * a title and a URL. The photo viewers show a position counter that follows the pager.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.common.TravelsPhotoDetailActivity;
import com.pelmetro.app.ui.common.WebViewActivity;
import com.pelmetro.app.ui.feed.FeedCreateActivity;
import com.pelmetro.app.ui.setting.AboutActivity;
import com.pelmetro.app.ui.setting.SettingActivity;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.ui.user.PublishActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;

import org.junit.Test;

import java.util.ArrayList;

public class CommonScreensTest extends AccountRun {

	@Test
	public void publishAsksToSignInBeforeAFeed() {
		// Launched before any signIn, so the publish tap has to lead to the login screen.
		host.launch(PublishActivity.class, new Intent());
		tap(R.id.tv_publish_feed);
		await(LoginActivity.class);
		host.signIn(2);
		// A new publish screen is launched after signIn. Its tap must now open the feed editor and
		// finish the publish screen.
		PublishActivity publish = host.launch(PublishActivity.class, new Intent());
		tap(R.id.tv_publish_feed);
		await(FeedCreateActivity.class);
		assertTrue(publish.isFinishing());
	}

	@Test
	public void aboutOpensTheWebPageWithItsTitle() {
		personalTab();
		tap(R.id.tv_setting);
		await(SettingActivity.class);
		tap(R.id.tv_setting_about);
		await(AboutActivity.class);
		tap(R.id.tv_weibo);
		WebViewActivity web = await(WebViewActivity.class);
		assertTrue(shows(web, "示例应用的微博"));
		// Checks the URL the shadowed WebView last loaded, so no page is fetched.
		assertEquals("http://weibo.com/u/1000000000", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void photosOpenFullScreenWithTheirCount() {
		host.signIn(1);
		personalTab();
		tap(R.id.civ_avatar);
		UserSpaceActivity space = await(UserSpaceActivity.class);
		assertTrue(shows(space, "老司机阿伟"));
		// A second tap on the avatar, this time inside the user space, opens the full-screen
		// viewer on the single photo, so the counter reads 1/1.
		tap(R.id.civ_avatar);
		assertTrue(shows(await(PhotoDetailActivity.class), "1/1"));

		// what a travel's page hands over for its photos
		ArrayList<TravelsContent> contents = new ArrayList<>(JSON.parseArray(
				JSON.toJSONString(host.server.store.find("travelsContents", c -> c.getLongValue("travelsId") == 2)), TravelsContent.class));
		// currentIndex is zero-based, so index 1 must show as position 2 of the list's size, next
		// to that entry's caption.
		TravelsPhotoDetailActivity photos = host.launch(TravelsPhotoDetailActivity.class,
				new Intent().putParcelableArrayListExtra("list", contents).putExtra("currentIndex", 1));
		assertTrue(shows(photos, "2/" + contents.size()));
		assertTrue(shows(photos, contents.get(1).getContent()));
		((ViewPager) photos.findViewById(R.id.viewpager)).setCurrentItem(0);
		// Moving the pager back to index 0 must update both the counter and the caption.
		assertTrue(shows(photos, "1/" + contents.size()));
		assertTrue(shows(photos, contents.get(0).getContent()));
	}
}
