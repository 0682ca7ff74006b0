/*
 * Lets the user edit a set of tags. The starting tags arrive in the "tags" extra and fill the add
 * group. A hot group is filled from the JSON array stored in the "tags_trip" preference, and
 * tapping a hot tag appends it to the add group. Change callbacks keep addedTags in step with the
 * add group. "完成" returns the add group's tags with RESULT_OK, or shows a toast when there are
 * none. onCreate runs initViews before loadHotTags because loadHotTags uses hotTagGroup.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.TagGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述：选择兴趣标签<br>
 */
public class SelectorInterestActivity extends BaseActivity implements TagGroup.OnTagChangeListener, TagGroup.OnTagClickListener {
    private TagGroup addTagGroup, hotTagGroup;
    /**
     * Rebuilt from the preference on each loadHotTags call; used only to fill the hot group.
     */
    private List<String> hotTags;
    /**
     * Seeded from the intent extra, then changed by tag add/remove callbacks and by hot tag
     * clicks.
     */
    private List<String> addedTags;

    private void loadHotTags() {
        // The preference is parsed as a JSON array, and each element's toString becomes one hot
        // tag.
        JSONArray tags_trip = JSON.parseArray(App.getInstance().getPref("tags_trip"));
        hotTags = new ArrayList<>();
        for (int i = 0; i < tags_trip.size(); i++) {
            hotTags.add(tags_trip.get(i).toString());
        }
        hotTagGroup.setTags(hotTags);
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "添加标签", R.color.text_header);
        initClickView(R.id.btn_back);
        setActionText(R.id.tv_tool, "完成", R.color.text_header);
        // The caller's "tags" extra is copied element by element into addedTags before being
        // shown.
        String[] tags = (String[]) getIntent().getCharSequenceArrayExtra("tags");
        addedTags = new ArrayList<>();
        for (int i = 0; i < tags.length; i++) {
            addedTags.add(tags[i]);
        }
        hotTagGroup = (TagGroup) findViewById(R.id.tag_group_hot);
        addTagGroup = (TagGroup) findViewById(R.id.tag_group_add);

        // The hot group reports only clicks and the add group reports only changes; both paths end
        // in addedTags.
        hotTagGroup.setOnTagClickListener(this);
        addTagGroup.setOnTagChangeListener(this);
        addTagGroup.setTags(addedTags);
    }

    private void bindViews() {
        findViewById(R.id.btn_back);
        findViewById(R.id.tv_tool);
    }

    @Override
    protected void onDataReceived(int requestCode, Bundle data) {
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
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.tv_tool:
                // The result is read from the add group itself rather than from addedTags.
                String[] tags = addTagGroup.getTags();
                if (tags.length == 0) {
                    ToastUtils.show(context, "请添加标签");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("tags", tags);
                    setResult(RESULT_OK, intent);
                    this.finish();
                }
                break;
        }
    }

    @Override
    public void onTagAdded(TagGroup group, String tag) {
        addedTags.add(tag);
    }

    @Override
    public void onTagRemoved(TagGroup group, String tag) {
        // Removes the first entry equal to the tag, so one removal drops one copy.
        addedTags.remove(tag);
    }

    @Override
    public void onTagClick(String tag) {
        // The tag is appended with no duplicate check, and then the whole list is pushed back into
        // the add group.
        addedTags.add(tag);
        addTagGroup.setTags(addedTags);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_selector_traveltags);
        initViews();
        bindViews();
        loadHotTags();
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
