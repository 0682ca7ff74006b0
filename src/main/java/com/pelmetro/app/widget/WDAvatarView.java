/*
 * Compound user header made of an avatar loaded through Fresco, a name, a gender icon or
 * age-and-gender badge, and an info block with title and subtitle. Every constructor inflates the
 * same layout through initViews, and the setters only change the child views found there. The info
 * block stays hidden until a title or subtitle setter runs. A tap on the avatar opens
 * UserSpaceActivity only after bindUserSpaceClick is given a non-zero user id.
 */
package com.pelmetro.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;

public class WDAvatarView extends RelativeLayout {
	/**
	 * Kept so the avatar click listener can start UserSpaceActivity.
	 */
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout rootLayout;

	private WDImageView avatarView;
	private TextView userNameView, ageGenderView;
	private ImageView genderIcon;
	private TextView titleView;
	private TextView subTitleView;
	private LinearLayout infoLayout;

	public WDAvatarView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);

		initViews();
	}

	public WDAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);

		initViews();
	}

	public WDAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		inflater = LayoutInflater.from(context);

		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WDAvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		inflater = LayoutInflater.from(context);

		initViews();
	}

	/**
	 * Inflating with a null parent ignores the layout root's own layout_ attributes before it is
	 * added here. The info block starts gone, so a header without title or subtitle takes no space
	 * for it.
	 */
	public void initViews() {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.view_avatar, null);
		addView(rootLayout);

		avatarView = (WDImageView) rootLayout.findViewById(R.id.avatar_iv_avatar);
		userNameView = (TextView) rootLayout.findViewById(R.id.avatar_tv_username);
		genderIcon = (ImageView) rootLayout.findViewById(R.id.avatar_iv_gender);
		ageGenderView = (TextView) rootLayout.findViewById(R.id.tv_age_gender);
		titleView = (TextView) rootLayout.findViewById(R.id.avatar_tv_title);
		subTitleView = (TextView) rootLayout.findViewById(R.id.avatar_tv_sub_title);
		infoLayout = (LinearLayout) rootLayout.findViewById(R.id.avatar_info_layout);

		infoLayout.setVisibility(GONE);
	}
	
	/**
	 * 跳转到用户空间
	 * 
	 * @param userId
	 */
	public void bindUserSpaceClick(final long userId) {
		// A zero id registers nothing and does not remove an earlier listener, so a reused view
		// keeps the previous user's click target.
		if (userId != 0) {
			avatarView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("intent_target_user_id", userId);
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 隐藏头像
	 */
	public void hideAvatar() {
		avatarView.setVisibility(GONE);
	}

	/**
	 * 显示头像
	 * 
	 * @param url
	 */
	public void setAvatarUrl(String url) {
		// The image is decoded scaled toward a 70dp square whatever size the view has, and drawn
		// progressively as data arrives.
		int widthPx = MiscUtils.dpToPx(getContext(), 70);
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
				.setProgressiveRenderingEnabled(true).setResizeOptions(new ResizeOptions(widthPx, widthPx)).build();
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
		avatarView.setController(controller);
	}

	/**
	 * 设置feed 头像
	 */
	public void setFeedAvatar() {
		// Edits the existing layout params in place to a 34dp square; the decode size chosen in
		// setAvatarUrl stays 70dp.
		ViewGroup.LayoutParams params = avatarView.getLayoutParams();
		params.width = MiscUtils.dpToPx(getContext(), 34);
		params.height = MiscUtils.dpToPx(getContext(), 34);
		avatarView.setLayoutParams(params);
	}

	/**
	 * 设置性别
	 * 
	 * @param gender
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setGender(int gender) {
		// Only 1 selects the male icon; 0, 2 or any other value shows the female icon.
		if (gender == 1) {
			genderIcon.setImageResource(R.mipmap.ic_sex_man);
		} else {
			genderIcon.setImageResource(R.mipmap.ic_sex_woman);
		}
	}

	/**
	 * 设置用户性别和年龄
	 * 
	 * @param gender
	 * @param age
	 */
	public void setGenderAndAge(int gender, int age) {
		// Replaces the plain gender icon with a text badge; an age of 0 or below leaves the badge
		// with only its icon and background.
		genderIcon.setVisibility(GONE);// 隐藏性别图标
		ageGenderView.setVisibility(VISIBLE);
		ageGenderView.setText(age > 0 ? age + "" : "");
		Drawable drawable;
		if (gender == 1) {
			ageGenderView.setBackgroundResource(R.drawable.shape_bg_man);
			drawable = getResources().getDrawable(R.mipmap.ic_user_gender_man);
			// setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds
			// are set to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			ageGenderView.setCompoundDrawables(drawable, null, null, null);
		} else {
			ageGenderView.setBackgroundResource(R.drawable.shape_bg_women);
			drawable = getResources().getDrawable(R.mipmap.ic_user_gender_women);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			ageGenderView.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * 设置副标题
	 * 
	 * @param subTitle
	 */
	public void setSubTitle(String subTitle) {
		// The info block is shown even when the subtitle is blank and hidden, so the title can
		// appear alone.
		subTitleView.setText(subTitle);
		if (!StringUtils.isBlank(subTitle)) {
			subTitleView.setVisibility(VISIBLE);
		} else {
			subTitleView.setVisibility(GONE);
		}
		infoLayout.setVisibility(VISIBLE);
	}

	/**
	 * 设置副标题, 并设置icon
	 * 
	 * @param subTitle
	 * @param textColor
	 * @param iconResId
	 */
	@SuppressWarnings("deprecation")
	public void setSubTitle(String subTitle, int textColor, int iconResId) {
		subTitleView.setText(subTitle);
		// 设置副标题文字颜色
		if (textColor > 0) {
			int resColor = getResources().getColor(textColor);
			subTitleView.setTextColor(resColor);
		}
		// 设置副标题前的icon
		if (iconResId > 0) {
			Drawable drawable = getResources().getDrawable(iconResId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			subTitleView.setCompoundDrawables(drawable, null, null, null);
			int padding = MiscUtils.dpToPx(getContext(), 3);
			subTitleView.setCompoundDrawablePadding(padding);
		}
		if (!StringUtils.isBlank(subTitle)) {
			subTitleView.setVisibility(VISIBLE);
		} else {
			subTitleView.setVisibility(GONE);
		}
		infoLayout.setVisibility(VISIBLE);
	}

	/**
	 * 标题占满剩余宽度
	 */
	public void setSubTitleFixed() {
		// Weight 1 with MATCH_PARENT makes titleView take the width left over in its row; these
		// params require that its parent is a LinearLayout.
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		titleView.setLayoutParams(titleLp);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		if (!StringUtils.isBlank(title)) {
			titleView.setVisibility(VISIBLE);
		} else {
			titleView.setVisibility(GONE);
		}
		infoLayout.setVisibility(VISIBLE);
	}

	/**
	 * 设置标题，并设置icon
	 * 
	 * @param title
	 * @param textColor
	 * @param iconResId
	 */
	@SuppressWarnings("deprecation")
	public void setTitle(String title, int textColor, int iconResId) {
		titleView.setText(title);
		// 设置标题文字颜色
		if (textColor > 0) {
			int resColor = getResources().getColor(textColor);
			titleView.setTextColor(resColor);
		}
		// 设置标题前的icon
		if (iconResId > 0) {
			Drawable drawable = getResources().getDrawable(iconResId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			titleView.setCompoundDrawables(drawable, null, null, null);
			int padding = MiscUtils.dpToPx(getContext(), 3);
			titleView.setCompoundDrawablePadding(padding);
		}
		if (!StringUtils.isBlank(title)) {
			titleView.setVisibility(VISIBLE);
		} else {
			titleView.setVisibility(GONE);
		}
		infoLayout.setVisibility(VISIBLE);
	}

	/**
	 * 设置标题，并设置icon
	 * 
	 * @param title
	 * @param textColor
	 * @param iconResId
	 * @param textSize
	 */
	@SuppressWarnings("deprecation")
	public void setTitle(String title, int textColor, int iconResId, float textSize) {
		titleView.setText(title);
		// 设置标题文字颜色
		if (textColor > 0) {
			int resColor = getResources().getColor(textColor);
			titleView.setTextColor(resColor);
		}
		// 设置标题前的icon
		if (iconResId > 0) {
			Drawable drawable = getResources().getDrawable(iconResId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			titleView.setCompoundDrawables(drawable, null, null, null);
			int padding = MiscUtils.dpToPx(getContext(), 3);
			titleView.setCompoundDrawablePadding(padding);
		}
		if (!StringUtils.isBlank(title)) {
			titleView.setVisibility(VISIBLE);
		} else {
			titleView.setVisibility(GONE);
		}
		// TextView.setTextSize(float) reads the value in sp; 0 or less keeps the current size.
		if (textSize > 0) {
			titleView.setTextSize(textSize);
		}
		infoLayout.setVisibility(VISIBLE);
	}

	/**
	 * 设置用户名
	 * 
	 * @param name
	 */
	public void setUserName(String name) {
		// Appending an empty string shows a null name as the word null rather than clearing the
		// text. The shadow has radius 1 and no offset, and it stays on the view after the
		// two-argument setter is called.
		userNameView.setText(name + "");
		userNameView.setShadowLayer(1.f, 0.f, 0.f, getResources().getColor(R.color.text_in_pic_shadow));
	}

	/**
	 * 设置用户名，并设置用户名颜色
	 * 
	 * @param userName
	 * @param textColor
	 */
	public void setUserName(String userName, int textColor) {
		userNameView.setText(userName + "");
		// Adds no shadow, unlike the one-argument version; textColor is a color resource id and 0
		// keeps the current color.
		if (textColor > 0) {
			userNameView.setTextColor(getResources().getColor(textColor));
		}
	}
}
