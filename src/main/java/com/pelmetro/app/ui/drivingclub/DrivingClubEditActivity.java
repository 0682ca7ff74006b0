/*
 * Lets the club's creator edit the club's name, logo and cover. onCreate builds the views, sets up
 * the member strip and reads the club id, and a nonzero id triggers reload. The detail reply (252)
 * then fills club, logoUrl, coverUrl, the name field and the member list. Picked images set
 * logoPath or coverPath, which are shown in place of the server URLs and attached as files on
 * submit. submitClub checks login, ownership and name length before sending a ClubUpdateReq: reply
 * 292 opens the club detail screen and closes this one, and 293 shows the error message.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ClubMemberEditAdapter;
import com.pelmetro.app.api.request.ClubUpdateReq;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.ClubMember;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.SimpleTextWatcher;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class DrivingClubEditActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * 选择车友会标志或封面图片的请求码
     */
    private static final int INTENT_REQUEST_GALLEY = 200;
    /**
     * onActivityResult uses this code, and INTENT_REQUEST_GALLEY for the logo, to decide which
     * path a picked image fills.
     */
    private static final int INTENT_REQUEST_COVER = 300;
    private ImageView logoView;
    private EditText clubNameEdit;
    private TextView memberManageView;
    private ImageView coverView;
    private ImageView addCoverButton;
    private HorizontalListView memberList;

    // 需要显示的资料
    private long clubId;
    /**
     * Null until the detail reply arrives; submit and member management both do nothing while it
     * is null.
     */
    private Club club;
    private String logoUrl;
    private String coverUrl;
    /**
     * Local paths of newly picked images; a blank value keeps the server image and sends no file.
     */
    private String logoPath;
    private String coverPath;
    private ArrayList<String> selectedImages;
    private ClubMemberEditAdapter memberAdapter;

    /**
     * 获取界面传值
     *
     */
    private void initData(Bundle bundle) {
        // A restored bundle changes clubId only if it holds "intent_id". Without a bundle the id
        // comes from the launching intent, defaulting to 0, and 0 skips reload.
        if (bundle != null) {
            if (bundle.containsKey("intent_id"))
                clubId = bundle.getLong("intent_id");
        } else {
            clubId = getIntent().getLongExtra("intent_id", 0L);
        }
        if (clubId != 0L)
            reload(false);

        // Runs even when nothing is reloaded, so the submit action and both images match the
        // current fields.
        updateSubmitState();
        showLogo();
        showCover();
    }

    // 显示相关信息
    private void onClubLoaded(Bundle bundle) {
        club = bundle.getParcelable("data_object");
        // A null club leaves every field and the member list unchanged.
        if (club != null) {
            logoUrl = club.getLogo();
            coverUrl = club.getCover();
            clubNameEdit.setText(club.getClubName());
            updateSubmitState();
            showLogo();
            showCover();

            List<ClubMember> members = bundle.getParcelableArrayList("data_list");
            // 加载数据
            memberAdapter.clearData();
            // The list is cleared first, so a reply without members leaves it empty instead of
            // keeping older rows.
            if (members != null && members.size() > 0) {
                memberAdapter.addData(members);
            }
        }
    }

    /**
     * 调用多图插件
     *
     * @param requestCode 请求码
     */
    private void pickImage(int requestCode) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        // The picker is limited to one image, and onActivityResult reads only the first result.
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, requestCode);
    }

    // 初始化控件
    private void initViews() {
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "编辑车友会信息", R.color.text_header);
        setActionText(R.id.tv_tool, "提交", R.color.text_header);
        // Submit starts disabled; updateSubmitState enables it once the name field holds 5 or more
        // characters.
        actionView.setClickable(false);

        logoView = (ImageView) findViewById(R.id.civ_logo);
        clubNameEdit = (EditText) findViewById(R.id.et_club_name);
        coverView = (ImageView) findViewById(R.id.cover_img);
        addCoverButton = (ImageView) findViewById(R.id.iv_btn_add);
        memberList = (HorizontalListView) findViewById(R.id.hl_listview);

        clubNameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });

        memberManageView = (TextView) findViewById(R.id.tv_member_manage);
        memberManageView.setOnClickListener(this);
        logoView.setOnClickListener(this);
    }

    // 初始化列表
    private void setupList() {
        // An existing adapter is only reattached. A new one also registers this activity for item
        // taps, and refreshState is reset to 0 when the base class reports the screen as
        // refreshable.
        if (memberAdapter != null) {
            memberList.setAdapter(memberAdapter);
        } else {
            memberAdapter = new ClubMemberEditAdapter(context);
            memberList.setAdapter(memberAdapter);
            memberList.setOnItemClickListener(this);
            if (isRefreshable()) {
                refreshState = 0;
            }
        }
    }


    /**
     * 提交车友会信息
     */
    private void submitClub() {
        if (!checkLogin(true)||club== null)
            return;

        // Only the creator may edit: the club's creator id must equal the logged-in uid.
        if (club.getCreatorId() != App.getInstance().getLoginUid()) {
            ToastUtils.show(context, "你无权编辑该车友会信息！");
            return;
        }
        String clubName = clubNameEdit.getText().toString().trim();
        // The name is trimmed before its length is checked, so it must be 5 to 20 characters
        // without surrounding spaces. For example, "  ab  " is 6 characters in the field, which
        // enables submit, but it trims to 2 and is rejected here.
        if (StringUtils.isBlank(clubName) || clubName.length() < 5) {
            clubNameEdit.requestFocus();
            ToastUtils.showWithDuration(context, "车友会名称不能少于5个字", Toast.LENGTH_SHORT);
            return;
        } else if (clubName.length() > 20) {
            clubNameEdit.requestFocus();
            ToastUtils.showWithDuration(context, "车友会名称最多为20个字", Toast.LENGTH_SHORT);
            return;
        }

        ClubUpdateReq request = new ClubUpdateReq(700009);
        request.setClubId(clubId);
        // Basic profile
        request.setClubName(clubName);

        // Logo and cover files are attached only when a new local image was picked; otherwise the
        // request carries just the id and the name.
        if (!StringUtils.isBlank(logoPath))
            request.addFileParam("logo", logoPath);
        if (!StringUtils.isBlank(coverPath))
            request.addFileParam("cover", coverPath);

        DrivingClubLogic.loadClubIndex(request);

    }

    @Override
    protected void onDataReceived(int noticeId, Bundle bundle) {
        switch (noticeId) {
            case 252:
                onClubLoaded(bundle);
                break;
            case 292: {
                // After a successful update the detail screen opens for the same club and this
                // editor finishes.
                Intent intent = new Intent(context, DrivingClubDetailActivity.class);
                intent.putExtra("intent_id", clubId);
                startActivity(intent);
                finish();
                break;
            }
            case 293: {
                String msg = bundle.getString("error_msg");
                ToastUtils.showWithDuration(context, msg, Toast.LENGTH_SHORT);
                break;
            }
        }
    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(DrivingClubLogic.actionDrivingClubDetail);
        intent.putExtra("intent_id", clubId);
        intent.putExtra("intent_notice_id_success", 252);
        intent.putExtra("intent_notice_id_failed", 253);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Subscribes to the detail notices 252 and 253 set in onRefreshStart, and to 292 and 293
        // handled as the update reply. 253 has no case in onDataReceived, so a failed detail load
        // leaves the screen as it is.
        App.getInstance().registerActivityEvents(this, 252, 253, 292, 293);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the picker returned data with RESULT_OK; an empty selection
        // changes nothing.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_REQUEST_GALLEY:
                    if (resultCode == RESULT_OK) {
                        // 获取返回的图片列表
                        selectedImages = data.getStringArrayListExtra("select_result");
                        if (selectedImages.size() > 0) {
                            logoPath = selectedImages.get(0);
                            showLogo();
                        }
                    }
                    break;
                case INTENT_REQUEST_COVER:
                    if (resultCode == RESULT_OK) {
                        // 获取返回的图片列表
                        selectedImages = data.getStringArrayListExtra("select_result");
                        if (selectedImages.size() > 0) {
                            coverPath = selectedImages.get(0);
                            showCover();
                        }
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button and the cover image both open the cover picker; showCover attaches
            // this listener to whichever one is in use.
            case R.id.iv_btn_add:
            case R.id.cover_img: {
                pickImage(INTENT_REQUEST_COVER);
                break;
            }
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.civ_logo: {
                pickImage(INTENT_REQUEST_GALLEY);
                break;
            }
            case R.id.tv_member_manage: {
                // Member management opens only for the logged-in creator once the club has loaded;
                // any other tap does nothing.
                if (!checkLogin(true)||club== null || club.getCreatorId() != App.getInstance().getLoginUid())
                    return ;

                Intent intent = new Intent(context, DrivingClubMembersActivity.class);
                intent.putExtra("intent_id", clubId);
                startActivity(intent);
                break;
            }
            case R.id.tv_tool: {
                submitClub();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_driving_club_edit);
        // Views are initialised first because setupList uses memberList, and initData calls
        // updateSubmitState, showLogo and showCover, which all read those views.
        initViews();
        setupList();
        initData(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClubMember member = memberAdapter.getItemAt(position);
        if (member == null)
            return;

        long userId = member.getMemberId();
        Intent intent = new Intent(context, UserSpaceActivity.class);
        intent.putExtra("intent_target_user_id", userId);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before initData(null), so the club id is read from it rather
        // than from the old one.
        setIntent(intent);
        initData(null);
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

    // 名称不少于5个字时才可提交
    public void updateSubmitState() {
        if (actionView != null) {
            // Tests the untrimmed length, so spaces count toward the 5-character minimum here but
            // not in submitClub.
            if (clubNameEdit.getText().length() < 5) {
                actionView.setClickable(false);
                actionView.setTextColor(getResources().getColor(R.color.text_btn_disabled));
            } else {
                actionView.setClickable(true);
                actionView.setTextColor(getResources().getColor(R.color.text_btn));
            }
        }
    }

    // 显示车友会标志
    public void showLogo() {
        // A newly picked local file is shown first, as a file URI, then the server logo URL, then
        // the add-user placeholder.
        if (!StringUtils.isBlank(logoPath)) {
            App.getInstance().getImageLoader()
                    .displayImage("file:///" + logoPath, logoView,
                            App.getInstance().getDisplayOptions());
        } else if (!StringUtils.isBlank(logoUrl)) {
            App.getInstance().getImageLoader()
                    .displayImage(logoUrl, logoView,
                            App.getInstance().getDisplayOptions());
        } else {
            logoView.setImageResource(R.mipmap.ic_user_add);
        }
    }

    // 设置封面，如果有，则封面可以修改，若没有则显示添加按钮
    public void showCover() {
        // When a local or server cover exists, the add button is hidden and the cover becomes
        // clickable for replacing it; otherwise the add button is shown and handles the tap.
        if (!StringUtils.isBlank(coverPath)) {
            addCoverButton.setVisibility(View.GONE);
            App.getInstance().getImageLoader()
                    .displayImage("file:///" + coverPath, coverView,
                            App.getInstance().getDisplayOptions());
            coverView.setOnClickListener(this);
        } else if (!StringUtils.isBlank(coverUrl)) {
            addCoverButton.setVisibility(View.GONE);
            App.getInstance().getImageLoader()
                    .displayImage(coverUrl, coverView,
                            App.getInstance().getDisplayOptions());
            coverView.setOnClickListener(this);
        } else {
            addCoverButton.setVisibility(View.VISIBLE);
            addCoverButton.setOnClickListener(this);
        }

    }
}
