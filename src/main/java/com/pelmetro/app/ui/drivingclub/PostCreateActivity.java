/*
 * Composes a club post from a title, content of 5 to 160 characters, up to 10 images, a category
 * option and an optional fixed topic. Tapping submit runs onRefreshStart, which validates the
 * fields, shows a loading popup and builds a ClubPostCreate request. A background thread then
 * compresses each chosen image into the app's files directory and adds the saved paths to the
 * request. It hands the request to messageHandler on the main thread, which calls
 * DrivingClubLogic.createPost. The outcome arrives as notice 294 or 295 in onDataReceived. The
 * image list is edited through the picker (request 200) and the preview screen (request 100), and
 * the category comes from request 300.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PhotoSelectAdapter;
import com.pelmetro.app.api.request.ClubPostCreate;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.ImageUtils;
import com.pelmetro.app.utils.SimpleTextWatcher;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.NoScrollGridview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PostCreateActivity extends BaseActivity {
    /**
     * Holds the last batch returned by the image picker; it is appended to selectedImages.
     */
    private ArrayList<String> newImages;
    /**
     * Chosen image paths in order. Grid click positions index into this list, and the cell at
     * position size() is the add button.
     */
    private ArrayList<String> selectedImages;
    /**
     * optionId is passed to the category selector so it can preselect the current choice.
     * optionTag becomes the post type.
     */
    private int optionId = R.id.rb_option_0;
    private int optionTag = 0;
    private EditText contentEdit;
    private TextView remainingCountView;
    private TextView topicView;
    private TextView optionView;
    private EditText titleEdit;
    private boolean keyboardShown;
    private PhotoSelectAdapter imageAdapter;
    private NoScrollGridview picGrid;
    /**
     * Read from intent_id (default 0). It is used both in the post and when opening the club
     * detail screen after success.
     */
    private long clubId;
    /**
     * When set, the topic label shows this fixed tag and the submitted content is prefixed with
     * it.
     */
    private String topicName;
    private PopupWindow loadingPopup;
    private RelativeLayout pageContentLayout;
    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * run on that thread's looper. createPost is therefore called off the image-saving thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        try {
                            // On success the loading popup stays up until 294 or 295 arrives. It
                            // is dismissed here only if the post is null or createPost throws.
                            ClubPostCreate post = (ClubPostCreate) msg.obj;
                            if (post != null) {
                                DrivingClubLogic.createPost(post);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (PostCreateActivity.this.loadingPopup != null) {
                            PostCreateActivity.this.loadingPopup.dismiss();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    };

    private void initViews() {
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "发帖", R.color.text_header);
        setActionText(R.id.tv_tool, "提交", R.color.text_header);
        // Submit starts unclickable; updateSubmitButton enables it once the content reaches 5
        // characters.
        this.actionView.setClickable(false);
        this.titleEdit = (EditText) findViewById(R.id.et_title);
        this.contentEdit = (EditText) findViewById(R.id.et_content);
        this.pageContentLayout = (RelativeLayout) findViewById(R.id.rl_page_content);
        this.optionView = (TextView) findViewById(R.id.tv_post_option);
        this.selectedImages = new ArrayList<>();
        this.picGrid = (NoScrollGridview) findViewById(R.id.gv_add_pic);
        this.imageAdapter = new PhotoSelectAdapter(this.context, this.selectedImages, 10);
        this.imageAdapter.setImageSize(LayoutUtils.calcItemWidth(44, 5));
        this.picGrid.setAdapter(this.imageAdapter);
        this.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent;
                // The cell after the last image is the "add picture" button
                if (position == PostCreateActivity.this.selectedImages.size()) {
                    intent = new Intent(PostCreateActivity.this.context, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    // The picker may only return the remaining slots, so the total stays at 10 or
                    // fewer; with 3 images selected, up to 7 more can be picked.
                    intent.putExtra("max_select_count", 10 - PostCreateActivity.this.selectedImages.size());
                    intent.putExtra("select_count_mode", 1);
                    PostCreateActivity.this.startActivityForResult(intent, 200);
                    return;
                }
                // Any other cell opens the preview with the full list and the tapped index; the
                // edited list comes back as request 100.
                intent = new Intent(PostCreateActivity.this.context, PhotoDetailActivity.class);
                intent.putStringArrayListExtra("list", PostCreateActivity.this.selectedImages);
                intent.putExtra("currentIndex", position);
                PostCreateActivity.this.startActivityForResult(intent, 100);
            }
        });
        this.optionView.setOnClickListener(this);
        this.remainingCountView = (TextView) findViewById(R.id.tv_clear);
        this.remainingCountView.setText(String.valueOf(160));
        this.remainingCountView.setOnClickListener(this);
        this.contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows 160 minus the current length, for example "10" after 150 characters.
                PostCreateActivity.this.remainingCountView.setText("" + (160 - s.length()));
                PostCreateActivity.this.updateSubmitButton();
            }
        });
        this.topicView = (TextView) findViewById(R.id.tv_new_topic);
        // The topic label is tappable only when no fixed topic was passed in.
        if (!StringUtils.isBlank(this.topicName)) {
            this.topicView.setText("#" + this.topicName + "#");
        } else {
            this.topicView.setOnClickListener(this);
        }
        updateSubmitButton();
        findViewById(R.id.rl_page_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MiscUtils.hideKeyboard(PostCreateActivity.this, null);
                // Returning false lets the touch continue to other handlers after the keyboard is
                // hidden.
                return false;
            }
        });
    }

    // Inserts a topic placeholder at the cursor and selects the text between the '#' marks
    private void insertTopicTag() {
        String text = "#话题名称#";
        int selectStart = 0;
        int selectEnd = 0;
        this.contentEdit.requestFocus();
        int length = this.contentEdit.getText().length();
        // Inserts nothing when the content is already 160 characters or longer.
        if (length < 160) {
            if (160 - length >= text.length()) {
                // The placeholder is 6 characters long. With the cursor at 10, it is inserted at
                // 10 and 11..15 is selected, which covers the 4 characters between the '#' marks.
                selectStart = this.contentEdit.getSelectionStart() + 1;
                selectEnd = (text.length() + selectStart) - 2;
            } else {
                // When room is short, the placeholder is cut to fit. At length 157 with the cursor
                // at the end, "#话题" is inserted and 158..160 is selected.
                int remainingCount = 160 - length;
                if (remainingCount < text.length()) {
                    text = text.substring(0, remainingCount);
                }
                selectStart = this.contentEdit.getSelectionStart() + 1;
                selectEnd = (text.length() + selectStart) - 1;
            }
            // Keeps the selection inside the 160-character limit.
            if (selectStart > 160 || selectEnd > 160) {
                selectStart = 160;
                selectEnd = 160;
            }
            this.contentEdit.getText().insert(this.contentEdit.getSelectionStart(), text);
            this.contentEdit.setSelection(selectStart, selectEnd);
            MiscUtils.showKeyboard(this.contentEdit);
        }
    }

    private void confirmClear() {
        // Asks for confirmation only when there is non-blank content to clear.
        if (!StringUtils.isBlank(this.contentEdit.getText().toString())) {
            DialogUtils.showConfirmDialog(this.context, "是否清空内容?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PostCreateActivity.this.contentEdit.getText().clear();
                    if (PostCreateActivity.this.keyboardShown) {
                        MiscUtils.showKeyboard(PostCreateActivity.this.contentEdit);
                    }
                }
            }).show();
        }
    }

    /**
     * Compresses the source image and writes it to the app's files directory under a timestamp
     * name; returns null if saving fails.
     */
    public String saveImageToCache(String src) {
        Bitmap bitmap = ImageUtils.loadCompressedBitmap(src);
        String path = getApplicationContext().getFilesDir().getPath() + "/" + ImageUtils.getTimeStamp();
        if (ImageUtils.saveBitmapToFile(bitmap, path) == null) {
            return null;
        }
        return path;
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle data) {
        switch (noticeId) {
            // On success, opens the club detail screen with intent_value 1 and closes this screen.
            case 294:
                MobclickAgent.onEvent(this.context, "PostCreateSuccess");
                if (this.loadingPopup != null) {
                    this.loadingPopup.dismiss();
                }
                ToastUtils.showWithDuration(this.context, "发布成功", 0);
                Intent intent = new Intent(this.context, DrivingClubDetailActivity.class);
                intent.putExtra("intent_id", this.clubId);
                intent.putExtra("intent_value", 1);
                startActivity(intent);
                finish();
                if (this.keyboardShown) {
                    MiscUtils.hideKeyboardForApp(getCurrentFocus());
                    return;
                }
                return;
            case 295:
                MobclickAgent.onEvent(this.context, "PostCreateFailed");
                if (this.loadingPopup != null) {
                    this.loadingPopup.dismiss();
                }
                // Shows the server's error_msg when it is present, otherwise a generic failure
                // message.
                ToastUtils.showWithDuration(this.context, StringUtils.isBlank(data.getString("error_msg")) ? "发布失败" : data.getString("error_msg"), 0);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onRefreshStart() {
        String content = this.contentEdit.getText().toString().trim();
        String title = this.titleEdit.getText().toString().trim();
        // Checks run in order: trimmed content must be 5 to 160 characters, then the title must be
        // non-blank. For example, "  abcd " trims to 4 characters and is rejected.
        if (StringUtils.isBlank(content) || content.length() < 5) {
            this.contentEdit.requestFocus();
            ToastUtils.showWithDuration(this.context, "帖子内容不能少于5个字", 0);
        } else if (content.length() > 160) {
            this.contentEdit.requestFocus();
            ToastUtils.showWithDuration(this.context, "帖子内容最多为160个字", 0);
        } else if (StringUtils.isBlank(title)) {
            this.titleEdit.requestFocus();
            ToastUtils.show(this.context, "标题不能为空");
        } else {
            this.loadingPopup = MiscUtils.showLoadingPopup(this.context, "正在发布", this.pageContentLayout);
            final ClubPostCreate post = new ClubPostCreate(700012);
            post.setClubId(this.clubId);
            // The topic prefix is added after validation, so the 160 limit applies only to the
            // typed text.
            post.setContent(StringUtils.isBlank(this.topicName) ? content : "#" + this.topicName + "#" + content);
            post.setType(this.optionTag);
            post.setTitle(title);
            // Images are saved off the UI thread, then the request is handed to the handler
            new Thread() {
                @Override
                public void run() {
                    // Each saved path is added in selection order. An exception stops the loop but
                    // keeps the paths already added, and the post is still sent.
                    if (PostCreateActivity.this.selectedImages != null && PostCreateActivity.this.selectedImages.size() > 0) {
                        int i = 0;
                        try {
                            for (; i < PostCreateActivity.this.selectedImages.size(); i++) {
                                post.addFile(PostCreateActivity.this.saveImageToCache((String) PostCreateActivity.this.selectedImages.get(i)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // what = 1 is the only message messageHandler acts on.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = post;
                    PostCreateActivity.this.messageHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    @Override
    protected void initView() {
        // Must match the success and failure ids that the create-post flow reports back.
        App.getInstance().registerActivityEvents(this, 294, 295);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is RESULT_OK; results without data are ignored.
        if (data != null && resultCode == -1) {
            switch (requestCode) {
                case 100:
                    // The preview returns the whole edited list, so it replaces the selection
                    // rather than adding to it.
                    ArrayList<String> pickedImages = data.getStringArrayListExtra("list");
                    this.selectedImages.clear();
                    this.selectedImages.addAll(pickedImages);
                    this.imageAdapter.notifyDataSetChanged();
                    return;
                case 200:
                    if (resultCode == -1) {
                        this.newImages = data.getStringArrayListExtra("select_result");
                        this.selectedImages.addAll(this.newImages);
                        this.imageAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                case 300:
                    this.optionId = data.getIntExtra("intent_id", 0);
                    this.optionTag = data.getIntExtra("intent_tag", 0);
                    String optionName = data.getStringExtra("intent_value");
                    if (optionName != null) {
                        this.optionView.setText(optionName);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                return;
            case R.id.tv_clear:
                confirmClear();
                return;
            case R.id.tv_tool:
                // Submit goes straight to onRefreshStart; its clickability is managed by
                // updateSubmitButton.
                onRefreshStart();
                return;
            case R.id.tv_new_topic:
                insertTopicTag();
                return;
            case R.id.tv_post_option:
                Intent intent = new Intent(this.context, SelectorPostCategoryActivity.class);
                intent.putExtra("intent_id", this.optionId);
                startActivityForResult(intent, 300);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 20 combines the standard flags SOFT_INPUT_STATE_VISIBLE (4) and SOFT_INPUT_ADJUST_RESIZE
        // (16), so the keyboard opens and the layout resizes around it.
        getWindow().setSoftInputMode(20);
        this.clubId = getIntent().getLongExtra("intent_id", 0);
        // Read before initViews, which builds the topic label from it.
        if (getIntent().hasExtra("intent_topic_name")) {
            this.topicName = getIntent().getStringExtra("intent_topic_name");
        }
        setContentView(R.layout.activity_post_create);
        initViews();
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

    /**
     * Checks the raw length, not the trimmed length, so leading or trailing spaces can enable
     * submit while onRefreshStart still rejects the post.
     */
    public void updateSubmitButton() {
        if (this.actionView != null) {
            if (this.contentEdit.getText().length() < 5) {
                this.actionView.setClickable(false);
                this.actionView.setTextColor(getResources().getColor(R.color.text_btn_disabled));
                return;
            }
            this.actionView.setClickable(true);
            this.actionView.setTextColor(getResources().getColor(R.color.text_btn));
        }
    }
}
