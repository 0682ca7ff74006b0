/*
 * Creates club posts through the composer and reads them back from the store by title. One test
 * starts from the club page as user 2: it picks category option 2, inserts a topic placeholder,
 * writes a tagged text and adds a photo. Another starts from topic 1's screen, where the composer
 * comes prefilled with the topic tag. The last test checks the order of the two validation toasts.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.drivingclub.*;

import org.junit.Test;

import java.util.List;

public class PostCreateTest extends ClubRun {

	private JSONObject post(String title) {
		List<JSONObject> p = table("clubPosts", x -> title.equals(x.getString("title")));
		// Returns the first post with that title, or null when none exists. The callers
		// dereference the result, so a missing post fails with an exception rather than an
		// assertion.
		return p.isEmpty() ? null : p.get(0);
	}

	@Test
	public void aPostWithCategoryTopicAndPhotoIsWrittenOnTheClubPage() {
		DrivingClubDetailActivity detail = detail(2, 1, "京城自驾亲子团");
		tap(R.id.ib_post);
		PostCreateActivity create = await(PostCreateActivity.class);
		tap(R.id.tv_post_option);
		await(SelectorPostCategoryActivity.class);
		tap(R.id.rb_option_2);
		await(PostCreateActivity.class);
		assertTrue(shows(create, "经验"));
		tap(R.id.tv_new_topic);
		// The new-topic button fills the content with the placeholder, which the next type()
		// replaces.
		assertEquals("#话题名称#", ((android.widget.TextView) create.findViewById(R.id.et_content)).getText().toString());
		type(R.id.et_title, "雪后的慕田峪");
		type(R.id.et_content, "#亲子路线#缆车排队半小时，值得。");
		((GridView) create.findViewById(R.id.gv_add_pic)).performItemClick(null, 0, 0);
		pickPhoto();
		tap(R.id.tv_tool);
		assertTrue(toast("发布成功"));
		assertTrue(until(() -> host.top() == detail));
		JSONObject p = post("雪后的慕田峪");
		// Type 2 is expected from choosing rb_option_2. topicId 1 is expected from the leading
		// topic tag in the content.
		assertEquals(2, p.getIntValue("type"));
		assertEquals(1, p.getIntValue("topicId"));
		assertEquals(1, p.getIntValue("clubId"));
		assertEquals(1, p.getJSONArray("photos").size());
		assertTrue(shows(detail, "雪后的慕田峪"));
	}

	@Test
	public void aTopicsPostButtonWritesUnderThatTopic() {
		host.signIn(2);
		TopicDetailActivity topic = host.launch(TopicDetailActivity.class, new Intent().putExtra("intent_id", 1L));
		assertTrue(shows(topic, "冰面很厚"));
		tap(R.id.tv_reply_input);
		PostCreateActivity create = await(PostCreateActivity.class);
		assertTrue(shows(create, "#亲子路线#"));
		type(R.id.et_title, "植物园看冰灯");
		type(R.id.et_content, "晚上人少，孩子很喜欢。");
		tap(R.id.tv_tool);
		assertTrue(toast("发布成功"));
		JSONObject p = post("植物园看冰灯");
		assertEquals(1, p.getIntValue("topicId"));
		DrivingClubDetailActivity club = await(DrivingClubDetailActivity.class);
		assertTrue(shows(club, "植物园看冰灯"));
	}

	@Test
	public void aTooShortPostOrOneWithoutTitleIsNotSent() {
		detail(2, 1, "京城自驾亲子团");
		tap(R.id.ib_post);
		await(PostCreateActivity.class);
		type(R.id.et_content, "好玩");
		tap(R.id.tv_tool);
		assertTrue(toast("帖子内容不能少于5个字"));
		// The content is checked first: two characters fail the five-character minimum. Eight
		// characters pass it, and only then does the empty title fail.
		type(R.id.et_content, "缆车排队半小时。");
		tap(R.id.tv_tool);
		assertTrue(toast("标题不能为空"));
		// The store still holds 3 posts, so neither attempt was saved.
		assertEquals(3, host.server.store.all("clubPosts").size());
	}
}
