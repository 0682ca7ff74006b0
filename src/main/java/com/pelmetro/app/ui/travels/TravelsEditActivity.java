/*
 * Lets the user edit one travel note. The note passed in the launching intent supplies the id for
 * a detail request, and the reply fills the text, location, time, photo and tag views. Coordinates
 * come from that reply and can be replaced by a landmark picked in another screen, and tags can be
 * replaced from a tag picker. Saving and deleting send action intents through dispatchIntent.
 * Results come back as notice ids to onDataReceived, which closes the screen with RESULT_OK on
 * success.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.event.SelectorLandmarkActivity;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.DateSelectDialog;
import com.pelmetro.app.widget.TagGroup;
import com.pelmetro.app.widget.WDImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

public class TravelsEditActivity extends BaseActivity {

    /**
     * Id of the note being edited, taken from the fetched detail in showContent and sent by
     * saveEdit; it stays 0 until the detail arrives.
     */
    private long travelsId;

    /**
     * Coordinates sent with the update; set from the fetched detail and overwritten when a
     * landmark is picked under request code 100.
     */
    private double lat;
    private double lng;

    /**
     * Toggled by the lock control; in this class it only decides which lock and unlock views are
     * visible.
     */
    private Boolean locked = false;

    private EditText contentEdit;
    private TextView locationText;
    private TextView timeText;
    private WDImageView photoView;
    private DisplayImageOptions displayOptions;
    private TextView lockText;
    private LinearLayout shareLayout;
    private TextView unlockText;
    private ImageView lockIcon;
    private ImageView unlockIcon;
    private TagGroup tagGroup;
    /**
     * The note handed over in the launching intent; its id drives the detail request and its
     * creator id drives the delete permission check.
     */
    private TravelsContent travelsContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travels_edit);
        // RGB_565 uses two bytes per pixel instead of four. The same placeholder is shown while
        // loading, for an empty URI and on failure, corners are rounded with a radius of 7, and
        // images are decoded downsampled by an integer factor.
        displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .showStubImage(R.mipmap.bg_no_pic_col)
                .showImageForEmptyUri(R.mipmap.bg_no_pic_col)
                .showImageOnFail(R.mipmap.bg_no_pic_col)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(7))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // Order matters: initViews reads travelsContent from the intent, requestDetail needs its
        // id, and listeners are bound last.
        initViews();
        requestDetail();
        bindListeners();
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "编辑游记", R.color.text_header);
        initClickView(R.id.btn_back);
        setActionText(R.id.tv_tool, "完成", R.color.text_header);

        // requestDetail and deleteTravels dereference this value, so the launching screen must
        // supply this extra.
        travelsContent = this.getIntent().getParcelableExtra(
                "intent_travels_content");

        contentEdit = (EditText) findViewById(R.id.et_detail);
        locationText = (TextView) findViewById(R.id.tv_add_location);
        timeText = (TextView) findViewById(R.id.tv_settime);
        photoView = (WDImageView) findViewById(R.id.iv_img);
        lockText = (TextView) findViewById(R.id.tv_lock);
        unlockText = (TextView) findViewById(R.id.tv_unlock);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        lockIcon = (ImageView) findViewById(R.id.iv_lock);
        unlockIcon = (ImageView) findViewById(R.id.iv_unlock);
        tagGroup  = (TagGroup) findViewById(R.id.tg_add_tags);

    }

    private void bindListeners() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_tool).setOnClickListener(this);
        findViewById(R.id.tv_settime).setOnClickListener(this);
        findViewById(R.id.tv_add_location).setOnClickListener(this);
        findViewById(R.id.fl_lock).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_add_tags).setOnClickListener(this);

    }

    /**
     * Asks the logic layer for the full note by id, first page of 10. onDataReceived passes notice
     * 234 to showContent and shows the error message for 235.
     */
    private void requestDetail() {
        Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_CONTENT_DETAIL);
        intent.putExtra("intent_travels_content_id",
                travelsContent.getId());

        intent.putExtra("intent_page_index", 0);
        intent.putExtra("intent_page_size", 10);
        intent.putExtra("TAG", "TravelsEditActivity");
        dispatchIntent(intent);

    }

    /**
     * Fills the form from the detail reply and keeps its id and coordinates for saveEdit. Any
     * exception, such as a missing parcel or missing tags, is printed and leaves the views as
     * filled up to that point.
     */
    private void showContent(Bundle bundle) {

        try {
            TravelsContent content = bundle
                    .getParcelable("TravelsLogic.KEY_TRAVELS_CONTENT");
            LogUtils.logInfo("TravelsEditActivity", content.toString());
            travelsId = content.getId();
            lat = content.getLat();
            lng = content.getLng();

            contentEdit.setText(content.getContent());
            locationText.setText(content.getLocation());
            timeText.setText(content.getLocationTime());
            loadImage(photoView, content.getUrl());
            // Tags arrive as one comma-joined string: "food,beach" becomes two tags, while a
            // string without a comma is set as a single tag.
            if(content.getTags().contains(",")){
                String[] tag = content.getTags().split(",");
                tagGroup.setTags(tag);
            }else{
                tagGroup.setTags(content.getTags());
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The confirm callback writes "year-month-day 00:00" into the time view, so the time part is
     * always midnight. Cancel leaves the text unchanged, and the title always shows a fixed
     * prompt.
     */
    private void showDatePicker() {
        new DateSelectDialog(context, "", "", "") {
            @Override
            public void onConfirm(String year, String month, String day) {
                timeText.setText(year + "-" + month + "-" + day + " 00:00");

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void updateTitle(String year, String month, String day,
                                    TextView textView) {
                textView.setText("选择时间");
            }
        };
    }

    /**
     * Collects the edited fields and dispatches an update. Time and location are sent exactly as
     * shown on screen, and the coordinates are whichever values showContent or the landmark picker
     * set last.
     */
    private void saveEdit() {
        String content = contentEdit.getText().toString().trim();
        String time = timeText.getText().toString();
        String locationName = locationText.getText().toString();
        String[] tags = null;
        tags = tagGroup.getTags();

        StringBuilder tagsString = new StringBuilder();

        // Joins the tags with commas and no trailing comma: {"a","b","c"} gives "a,b,c", {"a"}
        // gives "a", and an empty array leaves the builder empty.
        if (tags.length == 1) {
            //如果标签集合中只有一个值，添加到stringBuilder中
            tagsString.append(tags[0]);
        } else {
            //如果标签集合中有多个值，将标签集合转为字符串添加到StringBuilder中
            for (int i = 0; i < tags.length; i++) {
                if (i == tags.length - 1) {
                    tagsString.append(tags[i]);
                } else {
                    tagsString.append(tags[i]);
                    tagsString.append(",");
                }
            }
        }

        String joinedTags = tagsString.toString();
        LogUtils.logInfo("tag:", joinedTags);

        // onDataReceived treats notice 42 as a successful update and 43 as a failure carrying an
        // error message.
        Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_CONTENT_UPDATE);
        intent.putExtra("intent_travels_content_id", travelsId);
        intent.putExtra("intent_travels_content_tags", joinedTags);
        intent.putExtra("intent_travels_content", content);
        intent.putExtra("intent_travels_content_locationtime", time);
        intent.putExtra("intent_location", locationName);
        intent.putExtra("intent_lat", lat);
        intent.putExtra("intent_lng", lng);
        dispatchIntent(intent);

    }

    /**
     * Dispatches the delete only when the note's creator id equals the logged-in user's id.
     * Otherwise it shows a no-permission toast and sends nothing. The check uses the note from the
     * launching intent, not the fetched detail.
     */
    private void deleteTravels() {
        if (travelsContent.getCreatorId() == App.getInstance().getLoginUid()) {
            Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_CONTENT_DEL);
            intent.putExtra("intent_travels_content_id", travelsContent.getId());

            intent.putExtra("TAG", "TravelsEditActivity");

            dispatchIntent(intent);
        } else {
            ToastUtils.show(context, "您没有删除权限");
        }
    }

    /**
     * On a successful update (42) or delete (220), sets RESULT_OK (-1) with an empty intent and
     * finishes. Failures only show a toast and leave the form open.
     */
    @Override
    protected void onDataReceived(int noticeId, Bundle b) {
        switch (noticeId) {
            case 234:
                showContent(b);
                break;
            case 235:
                ToastUtils.show(context, b.getString("error_msg"));
                break;
            case 42:
                ToastUtils.show(context, "修改成功");
                setResult(-1, new Intent());
                finish();
                break;
            case 43:
                ToastUtils.show(context, b.getString("error_msg"));
                break;
            case 220:
                ToastUtils.show(context, "删除成功");
                setResult(-1, new Intent());
                finish();
                break;
            case 221:
                ToastUtils.show(context, "删除失败");
                break;
            default:
                break;
        }
    }

    /**
     * Registers exactly the notice ids switched on in onDataReceived; release removes the
     * registration.
     */
    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(
                this,
                234,
                235,
                42,
                43,
                220,
                221);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    /**
     * Results without data are ignored. Request 100 returns a landmark whose title and coordinates
     * replace the location, and request 200 returns the replacement tag array.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 100) {
                LandMarkPoi markPoi = data.getParcelableExtra("poiInfo");
                if (markPoi != null) {
                    locationText.setText(markPoi.getTitle());
                    lat = markPoi.getLatitude();
                    lng = markPoi.getLongitude();
                }
            } else if (requestCode == 200) {
                String[] tagArray = data.getStringArrayExtra("tags");
                tagGroup.setTags(tagArray);

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.tv_add_location:
                Intent intent = new Intent(context,
                        SelectorLandmarkActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_add_tags:
                Intent tagIntent = new Intent(context,SelectorTravelTagsActivity.class);
                // The current tags are passed under the same "tags" key that onActivityResult
                // reads the reply from.
                tagIntent.putExtra("tags",tagGroup.getTags());
                startActivityForResult(tagIntent, 200);

                break;
            case R.id.fl_lock:
                // Flips the flag and swaps each paired view. INVISIBLE keeps the views' space, so
                // the layout does not shift, and locking also hides the share row.
                locked = !locked;
                if (locked) {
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
            case R.id.tv_tool:
                saveEdit();
                break;
            case R.id.tv_settime:
                showDatePicker();
                break;
            case R.id.tv_delete:
                deleteTravels();
                break;
            default:
                break;
        }
    }

    /**
     * Pause and resume are reported to the analytics agent.
     */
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
