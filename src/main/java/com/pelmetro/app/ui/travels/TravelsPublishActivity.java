/*
 * Builds and sends a new entry for an existing travelogue. The entry holds text, up to ten photos,
 * tags, a place with coordinates, a date, and a lock flag that hides the share options. Views are
 * wired in onCreate, and the pickers this screen starts report back through onActivityResult under
 * request codes 200, 300, 400 and 500. On publish, the form values are copied into fields and a
 * worker thread compresses each photo. The worker then signals publishHandler, which builds the
 * request on the UI thread. TravelsLogic answers with event 216 or 217, which onDataReceived turns
 * into navigation or an error toast.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PhotoSelectAdapter;
import com.pelmetro.app.api.request.TravelsContentCreateRequest;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.event.SelectorLandmarkActivity;
import com.pelmetro.app.utils.ImageUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.NoScrollGridview;
import com.pelmetro.app.widget.TagGroup;
import com.pelmetro.app.widget.DateSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 游记发布
 */
public class TravelsPublishActivity extends BaseActivity implements AMapLocationListener {
    /**
     * Travelogue the entry belongs to, set from the launching intent, the title picker (request
     * 200) or onNewIntent; its id becomes the request id and it is forwarded to
     * TravelsPrefaceActivity after success.
     */
    private Travels travels;
    private TextView titleText;
    private EditText detailEdit;
    private TextView locationText;
    private TextView timeText;
    private TextView lockText;
    private TextView unlockText;
    private LinearLayout shareLayout;
    private ImageView lockIcon;
    private ImageView unlockIcon;
    /**
     * Flipped by the fl_lock view; while true the share layout is hidden and no share flags are
     * passed on after publishing.
     */
    private Boolean locked = false;
    private CheckBox wedriveCheckBox;
    private CheckBox wechatCheckBox;
    private CheckBox sinaCheckBox;
    private CheckBox qqCheckBox;
    private TagGroup tagGroup;
    /**
     * Most recent batch returned by the multi-image picker; its paths are appended to picPaths,
     * not kept separately.
     */
    private ArrayList<String> selectedPaths;
    private NoScrollGridview picGrid;
    private PopupWindow progressPopup;
    private RelativeLayout contentLayout;

    private long travelsId;
    /**
     * Original photo paths, shared by reference with picAdapter and passed to PhotoDetailActivity,
     * so changes must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> picPaths;
    /**
     * Form values copied at submit time so the handler, running after the worker thread, sends
     * what was on screen when publish was tapped.
     */
    private String content;
    private String locationName;
    private double longitude;
    private double latitude;
    private String tagsText;
    private String dateText;
    /**
     * Compressed copies written by the worker, one per picPaths entry in the same order; an entry
     * is null where saving failed.
     */
    private List<String> uploadedPaths;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private PhotoSelectAdapter picAdapter;

    /**
     * Reads the travelogue from the single-object extra, falling back to the first element of the
     * list extra, then fills title, tags, location and today's date.
     */
    private void loadTravel() {
        if (null != this.getIntent()) {

            travels = getIntent().getParcelableExtra("TravelsLogic.KEY_TRAVELS");
            if (null == travels) {
                List<Travels> list = getIntent().getParcelableArrayListExtra("TravelsLogic.KEY_TRAVELS_LIST");
                if (list != null) {
                    travels = list.get(0);
                }
            }
            titleText.setText(travels.getTitle());
            // A comma means several tags: "food,beach" becomes two tags; a single non-blank value
            // is set as one tag, and a blank value leaves the group empty.
            if (travels.getTags().contains(",")) {
                String[] initArray;
                initArray = travels.getTags().split(",");
                tagGroup.setTags(initArray);
            } else if (!StringUtils.isBlank(travels.getTags())) {
                tagGroup.setTags(travels.getTags());
            }
            initLocation();
            // Defaults the date to today as yyyy-MM-dd, the same dash-joined shape the date dialog
            // writes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
            timeText.setText(currentTime);
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there; the
     * message itself carries nothing and every value comes from fields.
     */
    private Handler publishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            publishTravel(travelsId, content, locationName, tagsText, dateText, latitude, longitude, uploadedPaths);
        }
    };

