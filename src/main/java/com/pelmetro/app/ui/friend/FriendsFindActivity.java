/*
 * Runs a "find a new partner" screen. Tapping the begin text sends a random-friend request through
 * dispatchIntent and, at the same time, grows the search area and spins a search icon while random
 * distances tick. The request's answer reaches onDataReceived as notice 120 or 121 and is kept in
 * mTargetFriend, which the spin's end handler reads to fill the result card with avatar, nickname
 * and distance. Tapping the found user's logo sends a follow request. On notice 104 the search
 * area expands over the screen and shows a success image, which opens that user's space. Notices
 * are registered in initView and unregistered in release.
 */
package com.pelmetro.app.ui.friend;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.WDImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FriendsFindActivity extends BaseActivity implements AMapLocationListener {


	private FrameLayout mSearchFrame;
	private FrameLayout mContentFrame;
	private LinearLayout mSearchLayout;
	private LinearLayout mUserLayout;

	private ImageView mTopImage;
	private ImageView mSuccessImage;
	private ImageView mSearchIcon;
	private TextView mBeginText;
	private TextView mDistanceText;
	private TextView mUnitText;
	private TextView mFindFriendText;
	private TextView mLocationText;
	private TextView mUserDistanceText;

	private WDImageView mAvatarImage;
	private TextView mUserNameText;

	private WDImageView mLogoImage;
	private TextView mNicknameText;

	/**
	 * Set only when notice 120 arrives and null before that. The spin-end handler, the follow
	 * request, the user-space link and the distance code all read it.
	 */
	private Friend mTargetFriend;

	/**
	 * Created only when updateDistance finds no cached location. release() stops and destroys it.
	 */
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * Built in onCreate as RGB_565 with memory and disk caching, showing ic_no_avatar for empty or
	 * failed URIs.
	 */
	private DisplayImageOptions mDisplayOptions;

	/**
	 * 初始化控件
	 */
	private void initViews() {

		setTitleText(R.id.tv_title, "寻找新伙伴", R.color.text_header);
		initClickView(R.id.btn_back);
		mTopImage = (ImageView) findViewById(R.id.iv_top);

		mSearchFrame = (FrameLayout) findViewById(R.id.fl_search);
		mBeginText = (TextView) findViewById(R.id.tv_begin);

		mContentFrame = (FrameLayout) findViewById(R.id.fl_content);
		mSearchIcon = (ImageView) findViewById(R.id.iv_search);
		mDistanceText = (TextView) findViewById(R.id.tv_distance);
		mUnitText = (TextView) findViewById(R.id.tv_unit);
		mFindFriendText = (TextView) findViewById(R.id.tv_find_friend);
		mSearchLayout = (LinearLayout) findViewById(R.id.ll_search);
		mUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		mLocationText = (TextView) findViewById(R.id.tv_location);
		mUserDistanceText = (TextView) findViewById(R.id.tv_user_distance);

		mLogoImage = (WDImageView) findViewById(R.id.iv_logo);
		mNicknameText = (TextView) findViewById(R.id.tv_nickname);
		mSuccessImage = (ImageView) findViewById(R.id.iv_success);
		mAvatarImage = (WDImageView) findViewById(R.id.iv_avatarimg);
		mUserNameText = (TextView) findViewById(R.id.nickname);

		// Fills the header with the signed-in user's avatar and nickname. Any failure is printed
		// and swallowed, so the screen still opens.
		User user = App.getInstance().loadUser();
		if (null != user) {
			try {
				LogUtils.logInfo("user:", user.toString());
				loadImage(mAvatarImage, user.getAvatarImg());
				mUserNameText.setText(user.getNickName());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 绑定控件响应事件
	 */
	private void bindClickListeners() {
		// Every listener is the activity itself, so all four clicks land in onClick.
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_begin).setOnClickListener(this);
		findViewById(R.id.iv_logo).setOnClickListener(this);
		findViewById(R.id.iv_success).setOnClickListener(this);
	}

	/**
	 * 打开关注的用户个人空间
	 */
	private void openTargetUserSpace() {

		// Does nothing until a random friend has been received.
		if (null != mTargetFriend) {
			Intent intent = new Intent();
			intent.setClass(context, UserSpaceActivity.class);
			intent.putExtra("intent_target_user_id", mTargetFriend.getId());
			startActivity(intent);
		}
	}

	/**
	 * 显示关注成功结果
	 */
	private void showFollowSuccess() {
		ToastUtils.show(context, "关注成功");

		mSuccessImage.setVisibility(View.VISIBLE);
		mTopImage.setImageResource(R.mipmap.ic_bg_find_friend_full);

		// The top of the visible display frame is used as the status bar height. The animation
		// starts where startSearchAnimation ended (53% of the long side) and ends filling the
		// screen below a 44dp bar. Example: long side 1920 px, status bar 72 px, 44dp = 132 px at
		// density 3, so it goes from 1017.6 to 1716 px.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		float startHeight = App.getInstance().getLongSide() * 0.53F;
		float endHeight = App.getInstance().getLongSide() - MiscUtils.dpToPx(context, 44.0F) - statusBarHeight;
		// 搜索区域高度动画
		ValueAnimator headerAnim = ValueAnimator.ofFloat(startHeight, endHeight);
		headerAnim.setDuration(500);
		// 动画更新时调整搜索区域高度
		headerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float curValue = (Float) animation.getAnimatedValue();
				// Assumes the frame's parent is a LinearLayout. Setting the params each frame
				// makes the frame lay out again at the new height.
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mSearchFrame.getLayoutParams();
				param.height = (int) curValue;
				mSearchFrame.setLayoutParams(param);
			}
		});
		headerAnim.start();
	}

	/**
	 * 请求寻找好友
	 */
	private void requestFindFriend() {
		// The answer comes back asynchronously to onDataReceived as notice 120 (friend found) or
		// 121 (failure).
		Intent intent = new Intent(FriendLogic.actionFriendsRandom);
		intent.putExtra("intent_notice_id_success", 120);
		intent.putExtra("intent_notice_id_failed", 121);
		dispatchIntent(intent);
	}

	/**
	 * 开始搜索动画
	 */
	private void startSearchAnimation() {
		mBeginText.setVisibility(View.GONE);
		mSearchFrame.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.iv_find_friend)).setImageResource(R.mipmap.ic_bg_find_friend_bottom);

		// 搜索区域高度动画
		ValueAnimator headerAnim = ValueAnimator.ofFloat(0.0F, App.getInstance().getLongSide() * 0.53F);
		headerAnim.setDuration(500);
		// 动画更新时调整搜索区域高度
		headerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float curValue = (Float) animation.getAnimatedValue();
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mSearchFrame.getLayoutParams();
				param.height = (int) curValue;
				mSearchFrame.setLayoutParams(param);
			}
		});
		headerAnim.start();
		// The spin starts at once and does not wait for the friend request to answer.
		startSearching();
	}

	/**
	 * 开始搜索
	 */
	private void startSearching() {
		// nextInt(7001) yields 0..7000, so the search lasts between 3000 and 10000 ms.
		int duration = new Random().nextInt(7001) + 3000;

		// 每100毫秒刷新一次距离显示
		final Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 显示一个随机的距离值
						mDistanceText.setText(new Random().nextInt(10000) + "");
					}
				});
			}
		};
		timer.schedule(task, 0, 100);

		// duration / 1000 is integer division, so only whole turns are counted. Example: 6850 ms
		// gives 6 turns, that is -2160 degrees; the negative sign turns it counter-clockwise.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mSearchIcon, "rotation", 0F, (float) (-360.0 * (duration / 1000)));
		// The linear interpolator keeps the rotation speed constant.
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(duration);

		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// When the spin ends, the ticker stops, the search widgets are hidden and the
				// result card is shown.
				mTopImage.setImageResource(R.mipmap.ic_bg_find_friend_top);
				task.cancel();
				timer.cancel();

				mSearchLayout.setVisibility(View.GONE);
				mFindFriendText.setVisibility(View.GONE);
				mUserLayout.setVisibility(View.VISIBLE);
				mLocationText.setVisibility(View.VISIBLE);
				mUserDistanceText.setVisibility(View.VISIBLE);

				// If no friend has arrived by now, the card stays visible without a name or
				// avatar.
				if (null != mTargetFriend) {
					try {
						loadImage(mLogoImage, mTargetFriend.getAvatarImg());
						mNicknameText.setText(mTargetFriend.getNickName());
                        // Called inside the try, so a failure while computing the distance is
                        // swallowed as well.
                        updateDistance();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		anim.start();

	}


	/**
	 * 发起关注请求
	 */
	private void sendFollowRequest() {
		// Following needs a login. The result comes back as notice 104 or 105.
		if (!checkLogin(true)) {
			return;
		}
		if (null != mTargetFriend) {
			Intent intent = new Intent(FriendLogic.actionFriendApply);
			intent.putExtra("intent_target_user_id", mTargetFriend.getId());
			intent.putExtra("intent_notice_id_success", 104);
			intent.putExtra("intent_notice_id_failed", 105);
			dispatchIntent(intent);
		}
	}

    /**
     * 更新距离
     */
    private void updateDistance() {
        // Uses the app's last known location when it has one. Otherwise it starts a location
        // request, and onLocationChanged fills in the distance later. A blank formatted distance
        // hides the text view.
        AMapLocation loc = App.getInstance().getLastLocation();
        if (null != loc) {
            // The current point comes from the AMap location; the target point from the friend's
            // getLocationBaiduLat/Lng fields.
            String distanceStr = LocationUtils.formatDistance(new LatLng(loc.getLatitude(), loc.getLongitude()), mTargetFriend.getLocationBaiduLat(), mTargetFriend.getLocationBaiduLng());
            mUserDistanceText.setText("" + distanceStr);

            if (StringUtils.isBlank(distanceStr)) {
                mUserDistanceText.setVisibility(View.GONE);
            } else {
                mUserDistanceText.setVisibility(View.VISIBLE);
            }

        } else {
            mLocationClient = LocationUtils.createLocationClient(mLocationOption, this);
            mLocationClient.startLocation();
        }
    }

	@Override
	protected void onDataReceived(final int notice, Bundle data) {
		// These ids match the extras set in requestFindFriend (120/121) and sendFollowRequest
		// (104/105). Other notices are ignored.
		switch (notice) {
			case 120: {
				mTargetFriend = (Friend) data.getParcelable("FriendLogic.KEY_FRIEND");
				break;
			}
			case 121: {
				ToastUtils.show(context, "获取好友失败");
				break;
			}
			case 104: {
				showFollowSuccess();
				break;
			}
			case 105: {
				ToastUtils.show(context, "关注好友失败");
				break;
			}
		}
	}

	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(this, 120, 121, 104, 105);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
		// Only a client started by updateDistance needs stopping. The field is then cleared.
		if (null != mLocationClient) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_begin:
				// The request and the animation start together, so the result is shown only when
				// the spin ends, however early it arrives.
				requestFindFriend();
				startSearchAnimation();
				break;
			case R.id.iv_logo:
				sendFollowRequest();
				break;
			case R.id.iv_success:
				openTargetUserSpace();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_find);

        mDisplayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_no_avatar)
                .showImageOnFail(R.mipmap.ic_no_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

		initViews();
		bindClickListeners();
	}

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (null != location) {
            // Same formatting and show/hide rule as updateDistance, but for a fresh fix. The fix
            // is then passed to LocationUtils.saveLocation.
            String distanceStr = LocationUtils.formatDistance(new LatLng(location.getLatitude(), location.getLongitude()), mTargetFriend.getLocationBaiduLat(), mTargetFriend.getLocationBaiduLng());
            mUserDistanceText.setText("" + distanceStr);

            if (StringUtils.isBlank(distanceStr)) {
                mUserDistanceText.setVisibility(View.GONE);
            } else {
                mUserDistanceText.setVisibility(View.VISIBLE);
            }
            LocationUtils.saveLocation(location);
        }
    }

    @Override
	protected void onPause() {
		super.onPause();
		// The Umeng session calls are paired: pause here, resume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
