/*
 * Lets the user build a list of tags and returns it to the caller as the activity result. onCreate
 * runs initViews and then loadCachedTags. initViews reads the tag type and seeds selectedTags from
 * the tags passed in. loadCachedTags then fills the suggestion group from a cached JSON list
 * chosen by that type. selectedTags is the shared list: tapping a suggestion toggles it, typing
 * into the added group appends it trimmed, and the added group is redrawn from it. Done returns
 * the added group's tags with RESULT_OK and refuses an empty list.
 */
package com.pelmetro.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.TagGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectorTagsActivity extends BaseActivity implements
		TagGroup.OnTagChangeListener, TagGroup.OnTagClickListener {

	private TagGroup hotTagGroup;
	private TagGroup addedTagGroup;
	private List<String> selectedTags;
	private List<String> cachedTags;

	private int tagType;

	/**
	 * Types 1 to 4 each pick a preference key; any other type, including the default 0, leaves
	 * cached null and no suggestions are shown. Each JSON element's toString becomes one tag. A
	 * parse error is only printed. This needs tagType and hotTagGroup, so it must run after
	 * initViews.
	 */
	private void loadCachedTags() {
		String cached = null;
		if (tagType == 1) {
			cached = App.getInstance().getPref("tags_travels");
		} else if (tagType == 2) {
			cached = App.getInstance().getPref("tags_trip");
		} else if (tagType == 3) {
			cached = App.getInstance().getPref("tags_club");
		} else if (tagType == 4) {
			cached = App.getInstance().getPref("tags_feed");
		}
		if (!StringUtils.isBlank(cached)) {
			try {
				JSONArray jsonArray = JSON.parseArray(cached);
				cachedTags = new ArrayList<String>();
				for (int i = 0; i < jsonArray.size(); i++) {
					cachedTags.add(jsonArray.get(i).toString());
				}
				hotTagGroup.setTags(cachedTags);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initViews() {
		Intent intent = getIntent();
		// A missing extra gives 0, which matches no cache key in loadCachedTags.
		tagType = intent.getIntExtra("intent_tag_TYPE", 0);

		setTitleText(R.id.tv_title, "添加标签", R.color.text_header);
		initClickView(R.id.btn_back);
		setActionText(R.id.tv_tool, "完成", R.color.text_header);

		String[] extraTags = null;
		if (intent != null && intent.hasExtra("intent_tag")) {
			extraTags = intent.getStringArrayExtra("intent_tag");
			LogUtils.logInfo("SelectorTagsActivity", "tags=" + extraTags.toString());
		}
		// This one list backs the added group; every change goes through it and then redraws the
		// group.
		selectedTags = new ArrayList<String>();

		if (null != extraTags && extraTags.length > 0) {
			for (int i = 0; i < extraTags.length; i++) {
				selectedTags.add(extraTags[i]);
			}
		}
		hotTagGroup = (TagGroup) findViewById(R.id.tag_group_hot);
		addedTagGroup = (TagGroup) findViewById(R.id.tag_group_add);

		hotTagGroup.setOnTagClickListener(this);
		addedTagGroup.setOnTagChangeListener(this);
		addedTagGroup.setTags(selectedTags);
	}

	/**
	 * Both codes redraw the added group from selectedTags, so the group shows the list whether the
	 * typed tag was new (0) or already present (1).
	 */
	private Handler tagsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				addedTagGroup.setTags(selectedTags);
			} else if (msg.what == 1) {
				addedTagGroup.setTags(selectedTags);
			}
		}
	};

	@Override
	public void onTagAdded(TagGroup tagGroup, String tag) {
		// Input is trimmed before the check, so typing " beach " when "beach" is selected counts
		// as a duplicate and nothing is added.
		if (selectedTags.contains(tag.trim())) {
			tagsHandler.sendEmptyMessage(1);
		} else {
			selectedTags.add(tag.trim());
			tagsHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onTagClick(String tag) {
		// Toggles without trimming: clicking a selected suggestion removes it, clicking an
		// unselected one adds it.
		if (selectedTags.contains(tag)) {
			selectedTags.remove(tag);
		} else {
			selectedTags.add(tag);
		}
		addedTagGroup.setTags(selectedTags);
	}

	@Override
	public void onTagRemoved(TagGroup tagGroup, String tag) {
		// Removes only the first equal entry; an absent tag leaves the list unchanged.
		selectedTags.remove(tag);
	}

	@Override
	protected void onDataReceived(int what, Bundle data) {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void release() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
		}
			break;
		case R.id.tv_tool: {
			// The result is read back from the added group rather than from selectedTags.
			String[] tags = addedTagGroup.getTags();
			if (tags.length == 0) {
				ToastUtils.show(context, "请添加标签");
				return;
			}
			Intent intent = new Intent();
			LogUtils.logInfo("SelectorTagsActivity", "tags=" + tags.toString());
			// The same extra key is used for input and output, so a caller can pass the returned
			// array back in to edit it again.
			intent.putExtra("intent_tag", tags);
			this.setResult(RESULT_OK, intent);
			finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selector_traveltags);
		initViews();
		loadCachedTags();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