    /**
     * Copies the snapshot into a create request, attaching each non-null compressed file, so a
     * photo whose save failed is skipped rather than aborting the send.
     */
    private void publishTravel(long travelsId, String content, String location, String tags,
                               String locationTime, double lat, double lng, List<String> filePaths) {
        // 请求
        TravelsContentCreateRequest request = new TravelsContentCreateRequest(800009);
        request.setId(travelsId);
        request.setContent(content);
        request.setTags(tags);
        request.setLocation(location);
        request.setLocationTime(locationTime);
        request.setLat(lat);
        request.setLng(lng);
        // 添加文件
        if (filePaths != null && filePaths.size() > 0) {
            for (int i = 0; i < filePaths.size(); i++) {
                if (filePaths.get(i) != null) {
                    LogUtils.logInfo("app", "filePath=" + filePaths.get(i));
                    request.addFile(filePaths.get(i));
                }
            }
        }
        // The outcome comes back asynchronously as event 216 or 217 through onDataReceived.
        TravelsLogic.submitTravelsStatus(request);
    }

    /**
     * Requires at least one photo, snapshots the form, shows the loading popup and hands
     * compression to a worker thread; publishTravel runs only after that worker finishes.
     */
    private void submitPublish() {
        travelsId = travels.getId();

        if (picPaths.size() == 0) {
            ToastUtils.show(context, "请添加图片");
        } else {
        content = detailEdit.getText().toString().trim();
        locationName = locationText.getText().toString().trim();
        dateText = timeText.getText().toString().trim();
        // The popup stays up until onDataReceived gets a result or the activity is destroyed.
        progressPopup = MiscUtils.showLoadingPopup(context, "正在发布", contentLayout);
        String[] tags = tagGroup.getTags();
        StringBuilder sb = new StringBuilder();
        // Joins tags with commas: ["a","b","c"] gives "a,b,c", ["a"] gives "a", and an empty array
        // leaves the string empty.
        if (tags.length == 1) {
            sb.append(tags[0]);
        } else {
            for (int i = 0; i < tags.length; i++) {
                if (i != tags.length - 1) {
                    sb.append(tags[i]);
                    sb.append(",");
                } else {
                    sb.append(tags[i]);
                }
            }
        }

        tagsText = sb.toString();
        LogUtils.logInfo("tag:",tagsText);

            //图片裁切压缩
            new Thread() {
                // Compresses each photo off the UI thread; the message is sent only after the
                // loop, so the handler always sees the complete uploadedPaths list.
                public void run() {
                    uploadedPaths = new ArrayList<>();
                    for (int i = 0; i < picPaths.size(); i++) {
                        uploadedPaths.add(saveImageFile(picPaths.get(i)));
                    }
                    publishHandler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    /**
     * These views are routed to onClick; the back button is wired separately through initClickView
     * in initViews.
     */
    private void bindClickListeners() {

        findViewById(R.id.tv_tool).setOnClickListener(this);
        findViewById(R.id.fl_lock).setOnClickListener(this);
        findViewById(R.id.tv_settime).setOnClickListener(this);
        findViewById(R.id.tv_add_location).setOnClickListener(this);
        findViewById(R.id.tv_add_tags).setOnClickListener(this);
        findViewById(R.id.tv_travel_title).setOnClickListener(this);
    }


    private void initViews() {
        setTitleText(R.id.tv_title, "写游记", R.color.text_header);
        setActionText(R.id.tv_tool, "发布", R.color.text_header);
        initClickView(R.id.btn_back);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_page_content);
        titleText = (TextView) findViewById(R.id.tv_travel_title);
        detailEdit = (EditText) findViewById(R.id.et_detail);
        locationText = (TextView) findViewById(R.id.tv_add_location);
        timeText = (TextView) findViewById(R.id.tv_settime);
        lockText = (TextView) findViewById(R.id.tv_lock);
        unlockText = (TextView) findViewById(R.id.tv_unlock);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        lockIcon = (ImageView) findViewById(R.id.iv_lock);
        unlockIcon = (ImageView) findViewById(R.id.iv_unlock);
        tagGroup = (TagGroup) findViewById(R.id.tg_add_tags);
        sinaCheckBox = (CheckBox) findViewById(R.id.cb_share_weibo);
        wechatCheckBox = (CheckBox) findViewById(R.id.cb_share_weixin);
        qqCheckBox = (CheckBox) findViewById(R.id.cb_share_qq);
        wedriveCheckBox = (CheckBox) findViewById(R.id.cb_share_wedrive);
        // A stored value of "1" pre-checks the matching share box; any other value, including
        // absent, leaves it unchecked.
        String shareChat = App.getInstance().getPref("setting_share_chat");
        String shareSina = App.getInstance().getPref("setting_share_sina");
        String shareQQ = App.getInstance().getPref("setting_share_qq");

        wechatCheckBox.setChecked("1".equals(shareChat));
        sinaCheckBox.setChecked("1".equals(shareSina ));
        qqCheckBox.setChecked("1".equals(shareQQ));

        //添加照片
        picPaths = new ArrayList<>();
        picGrid = (NoScrollGridview) findViewById(R.id.sv_add_travel_pic);
        // The adapter is given the same limit of ten photos that the picker request below
        // enforces.
        picAdapter = new PhotoSelectAdapter(context, picPaths, 10);
        picAdapter.setImageSize(LayoutUtils.calcItemWidth(44,5));
        picGrid.setAdapter(picAdapter);
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap just past the last photo opens the multi-image picker; any other position
                // previews the existing photos starting at that index.
                if (position == picPaths.size()) {
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra("show_camera", true);
                    // 最大可选择图片数量
                    intent.putExtra("max_select_count", 10 - picPaths.size());
                    // 选择模式
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, 400);
                } else {
                    Intent intent = new Intent(context, PhotoDetailActivity.class);
                    intent.putStringArrayListExtra("list", picPaths);
                    intent.putExtra("currentIndex", position);
                    startActivity(intent);
                }
            }
        });
    }

    /*
     * 定位
     */
    private void initLocation() {
        // Uses the app's cached fix when there is one; otherwise starts a fresh location request
        // whose result arrives in onLocationChanged.
        AMapLocation location = App.getInstance().getLastLocation();
        if (location != null) {
            locationText.setText(location.getPoiName());
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
        // Destroys any earlier client first, so calling this again from onNewIntent does not leave
        // two clients running.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        // 初始化定位
        locationClient = LocationUtils.createLocationClient(locationOption, this);
        // 开启定位
        locationClient.startLocation();
    }
    }

    /*
     * 时间选择
     */
    private void showDatePicker() {
        // Callbacks of the date dialog: confirming writes year-month-day into timeText, which
        // submitPublish reads back as the date; cancelling changes nothing.
        new DateSelectDialog(context, "", "", "") {

            @Override
            public void updateTitle(String year, String month, String day, TextView titleTv) {
                titleTv.setText("选择时间");
            }

            @Override
            public void onConfirm(String year, String month, String day) {
                String date = year + "-" + month + "-" + day;
                timeText.setText(date);
            }

            @Override
            public void onCancel() {

            }
        };

    }

    /*
     * 获取图片地址
     */

    public String saveImageFile(String fileName) {
        // Loads a compressed bitmap and writes it under the app's files directory, named by a time
        // stamp, returning that path or null if the file could not be written.
        Bitmap bitmap = ImageUtils.loadCompressedBitmap(fileName);
        String destFileName = getApplicationContext().getFilesDir().getPath() + File.separator + ImageUtils.getTimeStamp();
        File saveBitmap = ImageUtils.saveBitmapToFile(bitmap, destFileName);
        return (saveBitmap == null ? null : destFileName);
    }


    @Override
    protected void onDataReceived(int code, Bundle bundle) {
        // Handles the two events registered in initView: 216 leads to the preface screen, 217 only
        // clears the popup and shows a failure toast.
        switch (code) {
            case 216:
                MobclickAgent.onEvent(context, "TravelsPublishSuccess");
                if (null != progressPopup) {
                    progressPopup.dismiss();
                }
                ToastUtils.show(context, "发布成功！");
                Intent intent = new Intent(context, TravelsPrefaceActivity.class);
                intent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
                intent.putExtra("intent_value", 1);
                // Share choices are forwarded only for an unlocked entry; a locked entry reaches
                // the preface screen without any share flags.
                if (locked != true) {
                    intent.putExtra("intent_share_is_sina", sinaCheckBox.isChecked());
                    intent.putExtra("intent_share_is_wechat", wechatCheckBox.isChecked());
                    intent.putExtra("intent_share_is_qq", qqCheckBox.isChecked());
                }
                startActivity(intent);
                // Finishing here keeps the back button from returning to an already-published
                // form.
                finish();
                break;
            case 217:
                MobclickAgent.onEvent(context, "TravelsPublishFailed");
                if (null != progressPopup) {
                    progressPopup.dismiss();
                }
                ToastUtils.show(context, "发布失败！");
                break;

            default:
                break;
        }

    }

    @Override
    protected void initView() {
        // Subscribes this screen to events 216 and 217; release undoes the subscription.
        App.getInstance().registerActivityEvents(this, 216, 217);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result without data is ignored whatever its resultCode; only the photo picker branch
        // also checks for RESULT_OK.
        if (data == null) return;
        switch (requestCode) {

            case 200:
                travels = data.getParcelableExtra("TravelsLogic.KEY_TRAVELS");
                titleText.setText(travels.getTitle());
                break;
            case 300:
                LandMarkPoi poi = data.getParcelableExtra("poiInfo");
                if (poi != null) {
                    locationText.setText(poi.getTitle());
                    latitude = poi.getLatitude();
                    longitude = poi.getLongitude();
                }
                break;
            case 400:
                if (resultCode == RESULT_OK) {
                    selectedPaths = data.getStringArrayListExtra("select_result");
                    // New picks are appended, so photos chosen earlier stay in place and in order.
                    picPaths.addAll(selectedPaths);
                    picAdapter.notifyDataSetChanged();
                }
                break;
            case 500:
                // Returned tags replace the whole group rather than adding to it.
                String[] tags = data.getStringArrayExtra("tags");
                tagGroup.setTags(tags);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Routes the header publish action, the picker launches, the lock toggle and the date
        // dialog.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_add_location:
                Intent intent = new Intent(context, SelectorLandmarkActivity.class);
                startActivityForResult(intent, 300);
                break;
            case R.id.tv_travel_title:
                startActivityForResult(new Intent(context, SelectorTravels.class), 200);
                break;
            case R.id.tv_add_tags:
                Intent tagsIntent = new Intent(context, SelectorTravelTagsActivity.class);
                tagsIntent.putExtra("tags", tagGroup.getTags());
                startActivityForResult(tagsIntent, 500);
                break;
            case R.id.fl_lock:
                // Each tap flips the flag and swaps both icon and text pairs; the share row hides
                // while the entry is locked.
                locked = !locked;
                if (locked == true) {
                    lockText.setVisibility(View.VISIBLE);
                    unlockText.setVisibility(View.INVISIBLE);
                    shareLayout.setVisibility(View.INVISIBLE);
                    unlockIcon.setVisibility(View.INVISIBLE);
                    lockIcon.setVisibility(View.VISIBLE);
                } else {
                    lockText.setVisibility(View.INVISIBLE);
                    unlockText.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.VISIBLE);
                    unlockIcon.setVisibility(View.VISIBLE);
                    lockIcon.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tv_tool://发布
                submitPublish();
                break;
            case R.id.tv_settime://设置时间
                showDatePicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travels_publish);
        initViews();
        loadTravel();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity goes away so its window is not left attached;
        // the location client is then stopped and dropped.
        if (null != progressPopup) {
            progressPopup.dismiss();
        }
        super.onDestroy();
        //销毁定位
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    //定位
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix updates the place text and coordinates and is stored through LocationUtils; a null
        // fix only sets a failure hint, keeping earlier coordinates.
        if (aMapLocation != null) {
            locationText.setText(aMapLocation.getPoiName());
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            LocationUtils.saveLocation(aMapLocation);
        } else {
            locationText.setHint("获取位置失败");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        travels = intent.getParcelableExtra("TravelsLogic.KEY_TRAVELS");
        titleText.setText(travels.getTitle());
        if (travels.getTags().contains(",")) {
            String[] initArray;
            initArray = travels.getTags().split(",");
            tagGroup.setTags(initArray);
        } else if (!StringUtils.isBlank(travels.getTags())) {
            tagGroup.setTags(travels.getTags());
        }
        initLocation();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
        LogUtils.logInfo("time",currentTime);
        timeText.setText(currentTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session pause and resume are paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
