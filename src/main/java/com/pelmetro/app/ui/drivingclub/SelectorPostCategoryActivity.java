/*
 * Presents post categories as a radio group and returns the one the user picks to the calling
 * screen. onCreate preselects the category passed in without notification. The first real check
 * change builds a result holding the button's view id, numeric tag and label, then finishes at
 * once.
 */
package com.pelmetro.app.ui.drivingclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.widget.MyRadioGroup;
import com.umeng.analytics.MobclickAgent;

public class SelectorPostCategoryActivity extends BaseActivity implements MyRadioGroup.OnCheckedChangeListener{

    private MyRadioGroup categoryGroup;

    /**
     * View id of the radio button to preselect, taken from the intent with 0 as the default.
     */
    private int selectedId = 0;

    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        RadioButton btnOption = (RadioButton)findViewById(checkedId);

        Intent intent = new Intent();

        // Each button's tag must be a numeric string; Integer.parseInt throws
        // NumberFormatException otherwise.
        int tag = Integer.parseInt(btnOption.getTag().toString());
        String value = btnOption.getText().toString();
        intent.putExtra("intent_id", checkedId);
        intent.putExtra("intent_tag", tag);
        intent.putExtra("intent_value", value);
        setResult(Activity.RESULT_OK, intent);

        finish();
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
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id passed in is a radio button view id, the same value this screen returns as
        // intent_id, so the caller can feed a previous result straight back in.
        selectedId = this.getIntent().getIntExtra("intent_id", 0);

        setContentView(R.layout.activity_selector_post_category);

        setTitleText(R.id.tv_title, "\u9009\u62e9\u5e16\u5b50\u5206\u7c7b", R.color.text_header);
        initClickView(R.id.btn_back);

        categoryGroup = (MyRadioGroup)findViewById(R.id.option_group);

        categoryGroup.setOnCheckedChangeListener(this);
        // The listener is already attached, so preselecting here must not reach onCheckedChanged,
        // which would finish the screen at once.
        categoryGroup.setCheckWithoutNotif(selectedId);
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
