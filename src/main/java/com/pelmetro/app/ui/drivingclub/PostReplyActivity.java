/*
 * Composes a reply to a post, optionally quoting one comment, with text limited to 160 characters
 * and up to 10 attached images. readIntent supplies the post, target user, reply name, floor and
 * quoted comment, and onCreate rejects a post id or user id of 0. Tapping submit runs
 * onRefreshStart, which checks the length, shows a loading popup and builds the request. A worker
 * thread then compresses each image and hands the request to resultHandler, which sends it on the
 * main thread. onDataReceived receives event 308 or 309, dismisses the popup and either opens the
 * post detail screen or shows the error.
 */
package com.pelmetro.app.ui.drivingclub;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PhotoSelectAdapter;
import com.pelmetro.app.api.request.ClubPostCommentCreate;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.PostComment;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.ImageUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.SimpleTextWatcher;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.NoScrollGridview;
import com.pelmetro.app.widget.emoji.EmojiUtils.EmojiSpanner;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PostReplyActivity extends BaseActivity {

    private View replyLayout;

    private TextView replyUserView;
    private TextView replyContentView;
    private TextView replyFloorView;
    private EditText contentEditText;

    private TextView clearButton;
    private NoScrollGridview imageGrid;
    /**
     * Every image attached so far, shared by the grid, the preview screen and the upload.
     * selectedPaths holds only the most recent picker result.
     */
    private ArrayList<String> imagePaths;
    private ArrayList<String> selectedPaths;
    private PhotoSelectAdapter imageAdapter;
    private boolean keyboardShown;
    private PopupWindow loadingPopup;
    private long postId;

    private long userId;
    private String replyUserName;
    private int replyFloor;
    /**
     * Comment being quoted. When it is present, its id becomes the request's parent id and the
     * quoted block is shown.
     */
    private PostComment replyComment;

    /**
     * Created during construction, so it is tied to the main thread's Looper. Work posted from the
     * compression thread therefore runs on the UI thread.
     */
    private Handler resultHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            if(msg != null){
                switch (msg.what){

                    case 1:
                        try{
                            ClubPostCommentCreate uploadInfo = (ClubPostCommentCreate)msg.obj;
                            if(uploadInfo != null){
                                DrivingClubLogic.createPostComment(uploadInfo);
                                // the popup is dismissed once the result event arrives
                                break;
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        if(loadingPopup != null){
                            loadingPopup.dismiss();
                        }
                        break;

                    default:
                        break;
                }
            }
        }


    };

    /**
     * Missing extras leave postId and userId at 0, which onCreate rejects. The reply name and
     * quoted comment stay null when absent.
     */
    private void readIntent() {
        Intent intent = this.getIntent();
        postId = intent.getLongExtra("intent_id", 0);

        replyFloor = intent.getIntExtra("intent_position", 0);
        userId = intent.getLongExtra("intent_user_id", 0);

        if (intent.hasExtra("intent_user_name")) {
            replyUserName = intent.getStringExtra("intent_user_name");
        }

        if (intent.hasExtra("intent_object")) {
            replyComment = intent.getParcelableExtra("intent_object");
        }
    }
    private void initViews() {
        setTitleText(R.id.tv_title, "\u56de\u590d" + replyUserName, R.color.text_header);

        initClickView(R.id.btn_back);
        setActionText(R.id.tv_tool, "\u63d0\u4ea4", R.color.text_header);
        // Submit starts disabled; updateSubmitButton enables it once the text reaches 2
        // characters.
        actionView.setClickable(false);

        replyLayout = findViewById(R.id.rl_reply);
        replyUserView = (TextView)findViewById(R.id.tv_reply_user);
        replyContentView = (TextView)findViewById(R.id.tv_reply_content);
        replyFloorView = (TextView)findViewById(R.id.tv_reply_floor);

        contentEditText = (EditText)findViewById(R.id.et_content);
        contentEditText.addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // remaining characters of the 160 allowed
                clearButton.setText("" + (160
                        - s.length()));
                updateSubmitButton();
            }
        });

        clearButton = (TextView)findViewById(R.id.tv_clear);
        clearButton.setText(String.valueOf(160));
        clearButton.setOnClickListener(this);

        imagePaths = new ArrayList<String>();
        imageGrid = (NoScrollGridview)findViewById(R.id.gv_add_pic);
        imageAdapter = new PhotoSelectAdapter(context, imagePaths,
                10);
        imageAdapter.setImageSize(LayoutUtils.calcItemWidth(44, 5));
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // The position one past the last image is the add tile. Any other position
                // previews the images starting at the one tapped.
                if (position == imagePaths.size()) {
                    // Open image gallery

                    Intent intent = new Intent(context,
                            MultiImageSelectorActivity.class);
                    // whether show camera or not
                    intent.putExtra(
                            "show_camera",
                            true);
                    // max select image amount
                    intent.putExtra(
                            "max_select_count",
                            10
                                    - imagePaths.size());
                    // select mode (single or multi)
                    intent.putExtra(
                            "select_count_mode",
                            1);
                    startActivityForResult(
                            intent,
                            200);

                } else {
                    Intent imageIntent = new Intent(context,
                            PhotoDetailActivity.class);
                    imageIntent.putStringArrayListExtra(
                            "list", imagePaths);
                    imageIntent.putExtra(
                            "currentIndex", position);
                    startActivity(imageIntent);
                }
            }
        });

        updateSubmitButton();
        // Touching the page background hides the keyboard. It returns false so that the touch
        // still reaches other handlers.
        this.findViewById(R.id.ll_main).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                MiscUtils.hideKeyboard((Activity) PostReplyActivity.this, (View) null);
                return false;
            }
        });
    }


    /**
     * Shows the quoted comment's author, content and floor, or hides the block when the reply is
     * not to a specific comment.
     */
    private void bindReplyTarget() {
        if (replyComment != null) {
            replyUserView.setText("@"+replyComment.getNickName());
            // The content is parsed as HTML first, and emoji spans are then applied to the result.
            Spanned html = Html.fromHtml(replyComment.getContent());
            Spannable emoji = EmojiSpanner.toEmojiSpannable(getResources(), html);

            replyContentView.setText(emoji);
            // Floors are shown one-based: position 0 is displayed as 1, followed by a suffix.
            replyFloorView.setText((replyFloor + 1) + "\u697c");
            replyLayout.setVisibility(View.VISIBLE);
        } else {
            replyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation only when the text is not blank; clearing then reopens the keyboard if
     * keyboardShown is set.
     */
    private void confirmClear()
    {
        if (!StringUtils.isBlank(contentEditText.getText().toString()))
        {
            DialogUtils.showConfirmDialog(context,
                    "\u662f\u5426\u6e05\u7a7a\u5185\u5bb9?",
                    new DialogInterface.OnClickListener()
            {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            contentEditText.getText().clear();
                            if (keyboardShown)
                            {
                                MiscUtils.showKeyboard(contentEditText);
                            }
                        }
                    }).show();
        }
    }
    /**
     * Compresses one image into the app's files directory under a timestamp name. It returns null
     * when saveBitmapToFile returns null.
     */
    public String saveCompressedImage(String sourcePath) {
        Bitmap bitmap = ImageUtils.loadCompressedBitmap(sourcePath);
        String savePath = getApplicationContext().getFilesDir()
                .getPath() + File.separator + ImageUtils.getTimeStamp();
        File resultPath = ImageUtils.saveBitmapToFile(bitmap, savePath);
        if (resultPath == null) {
            return null;
        }
        return savePath;
    }

    /**
     * Both outcomes dismiss the loading popup. On success it opens the post detail screen with
     * intent_value 1 and closes this screen.
     */
    @Override
    protected void onDataReceived(int what, Bundle data)
    {
        switch (what)
        {
            case 308:
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                }
                ToastUtils.showWithDuration(context, "\u53d1\u5e03\u6210\u529f", Toast.LENGTH_SHORT);
                Intent intent = new Intent(context, PostDetailActivity.class);
                intent.putExtra("intent_id", postId);
                intent.putExtra("intent_value", 1);
                startActivity(intent);
                finish();
                if (keyboardShown)
                {
                    MiscUtils.hideKeyboardForApp(getCurrentFocus());
                }
                break;

            case 309:
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                }
                // The server's error_msg is shown when it is not blank; otherwise a fixed message
                // is used.
                ToastUtils.showWithDuration(context, StringUtils.isBlank(data.getString("error_msg")) ?
                        "\u53d1\u5e03\u5931\u8d25" : data.getString("error_msg"), Toast.LENGTH_SHORT);
                break;

            default:
                break;
        }
    }


    @Override
    protected void onRefreshStart()
    {
        String content = contentEditText.getText().toString().trim();
        if (!StringUtils.isBlank(content) && content.length() >= 2) {
            if (content.length() > 160){
                contentEditText.requestFocus();
                ToastUtils
                        .showWithDuration(
                                context,
                                "\u5e16\u5b50\u5185\u5bb9\u6700\u591a\u4e3a160\u4e2a\u5b57",
                                Toast.LENGTH_SHORT);
            } else {
                loadingPopup = MiscUtils.showLoadingPopup(context,
                        "\u6b63\u5728\u53d1\u5e03",
                        this.findViewById(R.id.rl_page_content));
                // Upload post content

                final ClubPostCommentCreate uploadInfo = new ClubPostCommentCreate(
                        700018);

                uploadInfo.setPostId(postId);
                uploadInfo.setContent(content);
                uploadInfo.setReplyToUserId(userId);
                uploadInfo.setReplyToName(replyUserName);

                // The parent id is set only when a comment is being quoted; otherwise the reply is
                // sent without one.
                if(replyComment!=null){
                    uploadInfo.setParentId(replyComment.getId());
                }

                // compress the selected images off the UI thread, then hand the request to the handler
                new Thread(){
                    @Override
                    public void run()
                    {
                        if (imagePaths != null && imagePaths.size() > 0){
                            try{
                                for(int i=0;i<imagePaths.size();i++){
                                    String filename = saveCompressedImage(imagePaths.get(i));
                                    uploadInfo.addFile(filename);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = uploadInfo;
                        resultHandler.sendMessage(msg);
                    }
                }.start();
            }
        } else {
            contentEditText.requestFocus();
            ToastUtils.showWithDuration(context, "\u5e16\u5b50\u5185\u5bb9\u4e0d\u80fd\u5c11\u4e8e2\u4e2a\u5b57",
                    Toast.LENGTH_SHORT);
        }
    }


    @Override
    protected void initView() {
        // 308 and 309 must stay registered for the upload result to reach onDataReceived.
        App.getInstance().registerActivityEvents(this, 308, 309);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {

                case 200:
                    if (resultCode == RESULT_OK) {
                        // Get select image path list
                        selectedPaths = data.getStringArrayListExtra("select_result");

                        imagePaths.addAll(selectedPaths);
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tool:
                onRefreshStart();
                break;
            case R.id.tv_clear:
                confirmClear();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntent();
        // A post id or target user id of 0 shows an error toast and finishes the screen.
        if (postId == 0 || userId == 0) {
            ToastUtils.showWithDuration(context, "\u65e0\u6548\u7684\u5e16\u5b50", Toast.LENGTH_SHORT);
            finish();
        }

        setContentView(R.layout.activity_post_reply);

        initViews();
        bindReplyTarget();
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
     * Uses the raw text length, so two spaces enable submit; onRefreshStart then rejects that text
     * after trimming.
     */
    public void updateSubmitButton() {
        if (actionView != null) {
            if (contentEditText.getText().length() < 2) {
                actionView.setClickable(false);
                actionView.setTextColor(getResources().getColor(R.color.text_btn_disabled));
            } else {
                actionView.setClickable(true);
                actionView.setTextColor(getResources().getColor(R.color.text_btn));
            }
        }
    }
}
