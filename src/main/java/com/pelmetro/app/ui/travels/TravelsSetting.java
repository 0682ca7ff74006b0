/*
 * Lets the user edit an existing travel record and send the edits to the server. The record comes
 * in through the launch intent, and its id drives two requests dispatched from onRefreshStart: one
 * for the detail, one for the member list. onDataReceived routes the replies by notice id into
 * loadTravels and loadMembers, which fill the form. Tags, members, the date range and the two
 * locations come back from child screens through onActivityResult. Pressing the action text runs
 * saveTravels, which validates the form and calls updateTravels to POST it.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.InviteGridAdapter;
import com.pelmetro.app.api.ApiClient;
import com.pelmetro.app.api.ApiUrls;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.listener.ITravelsCreateItemClickListener;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.common.SelectorDateActivity;
import com.pelmetro.app.ui.event.SelectorLandmarkActivity;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.NoScrollGridview;
import com.pelmetro.app.widget.TagGroup;
import com.pelmetro.app.widget.WDImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TravelsSetting extends BaseActivity implements
        AdapterView.OnItemClickListener, ITravelsCreateItemClickListener {

    private EditText nameEdit;
    private NoScrollGridview memberGrid;
    /**
     * Member list from the latest list reply; it stays null until that reply arrives, and the
     * delete and invite-result handlers edit it in place.
     */
    private List<Friend> members;
    private DisplayImageOptions imageOptions;
    private InviteGridAdapter memberAdapter;
    private ScrollView scrollView;
    private TextView dateText, startLocationText, endLocationText, openStatusText;
    private LinearLayout optionsLayout;
    private WDImageView coverImage;
    /**
     * Kept as plain strings and sent unchanged as query parameters; they are set either from
     * loaded detail, reformatted to yyyy-MM-dd, or from the date picker's result.
     */
    private String startDate, endDate;
    /**
     * Drives both the visibility of optionsLayout and whether saveTravels demands dates and
     * locations; it changes only through the tv_open toggle or loaded detail.
     */
    private boolean onTheWay = false;
    /**
     * Replaced by the detail reply in loadTravels; saveTravels takes the id from it and writes
     * title, tags and member ids onto it.
     */
    private Travels travels;
    /**
     * Only the titles of the picked landmarks are kept for the request; startPoi and endPoi hold
     * the whole picker results.
     */
    private String startLocation, endLocation;
    private LandMarkPoi startPoi, endPoi;

    private TagGroup tagGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The record must be read before initViews, because onRefreshStart, which initViews calls,
        // reads travels.getId(); without a record the screen closes before any layout or request
        // is made.
        travels = getIntent().getParcelableExtra("TravelsLogic.KEY_TRAVELS");
        if (travels == null) {
            ToastUtils.showWithDuration(context, "无效的游记", 0);
            finish();
            return;
        }
        // The layout must be set before initViews and bindClicks, since both look up views by id.
        setContentView(R.layout.activity_travels_setting);
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).
                showImageForEmptyUri(R.mipmap.bg_no_pic).showImageOnFail(R.mipmap.bg_no_pic)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer()).build();
        initViews();
        bindClicks();
    }

    /**
     * Formats the given date as yyyy-MM-dd; today when it is not a date.
     */

    private String formatDate(String dateString){
        // A null parse result (an unparseable or empty input) falls back to the current time, so
        // the result is never empty.
        Date date = DateUtils.parseDate(dateString);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date == null ? new Date() : date);

    }

    /**
     * Every view registered here routes to onClick in this class; the back button is registered
     * separately through initClickView.
     */
    private void bindClicks() {
        findViewById(R.id.tv_edit_travels_tag).setOnClickListener(this);
        findViewById(R.id.iv_cover).setOnClickListener(this);
        findViewById(R.id.tv_tool).setOnClickListener(this);
        findViewById(R.id.tv_open).setOnClickListener(this);
        findViewById(R.id.tv_selector_date).setOnClickListener(this);
        findViewById(R.id.tv_start_location).setOnClickListener(this);
        findViewById(R.id.tv_end_location).setOnClickListener(this);
    }

    private void initViews() {
        // Both requests go out before the view fields below are assigned; their replies are
        // handled in onDataReceived, which writes into those fields.
        onRefreshStart();
        setTitleText(R.id.tv_title, "游记设置", R.color.text_header);
        setActionText(R.id.tv_tool, "完成", R.color.text_header);
        initClickView(R.id.btn_back);
        nameEdit = (EditText) findViewById(R.id.travels_name);
        coverImage = (WDImageView) findViewById(R.id.iv_cover);
        tagGroup = (TagGroup) findViewById(R.id.tag_group);
        memberGrid = (NoScrollGridview) findViewById(R.id.gridview);
        memberGrid.setOnItemClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_opitions);
        openStatusText = (TextView) findViewById(R.id.tv_open);
        dateText = (TextView) findViewById(R.id.tv_selector_date);
        startLocationText = (TextView) findViewById(R.id.tv_start_location);
        endLocationText = (TextView) findViewById(R.id.tv_end_location);
    }

    private void saveTravels(){
        // Taken before validation, so the id that is sent is that of whichever record loadTravels
        // last stored.
        long travelsid = travels.getId();
        LogUtils.logInfo("id:", travelsid + "");
        String title = nameEdit.getText().toString().trim();
        // Title is checked first; it is trimmed, so a name of only spaces is rejected.
        if(StringUtils.isBlank(title)){
            ToastUtils.show(context, "请输入游记名称");
            return;
        } else {
            // The title and the tags are written onto travels before the on-the-way checks, so a
            // later validation failure still leaves them changed locally.
            travels.setTitle(title);
        }
        String description = travels.getContent();
        String[] tags = tagGroup.getTags();
        StringBuilder sb = new StringBuilder();
        // Joins tags with commas; the single-tag branch gives the same result as the loop. For
        // example ["a","b","c"] becomes "a,b,c", and an empty array gives "".
        if (tags.length == 1) {
            sb.append(tags[0]);
        } else {
            for (int i = 0; i < tags.length; i++) {
                if (i == tags.length - 1) {
                    sb.append(tags[i]);
                } else {
                    sb.append(tags[i]).append(",");
                }
            }
        }
        String tagString = sb.toString();
        travels.setTags(tagString);
        String memberIds = "";
        // Member ids are joined the same way, so members 3 and 7 give "3,7"; a null or empty list
        // sends an empty string.
        if (members != null && members.size() > 0) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < members.size(); i++) {
                if (i == 0) {
                    ids.append(members.get(i).getId());
                } else {
                    ids.append(",").append(members.get(i).getId());
                }
            }
            memberIds = ids.toString();
        }
        int isonTheWay = 0;
        // Only when the trip is marked on the way are dates and both locations required, checked
        // in that order; the first missing one shows a toast and stops the save with no request.
        if(onTheWay){
            isonTheWay = 1;
            if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
                ToastUtils.show(context, "请选择出发时间");
                return;

            }
            if (TextUtils.isEmpty(startLocation)) {
                ToastUtils.show(context, "请选择出发地点");
                return;
            }
            if (TextUtils.isEmpty(endLocation)) {
                ToastUtils.show(context, "请选择结束地点");
                return;
            }
        } else {
            isonTheWay=0;
        }
        travels.setUserId(memberIds);
        updateTravels(travelsid, title, description, tagString, memberIds, isonTheWay);
    }

    private void updateTravels(long id, final String title, String description, String tagString, String memberIds, final int isontheway){
        String url = ApiUrls.getUrl(800008);
        // The constructor value is the connection timeout in milliseconds, 60 seconds here.
        HttpUtils httpUtils = new HttpUtils(60000);
        RequestParams params = new RequestParams();
        // The stored token is decrypted before use as the request header.
        params.addHeader("private-token", DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token")));
        params.addHeader("User-Agent", ApiClient.getUserAgent());
        params.addQueryStringParameter("id", id + "");
        params.addQueryStringParameter("title", title);
        params.addQueryStringParameter("content", description);
        params.addQueryStringParameter("tags", tagString);
        params.addQueryStringParameter("userId", memberIds);
        // The date and location fields are sent only when the flag is 1; otherwise only onTheWay=0
        // goes out and any picked values are ignored.
        if(isontheway==1){
            params.addQueryStringParameter("onTheWay","1");
            params.addQueryStringParameter("startDate",startDate);
            params.addQueryStringParameter("endDate",endDate);
            params.addQueryStringParameter("startLocation",startLocation);
            params.addQueryStringParameter("endLocation",endLocation);
        } else {
            params.addQueryStringParameter("onTheWay","0");
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.logInfo("APP", "HttpException:" + error.toString());
                LogUtils.logInfo("APP", "HttpException:" + msg);
                ToastUtils.show(TravelsSetting.this.context, "修改失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.logInfo("APP", "responseInfo:" + responseInfo.result);
                // The body is parsed as JSON, and only code 0 counts as success.
                JSONObject json = JSONObject.parseObject(responseInfo.result);
                int code = json.getIntValue("code");
                if (code == 0) {
                    ToastUtils.show(TravelsSetting.this.context, "修改成功");
                    Intent intent = new Intent();
                    // RESULT_OK with an empty intent tells the caller to reload; the screen stays
                    // open on any failure, so the user can retry.
                    TravelsSetting.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(TravelsSetting.this.context, "修改失败");
                }
            }
        });

    }

    @Override
    protected void onDataReceived(int noticeId, Bundle bundle) {
        // These ids match the success and failure ids that onRefreshStart puts on its two
        // requests: 202 and 203 for the detail, 44 and 45 for the member list.
        switch (noticeId) {
            case 202:
                loadTravels(bundle);
                break;
            case 203:
                String message = bundle.getString("error_msg");
                ToastUtils.show(context, message);
                break;
            case 44:
                loadMembers(bundle);
                break;
            case 45:
                ToastUtils.show(context, "获取成员列表失败");
                break;
            default:
                break;
        }
    }

    private void loadTravels(Bundle bundle) {
        try {
            travels = bundle.getParcelable("TravelsLogic.KEY_TRAVELS");
            if (travels != null) {
                nameEdit.setText(travels.getTitle());
                // A comma-joined string is split into several tags, so "a,b" becomes ["a","b"];
                // without a comma the whole string is one tag.
                if (travels.getTags().contains(",")) {
                    String[] tags = travels.getTags().split(",");
                    tagGroup.setTags(tags);
                } else {
                    tagGroup.setTags(travels.getTags());
                }

                coverImage = LayoutUtils.setAspectRatioLayout(coverImage, 20, 1, 0.5493);
                loadImage(coverImage, travels.getLogo());
                applyOnTheWay(travels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the screen to the loaded record in the same way the tv_open toggle does, and also
     * takes over its dates and locations, so a later save resends them unless the user changes
     * them.
     */
    private void applyOnTheWay(Travels travels) {
        if (travels.getOnTheWay() == 1) {
            onTheWay = true;
            optionsLayout.setVisibility(View.VISIBLE);
            openStatusText.setText("已开启>");
            openStatusText.setTextColor(getResources().getColor(R.color.bg_btn));
            // Both dates pass through formatDate, so a missing or unparseable date is shown and
            // saved as today.
            startDate = formatDate(travels.getStartDate());
            endDate = formatDate(travels.getEndDate());
            dateText.setText(startDate+" 一 "+endDate);
            startLocation = travels.getStartLocation();
            endLocation = travels.getEndLocation();
            startLocationText.setText(startLocation);
            endLocationText.setText(endLocation);
        } else {
            onTheWay = false;
            optionsLayout.setVisibility(View.GONE);
            openStatusText.setText("未开启>");
            openStatusText.setTextColor(getResources().getColor(R.color.bg_btn_disabled));
        }
    }

    private void loadMembers(Bundle bundle) {
        members = bundle.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_MEMBER_LIST");
        // A reply without a list leaves members and the grid as they were.
        if (members == null) {
            return;
        }
        memberAdapter = new InviteGridAdapter(members, this, this);
        memberGrid.setAdapter(memberAdapter);
    }

    @Override
    protected void onRefreshStart() {
        // The detail is asked for only while pageIndex is 0; the member list is asked for on every
        // refresh.
        if (pageIndex == 0) {
            Intent intent = new Intent(TravelsLogic.ACTION_GET_TRAVELS_DETAIL);
            intent.putExtra("intent_travels_id", travels.getId());
            intent.putExtra("intent_page_index", pageIndex);
            intent.putExtra("intent_page_size", getPageSize());
            intent.putExtra("intent_notice_id_success", 202);
            intent.putExtra("intent_notice_id_failed", 203);
            dispatchIntent(intent);
        }
        Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_MEMBER_LIST);
        intent.putExtra("intent_travels_id", travels.getId());
        intent.putExtra("intent_notice_id_success", 44);
        intent.putExtra("intent_notice_id_failed", 45);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // These are the four notice ids that onRefreshStart asks for, so every reply reaches
        // onDataReceived; release drops the registration.
        App.getInstance().registerActivityEvents(this, 202, 203, 44, 45);

    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.tv_tool:
                saveTravels();
                break;
            case R.id.tv_edit_travels_tag:
                Intent intent = new Intent(context, SelectorTravelTagsActivity.class);
                intent.putExtra("tags", tagGroup.getTags());
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_open:
                // Flips the local flag only; nothing is sent until saveTravels.
                onTheWay = !onTheWay;
                if (onTheWay) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    openStatusText.setText("已开启>");
                    openStatusText.setTextColor(getResources().getColor(R.color.bg_btn));
                    // The scroll is posted so it runs after the newly visible options have been
                    // laid out; scrolling at once would stop short of them.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    optionsLayout.setVisibility(View.GONE);
                    openStatusText.setText("未开启>");
                    openStatusText.setTextColor(getResources().getColor(R.color.bg_btn_disabled));
                }
                break;
            case R.id.tv_selector_date:
                // Request codes 100, 200, 300, 400 and 500 mark tags, members, dates, start
                // landmark and end landmark; onActivityResult tells the results apart by these
                // codes.
                startActivityForResult(new Intent(context, SelectorDateActivity.class), 300);
                break;
            case R.id.tv_start_location:
                startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), 400);
                break;
            case R.id.tv_end_location:
                startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), 500);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results without data, change nothing.
        if (resultCode == RESULT_OK && data != null) {

            if (requestCode == 100) {
                String[] tags = data.getStringArrayExtra("tags");
                tagGroup.setTags(tags);
            }
            if (requestCode == 200) {
                List<Friend> selectedFriends = data.getParcelableArrayListExtra("intent_list");
                if (selectedFriends != null) {
                    members.clear();
                    members.addAll(selectedFriends);
                    // The list is edited in place and the adapter is told its data is invalid, so
                    // the grid redraws from the new members.
                    memberAdapter.notifyDataSetInvalidated();
                }
            }
            if (requestCode == 300) {
                startDate = data.getStringExtra("startDate");
                endDate = data.getStringExtra("endDate");
                dateText.setText(startDate+" 一 "+endDate);
            }

            if (requestCode == 400) {
                startPoi = (LandMarkPoi) data.getExtras().get("poiInfo");
                // The label is cleared first, so a result without a landmark blanks the label
                // while startLocation keeps its earlier value.
                startLocationText.setText("");
                if (startPoi != null) {
                    startLocationText.setText(startPoi.getTitle());
                    startLocation = startPoi.getTitle();
                }
            }
            if (requestCode == 500) {
                endPoi = (LandMarkPoi) data.getExtras().get("poiInfo");
                endLocationText.setText("");
                if (endPoi != null) {
                    endLocationText.setText(endPoi.getTitle());
                    endLocation = endPoi.getTitle();
                }
            }
        }
    }

    @Override
    public void onFriendItemDeleteClick(View view, int position) {
        // Removes by grid position from the shared list; the change reaches the server only on the
        // next save.
        members.remove(position);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the grid position equal to members.size() + 1 opens the invite screen, which is
        // given the current members and answers under request code 200.
        if (position == members.size() + 1) {
            Intent intent = new Intent(context, FriendsInviteActivity.class);
            intent.putExtra("FriendsInviteActivity.is_add", 1);
            intent.putParcelableArrayListExtra("intent_list", (ArrayList) members);
            startActivityForResult(intent, 200);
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
