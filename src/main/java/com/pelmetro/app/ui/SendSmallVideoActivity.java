/*
 * Shows a just-recorded video's screenshot with a text box whose hint carries the video path, both
 * taken from the launching intent, and asks for confirmation before leaving. onCreate sets the
 * layout and finds the views, then loads the data, then binds the click listeners.
 */
package com.pelmetro.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;

public class SendSmallVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView cancelView;
    private TextView sendView;
    private EditText contentInput;
    private ImageView screenshotView;
    private AlertDialog exitDialog;
    private String videoUri;
    private String screenshotPath;

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        contentInput.setOnClickListener(this);
        screenshotView.setOnClickListener(this);
    }

    /**
     * Needs initViews to have run first. BitmapFactory.decodeFile returns null when the file can't
     * be decoded, and setImageBitmap(null) then leaves the image empty.
     */
    private void loadVideoData() {
        Intent intent = getIntent();
        videoUri = intent.getStringExtra("video_uri");
        screenshotPath = intent.getStringExtra("video_screenshot");

        Bitmap bitmap = BitmapFactory.decodeFile(screenshotPath);
        screenshotView.setImageBitmap(bitmap);

        contentInput.setHint("您视频地址为:" + videoUri);
    }

    private void initViews() {
        // The layout must be set before findViewById can find these views.
        setContentView(R.layout.activity_send_small_video);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        sendView = (TextView) findViewById(R.id.tv_send);
        contentInput = (EditText) findViewById(R.id.et_send_content);
        screenshotView = (ImageView) findViewById(R.id.iv_video_screenshot);
    }

    private void showExitDialog() {
        // Built and shown on first use, then reused. setCancelable(false) means only a button
        // closes it: the positive one finishes the activity and the negative one just dismisses
        // the dialog.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.record_camera_exit_dialog_message)
                    .setPositiveButton(R.string.record_camera_cancel_dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.record_camera_cancel_dialog_no, null)
                    .setCancelable(false)
                    .show();
        } else {
            exitDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        // Only the cancel view has a case; clicks on the other views bound to this listener fall
        // to default.
        switch (view.getId()) {
            case R.id.tv_cancel:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadVideoData();
        bindListeners();
    }
}
