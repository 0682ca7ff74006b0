package com.pelmetro.app.ui.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Linkman;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.entity.UserMine;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubForMeActivity;
import com.pelmetro.app.ui.friend.FriendForMeActivity;
import com.pelmetro.app.ui.member.MemberLevelActivity;
import com.pelmetro.app.ui.setting.SettingActivity;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.ui.user.MyCollectionsActivity;
import com.pelmetro.app.ui.user.MyEventActivity;
import com.pelmetro.app.ui.user.MyFeedActivity;
import com.pelmetro.app.ui.user.MyMessagesActivity;
import com.pelmetro.app.ui.user.MyOrderActivity;
import com.pelmetro.app.ui.user.MyTravelsActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.PreferencesUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我，个人中心
 *
 */
public class TabPersonalFragment extends BaseFragment {

    private TextView loginText;             // 去登陆/注册
    private TextView nicknameText;          // 昵称
    private TextView signText;              // 个性签名
    private ImageView genderIcon;           // 性别
    private ImageView msgIcon;              // 消息图标
    private ImageView newMessagePoint;      // 是否有新消息
    private TextView feedNumText;           // 动态数目
    private TextView eventNumText;          // 活动数目
    private TextView travelNumText;         // 游记数目
    private TextView hoursText;             // 运动时长
    private TextView mailsText;             // 运动里程
    private WDImageView avatarImage;        // 圆形头像
    private WDImageView backgroundImage;    // 背景图像
    private LinearLayout userInfoLayout;    // 登录后用户信息布局
    private TextView levelNumText;          // 会员等级
    private TextView levelText;        // 会员等级
    private DbUtils                dbUtils;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean unread = (Boolean) msg.obj;
                    long userId = App.getInstance().getLoginUid();
                    if (unread) {
                        newMessagePoint.setVisibility(View.VISIBLE);
                    } else {
                        boolean notice = PreferencesUtils.getBooleanPref(activity, "notice", "tag_system" + userId,
                                false);
                        boolean like = PreferencesUtils.getBooleanPref(activity, "notice", "tag_like" + userId, false);
                        boolean comment = PreferencesUtils.getBooleanPref(activity, "notice", "tag_comment" + userId,
                                false);
                        boolean post = PreferencesUtils.getBooleanPref(activity, "notice", "tag_post" + userId, false);
                        boolean apply = PreferencesUtils.getBooleanPref(activity, "notice", "tag_apply" + userId, false);
                        if (notice || like || comment || post || apply) {
                            newMessagePoint.setVisibility(View.VISIBLE);
                        } else {
                            newMessagePoint.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 动态、活动、游记数目，会员等级，时长、里程
     */
    private void updateUserInfo(Bundle bundle) {
        UserMine userMine = bundle.getParcelable("data_object");
        if (userMine != null) {
            feedNumText.setText(String.valueOf(userMine.getFeedCount()));
            eventNumText.setText(String.valueOf(userMine.getDriveNum()));
            travelNumText.setText(String.valueOf(userMine.getTravelNoteNum()));
            levelNumText.setText("LV"+String.valueOf(userMine.getLevel()));
            levelText.setText("lv."+userMine.getLevel());
            // 单位：小时
            hoursText.setText(StringUtils.formatOneDecimal(userMine.getHours() / 3.6E06));
            // 单位：千米
            mailsText.setText(StringUtils.formatOneDecimal((double) userMine.getMails() / 1000));
        }
    }

    private void cancelLoad() {
        findView(R.id.tv_friend).setOnClickListener(this);
        findView(R.id.tv_club).setOnClickListener(this);
        findView(R.id.tv_order).setOnClickListener(this);
        findView(R.id.tv_collection).setOnClickListener(this);
        findView(R.id.tv_setting).setOnClickListener(this);
        findView(R.id.ll_feed).setOnClickListener(this);
        findView(R.id.ll_event).setOnClickListener(this);
        findView(R.id.ll_travels).setOnClickListener(this);
        findView(R.id.tv_login).setOnClickListener(this);
        findView(R.id.civ_avatar).setOnClickListener(this);
        findView(R.id.iv_msg).setOnClickListener(this);
        findView(R.id.ll_level).setOnClickListener(this);
    }

    /**
     * 显示用户信息至界面
     */
    private void refreshUserInfo() {
        try {
            if (!App.getInstance().isLoggedIn()) {
                // 未登录
                userInfoLayout.setVisibility(View.GONE);
                msgIcon.setVisibility(View.GONE);
                loginText.setVisibility(View.VISIBLE);
            } else {
                // 已登录
                userInfoLayout.setVisibility(View.VISIBLE);
                msgIcon.setVisibility(View.VISIBLE);
                loginText.setVisibility(View.GONE);
                User user = App.getInstance().loadUser();
                if (user != null) {
                    nicknameText.setText(user.getNickName());
                    if (!StringUtils.isBlank(user.getPersonalSign())) {
                        signText.setText(user.getPersonalSign());
                    } else {
                        signText.setText("这个人太懒了,什么都没留下...");
                    }
                    if (StringUtils.isBlank(user.getAvatarImg())) {
                        if (user.getGender() == 1) {
                            avatarImage.setImageURI(Uri.parse("res://com.pelmetro.app/" + R.mipmap.portrait_male));
                        } else {
                            avatarImage.setImageURI(Uri.parse("res://com.pelmetro.app/" + R.mipmap.portrait_female));
                        }
                    } else {
                        loadImage(avatarImage, user.getAvatarImg());
                    }
                    loadImage(backgroundImage, user.getBackgroundImg());
                    if (user.getGender() == 1) {
                        genderIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_boy));
                    } else {
                        genderIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_girl));
                    }
                    levelText.setText("lv."+user.getLevel());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUnreadNotice() {
        dbUtils = App.getInstance().getDbUtils();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean unread = false;
                List<Linkman> list = null;
                try {
                    list = dbUtils.findAll(Linkman.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getLetterCount() > 0) {
                            unread = true;
                        }
                    }
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = unread;
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    @Subscriber
    private void updateMessage(boolean unreadPage) {
        if (unreadPage) {
            newMessagePoint.setVisibility(View.VISIBLE);
        } else {
            newMessagePoint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResult(int requestCode, Bundle data) {
        switch (requestCode) {
            case 448:
                updateUserInfo(data);
                break;
            case 449:
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loginText = (TextView) findView(R.id.tv_login);
        nicknameText = (TextView) findView(R.id.tv_nickname);
        signText = (TextView) findView(R.id.tv_personal_sign);
        feedNumText = (TextView) findView(R.id.tv_feed_num);
        eventNumText = (TextView) findView(R.id.tv_event_num);
        travelNumText = (TextView) findView(R.id.tv_travel_num);
        avatarImage = (WDImageView) findView(R.id.civ_avatar);
        userInfoLayout = (LinearLayout) findView(R.id.ll_user_info);
        msgIcon = (ImageView) findView(R.id.iv_msg);
        newMessagePoint = (ImageView) findView(R.id.iv_point);
        hoursText = (TextView) findView(R.id.tv_hours);
        mailsText = (TextView) findView(R.id.tv_mails);
        genderIcon = (ImageView) findView(R.id.iv_gender);
        backgroundImage = (WDImageView) findView(R.id.iv_background);
        levelNumText = (TextView) findView(R.id.tv_level_num);
        levelText = (TextView) findView(R.id.tv_level);
        cancelLoad();
    }

    @Override
    protected void onLoadEmpty() {
        if (!App.getInstance().isLoggedIn()) {
            feedNumText.setText("");
            eventNumText.setText("");
            travelNumText.setText("");
            levelNumText.setText("");
            hoursText.setText("00:00");
            mailsText.setText("0.00");
            backgroundImage.setImageDrawable(getResources().getDrawable(R.mipmap.bg_personal));
        } else {
            Intent i = new Intent(UserLogic.actionGetUserMine);
            i.putExtra("intent_notice_id_success", 448);
            i.putExtra("intent_notice_id_failed", 449);
            dispatchIntent(i);
        }
    }

    @Override
    protected int getLayoutId() {
        EventBus.getDefault().registerSticky(this);
        return R.layout.fragment_tab_user;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent();
        switch (view.getId()) {
            case R.id.iv_msg:
                startActivity(new Intent(activity, MyMessagesActivity.class));
                break;
            case R.id.civ_avatar:
                if (checkLogin(false)) {
                    i.putExtra("intent_target_user_id", App.getInstance().getLoginUid());
                    i.setClass(activity, UserSpaceActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.ll_travels:
                i.setClass(activity, MyTravelsActivity.class);
                startActivity(i);
                break;
            case R.id.tv_login:
                if (!App.getInstance().isLoggedIn()) {
                    MiscUtils.startIntentWithRedirect(activity, new Intent(activity, LoginActivity.class), MainActivity.class.getSimpleName());
                }
                break;
            case R.id.ll_feed:
                i.setClass(activity, MyFeedActivity.class);
                startActivity(i);
                break;
            case R.id.ll_event:
                i.setClass(activity, MyEventActivity.class);
                startActivity(i);
                break;
            case R.id.tv_friend:
                i.setClass(activity, FriendForMeActivity.class);
                startActivity(i);
                break;
            case R.id.tv_club:
                startActivity(new Intent(activity, DrivingClubForMeActivity.class));
                break;
            case R.id.tv_order:
                if (checkLogin(true)) {
                    startActivity(new Intent(activity, MyOrderActivity.class));
                }
                break;
            case R.id.tv_collection:
                startActivity(new Intent(activity, MyCollectionsActivity.class));
                break;
            case R.id.ll_level:
                if(checkLogin(true)){
                    startActivity(new Intent(activity, MemberLevelActivity.class));
                }
                break;
            case R.id.tv_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TabPersonal");
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        loadUnreadNotice();
        onLoadEmpty();
        MobclickAgent.onPageStart("TabPersonal");
    }
}
