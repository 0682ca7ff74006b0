/*
 * Lets the user edit a travel log's preface, with a live character counter, and publishes it to
 * the server. The Travels object and the starting text come from the launching intent. The
 * counter's TextWatcher keeps the remaining count in view and cuts input that goes past 1500
 * characters. Tapping the action text checks the title and the trimmed content, then posts them
 * with the token and tags. On a zero response code, the current text goes back to the caller as
 * the preface extra with RESULT_OK and the screen closes.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiClient;
import com.pelmetro.app.api.ApiUrls;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

public class EditPrefaceActivity extends BaseActivity {
    private EditText contentEdit;
    private Travels travels;
    private TextView restCountView;
    /**
     * Character limit used by both the initial counter text and the TextWatcher.
     */
    private int maxLength = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_preface);

        initViews();
        setupTextCounter();
        onPostInit();
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "游记前言", R.color.text_header);
        setActionText(R.id.tv_tool, "完成", R.color.text_header);
        initClickView(R.id.btn_back);
        contentEdit = (EditText) findViewById(R.id.et_content);
        // onSubmit later takes id, title, tags and userId from this object, so the caller has to
        // supply it in the intent.
        this.travels = getIntent().getParcelableExtra("TravelsLogic.KEY_TRAVELS");
        String contentText = getIntent().getStringExtra("content");
        contentEdit.setText(contentText);
        restCountView = (TextView) findViewById(R.id.tv_rest_count);
    }

    private void setupTextCounter() {
        // Shows the allowance left by any text already present. With 1498 characters entered,
        // the counter reads "还剩2字".
        restCountView.setText("还剩" + (maxLength - contentEdit.getText().length()) + "字");
        contentEdit.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged, which runs before afterTextChanged for the same edit, so it
            // holds the text after the change.
            private CharSequence lastText;

            private int selectionStart;
            private int selectionEnd;

            @Override
            public void afterTextChanged(Editable s) {
                int usedLength = s.length();
                int restLength = maxLength - usedLength;
                restCountView.setText("还剩" + restLength + "字");
                selectionStart  = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();

                // When the new text exceeds the limit, the character just before the cursor is
                // removed. Typing one character at the end of 1500 gives length 1501 with the
                // cursor at 1501, so the range 1500 to 1501 is deleted and the text is back to
                // 1500.
                if (lastText.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;

                    // Writes the shortened text back into the field and places the cursor at the
                    // end offset read before the deletion.
                    contentEdit.setText(s);
                    contentEdit.setSelection(tempSelection);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }
        });
    }

    private void onPostInit() {

    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tool:
                onSubmit();
                break;
            default:
                break;
        }
    }

    private void onSubmit() {
        long id = travels.getId();
        String title = travels.getTitle();
        // The title comes from the passed Travels, not from this screen, so a blank title blocks
        // submission with a prompt even though it can't be edited here.
        if (StringUtils.isBlank(title)) {
            ToastUtils.show(context, "请输入游记名称");
            return;
        }
        // Content is trimmed before the blank check, so whitespace-only text counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (StringUtils.isBlank(content)) {
            ToastUtils.show(context, "请输入游记前言");
            return;
        }
        String tags = travels.getTags();
        String userId = travels.getUserId();
        publishPreface(id, title, content, tags, userId);
    }

    private void publishPreface(long id, String title, String content, String tags, String userId) {
        String url = ApiUrls.getUrl(800008);
        // The constructor argument is a timeout of 60 000 ms for the request.
        HttpUtils httpUtils = new HttpUtils(60 * 1000);

        // 组织请求参数
        RequestParams requestParams = new RequestParams();
        String oldPrivateToken = App.getInstance().getPref("private_token");
        // The token is stored DES-encrypted in preferences and is decrypted just before it goes
        // into the request header.
        String privateToken = DesUtil.decrypt("YOUR_DES_KEY", oldPrivateToken);
        requestParams.addHeader("private-token", privateToken);
        requestParams.addHeader("User-Agent", ApiClient.getUserAgent());
        // Every field is sent as a query-string parameter of the POST; the id is turned into a
        // string by concatenation.
        requestParams.addQueryStringParameter("id", id + "");
        requestParams.addQueryStringParameter("title", title);
        requestParams.addQueryStringParameter("content", content);
        requestParams.addQueryStringParameter("tags", tags);
        requestParams.addQueryStringParameter("userId", userId);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.logInfo("APP", "HttpException:" + error.toString());
                LogUtils.logInfo("APP", "HttpException:" + msg);
                // On a network failure the screen stays open with the text intact, so the user can
                // submit again.
                ToastUtils.show(context, "发布失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.logInfo("APP", "responseInfo:" + responseInfo.result);
                JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                // Only a code of 0 counts as success. Any other value shows the failure toast and
                // keeps the screen open.
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    ToastUtils.show(context, "发布成功");
                    // The preface sent back is re-read and trimmed from the field when the
                    // response arrives, rather than taken from the string that was submitted.
                    String content = contentEdit.getText().toString().trim();

                    Intent intent = new Intent();
                    intent.putExtra("preface", content);
                    EditPrefaceActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(context, "发布失败");
                }
            }
        });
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
    protected void onPause() {
        super.onPause();
        // Umeng session tracking, paired with the onResume call below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
