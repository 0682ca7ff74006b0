/*
 * Builds an author row in code: a round 36 dp avatar, and beside it a name with a 12 dp gender
 * icon above a smaller time line. The setters fill each part. A click on the avatar or the name
 * opens UserSpaceActivity for the id given to setTargetUserId.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.user.UserSpaceActivity;

/**
 * 动态的作者栏：圆形头像、昵称、性别图标和发布时间。点击头像或昵称进入作者的个人空间。
 */
public class FeedAvatarView extends LinearLayout implements View.OnClickListener {
	private final WDImageView avatarView;
	private final TextView nameView;
	private final ImageView genderView;
	private final TextView timeView;
	/**
	 * Stays 0 until setTargetUserId is called.
	 */
	private long targetUserId;

	public FeedAvatarView(Context context) {
		this(context, null);
	}

	public FeedAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;

		avatarView = new WDImageView(context);
		// Rounds the image as a circle through the drawee hierarchy and shows a default avatar as
		// the placeholder.
		avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
		avatarView.getHierarchy().setPlaceholderImage(R.mipmap.ic_no_avatar);
		int size = (int) (36 * density);
		addView(avatarView, new LayoutParams(size, size));

		LinearLayout info = new LinearLayout(context);
		info.setOrientation(VERTICAL);
		info.setPadding((int) (8 * density), 0, 0, 0);
		addView(info, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout nameRow = new LinearLayout(context);
		nameRow.setOrientation(HORIZONTAL);
		nameRow.setGravity(Gravity.CENTER_VERTICAL);
		info.addView(nameRow);
		nameView = new TextView(context);
		nameView.setTextColor(Color.parseColor("#333333"));
		nameView.setTextSize(14);
		nameView.setSingleLine(true);
		nameRow.addView(nameView);
		genderView = new ImageView(context);
		int icon = (int) (12 * density);
		LayoutParams genderParams = new LayoutParams(icon, icon);
		genderParams.leftMargin = (int) (4 * density);
		nameRow.addView(genderView, genderParams);

		timeView = new TextView(context);
		timeView.setTextColor(Color.parseColor("#999999"));
		timeView.setTextSize(11);
		info.addView(timeView);

		// Only the avatar and the name respond to clicks; the gender icon and the time line do
		// not.
		avatarView.setOnClickListener(this);
		nameView.setOnClickListener(this);
	}

	public void setAvatarUrl(String url) {
		// A null URL is passed on as a null Uri rather than parsed.
		avatarView.setImageURI(url == null ? null : Uri.parse(url));
	}

	public void setUserName(String name) {
		nameView.setText(name);
	}

	/**
	 * 1为男，其他为女
	 */
	public void setGender(int gender) {
		// Any value other than 1, including 0, shows the female icon.
		genderView.setImageResource(gender == 1 ? R.mipmap.ic_sex_man : R.mipmap.ic_sex_woman);
	}

	public void setTime(String time) {
		timeView.setText(time);
	}

	public void setTargetUserId(long userId) {
		targetUserId = userId;
	}

	@Override
	public void onClick(View v) {
		// An id of 0 means no user has been set, so the click does nothing. Otherwise the id is
		// sent as a long extra under intent_target_user_id.
		if (targetUserId != 0) {
			Intent intent = new Intent(getContext(), UserSpaceActivity.class);
			intent.putExtra("intent_target_user_id", targetUserId);
			getContext().startActivity(intent);
		}
	}
}
