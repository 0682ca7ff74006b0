/*
 * Composes and publishes a feed post with text, up to nine photos, an optional topic, a location
 * and share channels. The topic, photos and place come back through onActivityResult under request
 * codes 100, 200 and 300, and update the fields that submit reads later. submit copies the photo
 * list and compresses each photo on a worker thread into the app files directory. It then sends
 * the request from the UI thread. The result arrives in onDataReceived as event 176 or 177, which
 * initView subscribes to. Success opens MyFeedActivity with the new feed and the share choices;
 * failure turns the publish button back on.
 */
package com.pelmetro.app.ui.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PhotoSelectAdapter;
import com.pelmetro.app.api.request.FeedCreateReq;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.event.SelectorLandmarkActivity;
import com.pelmetro.app.ui.user.MyFeedActivity;
import com.pelmetro.app.utils.ImageUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.NoScrollGridview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 发布动态：文字、图片（最多9张）、话题、位置和分享设置，POST /api/feed/create（176成功/177失败）
 */
public class FeedCreateActivity extends BaseActivity {
    /**
     * Caps both the grid and the picker; the picker is only ever offered the slots still free.
     */
    private static final int MAX_PHOTOS = 9;

    private EditText contentEdit;
    private TextView topicText;
    private TextView locationText;
    private CheckBox wechatCheckBox;
    private CheckBox sinaCheckBox;
    private CheckBox qqCheckBox;
    /**
     * Paths of the chosen photos, shared with the grid adapter and the photo viewer. The grid's
     * add cell sits at index size().
     */
    private ArrayList<String> picPaths = new ArrayList<>();
    private PhotoSelectAdapter picAdapter;
    private PopupWindow loadingPopup;
    private String topicName;
    /**
     * Zero means no topic; submit then sends an empty topic id string.
     */
    private long topicId;
    private String address;
    /**
     * Latitude and longitude stay 0 until a location is known, and are sent as they are even when
     * no address was found.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the user is not logged in, the page closes before any view is built, and nothing
        // below runs.
        if (!checkLogin(true)) {
            finish();
            return;
        }
        // FeedTopicDetailActivity passes its topic so it is preselected
        topicName = getIntent().getStringExtra("topName");
        topicId = getIntent().getLongExtra("topId", 0);
        setContentView(R.layout.activity_feed_create);
        initViews();
        initLocation();
    }

    private void initViews() {
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "发动态", R.color.text_header);
        setActionText(R.id.tv_tool, "发布", R.color.text_header);
        contentEdit = (EditText) findViewById(R.id.et_content);
        topicText = (TextView) findViewById(R.id.tv_topic);
        topicText.setOnClickListener(this);
        showTopic();
        locationText = (TextView) findViewById(R.id.tv_location);
        locationText.setOnClickListener(this);
        wechatCheckBox = (CheckBox) findViewById(R.id.cb_share_weixin);
        sinaCheckBox = (CheckBox) findViewById(R.id.cb_share_weibo);
        qqCheckBox = (CheckBox) findViewById(R.id.cb_share_qq);
        // The share boxes start from the stored settings. Only the value "1" checks a box, so a
        // missing setting leaves it unchecked.
        wechatCheckBox.setChecked("1".equals(App.getInstance().getPref("setting_share_chat")));
        sinaCheckBox.setChecked("1".equals(App.getInstance().getPref("setting_share_sina")));
        qqCheckBox.setChecked("1".equals(App.getInstance().getPref("setting_share_qq")));

        NoScrollGridview picGrid = (NoScrollGridview) findViewById(R.id.gv_add_pic);
        picAdapter = new PhotoSelectAdapter(context, picPaths, MAX_PHOTOS);
        picAdapter.setImageSize(LayoutUtils.calcItemWidth(44, 5));
        picGrid.setAdapter(picAdapter);
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the cell after the last photo is the add cell
                if (position == picPaths.size()) {
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    // Example: with 4 photos already chosen, the picker may add 5 more, so the
                    // total stays at nine.
                    intent.putExtra("max_select_count", MAX_PHOTOS - picPaths.size());
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(context, PhotoDetailActivity.class);
                    // The viewer gets the whole list and the tapped index, so it can page through
                    // every photo.
                    intent.putStringArrayListExtra("list", picPaths);
                    intent.putExtra("currentIndex", position);
                    startActivity(intent);
                }
            }
        });
    }

    private void showTopic() {
        // A blank topic shows the placeholder; otherwise the name is wrapped in hash signs, so
        // Travel becomes #Travel#.
        topicText.setText(StringUtils.isBlank(topicName) ? "#添加话题#" : "#" + topicName + "#");
    }

    private void initLocation() {
        AMapLocation location = App.getInstance().getLastLocation();
        if (location != null) {
            // The POI name is preferred over the street address when the fix carries one.
            address = StringUtils.isBlank(location.getPoiName()) ? location.getAddress() : location.getPoiName();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // With no last location, address stays null and the placeholder shows; submit then sends
        // an empty string.
        locationText.setText(StringUtils.isBlank(address) ? "添加位置" : address);
    }

    /** 分享渠道：1 新浪，2 微信朋友圈，3 QQ（与 MyFeedActivity.shareFeed 一致） */
    private String getShareSet() {
        String shareSet = "";
        if (sinaCheckBox.isChecked()) shareSet += "1,";
        if (wechatCheckBox.isChecked()) shareSet += "2,";
        if (qqCheckBox.isChecked()) shareSet += "3,";
        // Drops the trailing comma. Example: with Sina and QQ checked, the builder gives "1,3,"
        // and the method returns "1,3". With nothing checked, it returns the empty string.
        return shareSet.length() > 0 ? shareSet.substring(0, shareSet.length() - 1) : shareSet;
    }

