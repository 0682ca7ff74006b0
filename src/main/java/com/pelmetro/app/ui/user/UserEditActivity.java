/*
 * A reusable single-field text editor for a nickname (type 600) or a signature (type 700), chosen
 * by the "intent_type" extra. readIntent loads the type and the initial text, and initViews then
 * sets the title, label, length cap and starting content. The finish action validates the trimmed
 * text and returns it as "intent_content" with RESULT_OK.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 通用的文本编辑Activity
 *
 */
public class UserEditActivity extends BaseActivity {

    /**
     * Stays 0 when the extra is missing, which readIntent treats the same as an unknown type.
     */
    private int editType = 0;

    private String titleText = "";
    private String labelText = "";
    private String content = "";

    private TextView labelView;
    private EditText inputView;

    // edit type 600 = nickname, 700 = signature
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("intent_type"))
            editType = getIntent().getIntExtra("intent_type", 0);
        // Any value other than 600 or 700 requests finishing the activity.
        if (editType == 0 || (editType != 600 && editType != 700))
            finish();
        if (intent.hasExtra("intent_content"))
            content = StringUtils.isBlank(intent.getStringExtra("intent_content")) ? ""
                    : intent.getStringExtra("intent_content");

    }

    private void initViews() {

        labelView = (TextView) findViewById(R.id.tv_label);
        inputView = (EditText) findViewById(R.id.et_input);

        switch (editType) {
            case 600:
                titleText = "修改昵称";
                labelText = "昵称";
                // The input filter caps typing at 20 characters for nicknames; signatures get
                // their own cap below.
                inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
                break;
            case 700:
                titleText = "修改签名";
                labelText = "签名";
                inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
                break;
            default:
                break;
        }

        setTitleText(R.id.tv_title, titleText, R.color.text_header);
        setActionText(R.id.tv_tool, "完成", R.color.text_header);
        initClickView(R.id.btn_back);

        labelView.setText(labelText);
        inputView.setText(content);
    }

    private void saveContent() {
        // The text is trimmed before checking, so "  ab " counts as 2 characters and passes the
        // nickname minimum.
        String text = inputView.getText().toString().trim();

        /* 验证数据合法性 */
        if (editType == 600) {
            if (StringUtils.isBlank(text)) {
                ToastUtils.showWithDuration(context, "昵称不能为空", Toast.LENGTH_SHORT);
                return;
            } else if (text.length() < 2 || text.length() > 20) {
                ToastUtils.showWithDuration(context, "昵称为2至20个字", Toast.LENGTH_SHORT);
                return;
            }
        } else if (editType == 700) {
            // A signature may be empty; only an upper length is checked.
            if (text.length() > 120) {
                ToastUtils.showWithDuration(context, "签名最多为50个字", Toast.LENGTH_SHORT);
                return;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("intent_content", text);
        // The caller reads the edited text from "intent_content", the same key used to pass the
        // initial text in.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle args) {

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
                finish();
                break;
            case R.id.tv_tool:
                saveContent();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        readIntent();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
