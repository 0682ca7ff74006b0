/*
 * Lets the user pick tags for a travel log, from an editable group of selected tags and a group of
 * hot tags, then return them to the caller. The selected list starts from the intent's tags. Hot
 * tags are parsed from a JSON array saved in preferences. Both groups report changes through the
 * listener callbacks, which keep selectedTags in step with what the selected group shows. Done
 * returns the selected group's tags as a string array with RESULT_OK.
 */
package com.pelmetro.app.ui.travels;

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
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.TagGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectorTravelTagsActivity extends BaseActivity implements TagGroup.OnTagChangeListener, TagGroup.OnTagClickListener {
    private TagGroup selectedTagGroup;
    private TagGroup hotTagGroup;
    private List<String> selectedTags;
    private List<String> hotTags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_traveltags);

        // initViews has to run before loadHotTags, because loading writes into hotTagGroup, which
        // initViews looks up.
        initViews();
        initButtons();
        loadHotTags();
    }

    private void loadHotTags() {
        try {
            String hotTagsString = App.getInstance().getPref("tags_travels");
            // fastjson returns null for absent text, so the null check leaves the hot group empty
            // when nothing is stored. A parse error is caught and logged with the same result.
            JSONArray jsonArray = JSON.parseArray(hotTagsString);
            hotTags = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each element is converted to its string form, so non-string entries still
                    // become tags.
                    hotTags.add(jsonArray.get(i).toString());
                }
                hotTagGroup.setTags(hotTags);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "添加标签", R.color.text_header);
        initClickView(R.id.btn_back);
        setActionText(R.id.tv_tool, "完成", R.color.text_header);
        // Without a tags extra, neither the selected list nor the groups and their listeners are
        // set up.
        String[] selectedTagsArray = (String[]) getIntent().getCharSequenceArrayExtra("tags");

        if (selectedTagsArray != null) {
            selectedTags = new ArrayList<>();
            for (int i = 0; i < selectedTagsArray.length; i++) {
                selectedTags.add(selectedTagsArray[i]);
            }
            hotTagGroup = (TagGroup) findViewById(R.id.tag_group_hot);
            selectedTagGroup = (TagGroup) findViewById(R.id.tag_group_add);
            hotTagGroup.setOnTagClickListener(this);
            selectedTagGroup.setOnTagChangeListener(this);
            selectedTagGroup.setTags(selectedTags);
        }
    }

    private void initButtons() {
        View backButton = findViewById(R.id.btn_back);
        View doneButton = findViewById(R.id.tv_tool);
    }

    @Override
    protected void onDataReceived(int event, Bundle data) {

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void release() {
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tool:
                // The result comes from what the selected group shows, not from selectedTags. An
                // empty group keeps the screen open with a prompt.
                String[] tags = selectedTagGroup.getTags();

                if (tags.length == 0) {
                    ToastUtils.show(context, "请添加标签");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("tags", tags);
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTagClick(String tag) {
        // Tapping a hot tag toggles it in the selection: with [a] selected, tapping a leaves []
        // and tapping b then gives [b]. The selected group is redrawn from the list afterwards.
        if (selectedTags.contains(tag)) {
            selectedTags.remove(tag);
        } else {
            selectedTags.add(tag);
        }
        selectedTagGroup.setTags(selectedTags);
    }

    @Override
    public void onTagAdded(TagGroup tagGroup, String tag) {
        // Typed tags are trimmed before the duplicate check and before being stored, so typing " a
        // " while a is selected counts as a duplicate.
        if (selectedTags.contains(tag.trim())) {
            // Both messages redraw the group from selectedTags. For a duplicate, this resets the
            // group to the list, which holds the tag only once.
            tagHandler.sendEmptyMessage(1);
        } else {
            selectedTags.add(tag.trim());
            tagHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onTagRemoved(TagGroup tagGroup, String tag) {
        selectedTags.remove(tag);
    }

    /**
     * Created during activity construction on the main thread, so the redraws it receives run
     * there after the TagGroup callback that posted them has returned.
     */
    private Handler tagHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                selectedTagGroup.setTags(selectedTags);
            } else if (msg.what == 1) {
                selectedTagGroup.setTags(selectedTags);
            }
        }
    };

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
