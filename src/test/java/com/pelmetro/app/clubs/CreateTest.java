/*
 * Creates a club in two steps, starting from the discover tab's club page. Step one takes a name,
 * description, city, car model and tags; step two takes the applicant's details and an SMS code
 * that is read back from the fake server's log. Tests check the toasts, the stored club fields and
 * the creator's membership. They also check step one's validation order, the refusal of a bad ID
 * number or wrong code, and that special characters in text are stored unchanged.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.common.CitySelectActivity;
import com.pelmetro.app.ui.common.SelectorTagsActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubCreateStepOneActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubCreateStepTwoActivity;
import com.pelmetro.app.ui.discover.DiscoverClubFragment;

import org.junit.Test;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateTest extends ClubRun {

	/**
	 * Sets the location and signs in user 4 before the main screen starts, then opens step one
	 * from the discover club page's header.
	 */
	private DrivingClubCreateStepOneActivity stepOne() {
		host.locateAt(30.66, 104.06);
		host.signIn(4);
		android.support.v4.app.FragmentActivity main = discover();
		// discover() does not wait for the page, so this waits until the club fragment has a view.
		assertTrue(until(() -> fragment(main, DiscoverClubFragment.class).getView() != null));
		fragment(main, DiscoverClubFragment.class).getView().findViewById(R.id.header_layout).performClick();
		return await(DrivingClubCreateStepOneActivity.class);
	}

	private String smsCode(String phone) {
		// Waits until the log mentions an SMS to this phone, then scans every line and keeps the
		// last match, so a resent code wins.
		assertTrue(until(() -> host.server.log().toString().contains("SMS to " + phone)));
		String code = null;
		for (String line : host.server.log()) {
			// The phone is put into the pattern as it stands; only a five-digit code after "check
			// code" is taken.
			Matcher m = Pattern.compile("SMS to " + phone + ": check code (\\d{5})").matcher(line);
			if (m.find()) code = m.group(1);
		}
		return code;
	}

	@Test
	public void aClubIsCreatedInTwoStepsWithAnSmsCode() {
		stepOne();
		type(R.id.et_club_name, "海南房车营地");
		type(R.id.et_club_desc, "冬天去海南，房车营地集合。");
		tap(R.id.tv_club_city);
		CitySelectActivity cities = await(CitySelectActivity.class);
		tap(R.id.error_layout);
		pick(cities.findViewById(R.id.ll_city), "三亚");
		await(DrivingClubCreateStepOneActivity.class);
		tap(R.id.tv_club_car_model);
		carModel("比亚迪", "唐");
		await(DrivingClubCreateStepOneActivity.class);
		tap(R.id.tv_club_tag);
		SelectorTagsActivity tags = await(SelectorTagsActivity.class);
		ViewGroup hot = tags.findViewById(R.id.tag_group_hot);
		assertTrue(until(() -> hot.getChildCount() > 0));
		// Only the hot tags whose text is exactly one of the two wanted ones are clicked; the
		// others stay unselected.
		for (int i = 0; i < hot.getChildCount(); i++) {
			String t = ((TextView) hot.getChildAt(i)).getText().toString();
			if (t.equals("新能源") || t.equals("亲子")) hot.getChildAt(i).performClick();
		}
		tap(R.id.tv_tool);
		DrivingClubCreateStepOneActivity one = await(DrivingClubCreateStepOneActivity.class);
		// Step one shows the picked car model as brand-model once the tag screen returns.
		assertTrue(shows(one, "比亚迪-唐"));
		tap(R.id.tv_tool);
		await(DrivingClubCreateStepTwoActivity.class);
		type(R.id.et_club_user_name, "椰子");
		type(R.id.et_club_user_identification, "46020019951201002X");
		type(R.id.et_club_user_phone, "13800000004");
		tap(R.id.tv_btn_code);
		assertTrue(toast("验证码已成功发送！"));
		type(R.id.et_club_user_code, smsCode("13800000004"));
		tap(R.id.tv_tool);
		assertTrue(toast("车友会创建成功，请等待管理员审核！"));
		// After creation, step one itself must finish, not only step two.
		assertTrue(until(() -> one.isFinishing()));
		List<JSONObject> made = table("clubs", c -> "海南房车营地".equals(c.getString("clubName")));
		assertEquals(1, made.size());
		// The two chosen tags are stored as one comma-joined string.
		assertEquals("新能源,亲子", made.get(0).getString("tags"));
		// The picked city and car model are stored as the same ids the later tests pass to step
		// two as extras.
		assertEquals(8, made.get(0).getIntValue("cityId"));
		assertEquals(4, made.get(0).getIntValue("carModelId"));
		// The creator gets a membership record in the new club with level 2.
		assertEquals(2, member(made.get(0).getLongValue("id"), 4).getIntValue("level"));
	}

	@Test
	public void stepOneNamesWhatIsMissing() {
		stepOne();
		tap(R.id.tv_tool);
		assertTrue(toast("请填写车友会名称！"));
		type(R.id.et_club_name, "海");
		tap(R.id.tv_tool);
		assertTrue(toast("车友会名称必须为3至50个字！"));
		type(R.id.et_club_name, "海南房车营地");
		type(R.id.et_club_desc, "房车营地");
		tap(R.id.tv_tool);
		assertTrue(toast("车友会介绍必须为10至200个字！"));
		type(R.id.et_club_desc, "冬天去海南，房车营地集合。");
		tap(R.id.tv_tool);
		assertTrue(toast("请选择城市！"));
		assertTrue(host.top() instanceof DrivingClubCreateStepOneActivity);
	}

	@Test
	public void stepTwoRefusesABadIdNumberAndAWrongCode() {
		host.signIn(4);
		// Step two is launched directly with the extras step one would pass.
		host.launch(DrivingClubCreateStepTwoActivity.class, new android.content.Intent().putExtra("intent_club_name", "海南房车营地")
				.putExtra("intent_club_desc", "冬天去海南，房车营地集合。").putExtra("intent_city_id", 8L).putExtra("intent_car_model_id", 4L));
		type(R.id.et_club_user_name, "椰子");
		type(R.id.et_club_user_identification, "4602001995");
		type(R.id.et_club_user_phone, "13800000004");
		type(R.id.et_club_user_code, "12345");
		tap(R.id.tv_tool);
		assertTrue(toast("身份证号格式有误！"));
		type(R.id.et_club_user_identification, "46020019951201002X");
		tap(R.id.tv_btn_code);
		// Turns the real code c into (c - 9999) % 90000 + 10000, another five-digit number; for
		// example 12345 gives 12346 and 99999 gives 10000, so the code is always wrong.
		type(R.id.et_club_user_code, String.valueOf((Integer.parseInt(smsCode("13800000004")) - 9999) % 90000 + 10000));
		tap(R.id.tv_tool);
		assertTrue(toast("车友会创建失败！"));
		// The refusal must come from the server, because the create endpoint was called.
		assertTrue(asked("/api/club/create"));
		// The store still holds two clubs, so the failed request added none.
		assertEquals(2, host.server.store.all("clubs").size());
	}

	@Test
	public void signsInTheNameAndDescriptionAreStoredAsTyped() {
		host.signIn(4);
		// The name and description hold &, +, #, = and %, which a form or query string treats
		// specially; they must reach the store unchanged.
		host.launch(DrivingClubCreateStepTwoActivity.class, new android.content.Intent().putExtra("intent_club_name", "山&海 C+1")
				.putExtra("intent_club_desc", "冬天去海南&三亚 #1+1=2 100%，集合。").putExtra("intent_city_id", 8L).putExtra("intent_car_model_id", 4L));
		type(R.id.et_club_user_name, "椰子");
		type(R.id.et_club_user_identification, "46020019951201002X");
		type(R.id.et_club_user_phone, "13800000004");
		tap(R.id.tv_btn_code);
		type(R.id.et_club_user_code, smsCode("13800000004"));
		tap(R.id.tv_tool);
		assertTrue(toast("车友会创建成功，请等待管理员审核！"));
		List<JSONObject> made = table("clubs", c -> "山&海 C+1".equals(c.getString("clubName")));
		assertEquals(1, made.size());
		assertEquals("冬天去海南&三亚 #1+1=2 100%，集合。", made.get(0).getString("des"));
	}
}