    private String saveImageToCache(String src, int index) {
        // Returns null when saving fails. The caller then leaves that photo out of the request
        // instead of failing the whole post.
        Bitmap bitmap = ImageUtils.loadCompressedBitmap(src);
        // The index is appended so photos saved under the same timestamp still get distinct file
        // names.
        String path = getApplicationContext().getFilesDir().getPath() + "/" + ImageUtils.getTimeStamp() + "_" + index;
        return ImageUtils.saveBitmapToFile(bitmap, path) == null ? null : path;
    }

    private void submit() {
        String content = contentEdit.getText().toString().trim();
        // A post needs text or at least one photo. The text is trimmed first, so text made only of
        // spaces counts as empty.
        if (StringUtils.isBlank(content) && picPaths.isEmpty()) {
            contentEdit.requestFocus();
            ToastUtils.show(context, "说点什么或者添加图片吧");
            return;
        }
        MiscUtils.hideKeyboard(this, contentEdit);
        // Publish stays disabled until the failure event turns it back on, which blocks a second
        // submit while this one is running.
        actionView.setClickable(false);
        loadingPopup = MiscUtils.showLoadingPopup(context, "正在发布", findViewById(R.id.rl_page_content));
        final FeedCreateReq req = new FeedCreateReq(600005);
        req.setContent(content);
        req.setAddress(address == null ? "" : address);
        req.setLat(latitude);
        req.setLng(longitude);
        req.setShareSet(getShareSet());
        req.setFeedTopicIds(topicId > 0 ? String.valueOf(topicId) : "");
        // A snapshot of the list, so the worker thread iterates a fixed list even if the user adds
        // photos while it runs.
        final ArrayList<String> paths = new ArrayList<>(picPaths);
        // photos are compressed off the UI thread, the request is sent from the UI thread
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    String file = saveImageToCache(paths.get(i), i);
                    if (file != null) {
                        req.addFile(file);
                    }
                }
                // Posted back to the main thread only after every photo is processed, so the
                // request carries all the files that were saved.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FeedLogic.getFeed(req);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDataReceived(int type, Bundle data) {
        switch (type) {
            case 176: {
                MobclickAgent.onEvent(context, "FeedCreateSuccess");
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                }
                ToastUtils.show(context, "发布成功");
                // The created feed may be absent. MyFeedActivity still opens, but without the feed
                // and the share flags.
                Feed feed = data.getParcelable("data_object");
                Intent intent = new Intent(context, MyFeedActivity.class);
                intent.putExtra("intent_value", 1);
                if (feed != null) {
                    intent.putExtra("intent_object", feed);
                    intent.putExtra("intent_share_is_wechat", wechatCheckBox.isChecked());
                    intent.putExtra("intent_share_is_sina", sinaCheckBox.isChecked());
                    intent.putExtra("intent_share_is_qq", qqCheckBox.isChecked());
                }
                startActivity(intent);
                finish();
                break;
            }
            case 177:
                MobclickAgent.onEvent(context, "FeedCreateFailed");
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                }
                // Turns publish back on so the user can retry after the popup is dismissed.
                actionView.setClickable(true);
                String msg = data.getString("error_msg");
                // The server's message is shown when there is one; a blank message falls back to
                // the generic failure text.
                ToastUtils.show(context, StringUtils.isBlank(msg) ? "发布失败" : msg);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below reads extras from data, so a result without an intent is ignored.
        if (data == null) return;
        switch (requestCode) {
            case 100:
                // FeedTopicListActivity answers with result code 5
                if (resultCode == 5) {
                    // Reads the extras under the exact keys the topic list writes, spelling
                    // included.
                    topicName = data.getStringExtra("ToplicName");
                    topicId = data.getLongExtra("ToplicId", 0);
                    showTopic();
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> selected = data.getStringArrayListExtra("select_result");
                    if (selected != null) {
                        // New picks are appended to the earlier ones rather than replacing them.
                        // The picker's limit keeps the total within MAX_PHOTOS.
                        picPaths.addAll(selected);
                        picAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 300: {
                // The landmark result is accepted whatever its result code, as long as it carries
                // a POI.
                LandMarkPoi poi = data.getParcelableExtra("poiInfo");
                if (poi != null) {
                    address = poi.getTitle();
                    latitude = poi.getLatitude();
                    longitude = poi.getLongitude();
                    locationText.setText(address);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tool:
                submit();
                break;
            case R.id.tv_topic:
                startActivityForResult(new Intent(context, FeedTopicListActivity.class), 100);
                break;
            case R.id.tv_location:
                startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), 300);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Subscribes to the two publish-outcome events that onDataReceived handles.
        App.getInstance().registerActivityEvents(this, 176, 177);
    }

    @Override
    protected void release() {
        // Removes the event subscriptions made in initView.
        App.getInstance().unregisterActivity(this);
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
