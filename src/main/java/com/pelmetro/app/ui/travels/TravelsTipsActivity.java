package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Screen for editing free-text driving tips. The text is returned to the caller under the "tips"
 * extra.
 */
public class TravelsTipsActivity extends BaseActivity{


    private EditText contentEdit;
    private TextView restCountText;
    /**
     * Character limit for the tips, which also drives the remaining-count label.
     */
    private int maxLength = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travels_tips);
        initViews();
        setupTextWatcher();
        initData();
    }

    private void initViews() {


        setTitleText(R.id.tv_title, "自驾小贴士", R.color.text_header);
        setActionText(R.id.tv_tool, "完成", R.color.text_header);
        initClickView(R.id.btn_back);

        contentEdit = (EditText) findViewById(R.id.et_content);

        String tips = getIntent().getStringExtra("tips");
        contentEdit.setText(tips);
        restCountText = (TextView) findViewById(R.id.tv_rest_count);
    }

    private void setupTextWatcher(){
        // The label starts from the text set in initViews, which comes before this watcher is
        // added, so it is counted here.
        restCountText.setText("还剩"+(maxLength - contentEdit.getText().length())+"字");
        contentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int restcount = maxLength - s.length();
                restCountText.setText("还剩"+restcount+"字");
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // Past the limit, the range from one before the selection start to the selection
                // end is deleted. With the cursor at 1501, that removes position 1500. The delete
                // runs this watcher again, which reads the cursor after the cut (1500) into
                // selectionEnd; the setText call then runs it again on the shortened text.
                if(lastText.length() > maxLength){
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionEnd;
                    contentEdit.setText(s);
                    contentEdit.setSelection(tempSelection);
                }

            }
        });
    }

    private void initData() {

    }
    @Override
    protected void onDataReceived(int noticeId, Bundle bundle) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tool:
                // The trimmed text is returned. Going back closes the screen without setting a
                // result.
                String content = contentEdit.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("tips", content);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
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
