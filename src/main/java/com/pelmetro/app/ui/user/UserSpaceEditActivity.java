/*
 * Shows a user's profile in a pull-to-zoom scroll view and lets the owner edit it field by field.
 * onCreate takes the User and UserCar from the launching intent, builds the scroll view, binds
 * views and listeners, switches to the edit layout and fills every field. Most edits (dialogs, tag
 * changes, results from picker screens) write the new value into both the shared User and a
 * pending UserParams, set hasChanges and call submitUserParams, which dispatches one update
 * intent. Background results (city and province lists, update failures, car data, follow and
 * unfollow outcomes) come back through onDataReceived under the numeric codes registered in
 * initView. A picture goes from album or camera to a crop, then to a multipart upload, with
 * pictureType choosing background or avatar.
 */
package com.pelmetro.app.ui.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiClient;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiUrls;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.core.AppStorage;
import com.pelmetro.app.dict.Dictionaries;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.entity.Province;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.entity.UserCar;
import com.pelmetro.app.entity.UserParams;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.common.ProvinceSelectActivity;
import com.pelmetro.app.ui.common.SelectorTagsActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.event.SelectorLandmarkActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.ImagePickerHelper;
import com.pelmetro.app.utils.ImageUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StatusBarUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.CircleImageView;
import com.pelmetro.app.widget.DateSelectDialog;
import com.pelmetro.app.widget.TagGroup;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.pulltozoomview.PullToZoomScrollViewEx;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.functions.Action1;

public class UserSpaceEditActivity extends BaseActivity implements PullToZoomScrollViewEx.OnScrollChangeListener {

	private static final String logTag = AppStorage.cropDir;

	/**
	 * Profile being shown, read from the "intent_user" extra. Edits mutate it in place, so later
	 * "has this changed" checks compare against the latest value rather than the value loaded at
	 * start.
	 */
	private User user;
	private LinearLayout userInfoLayout;
	private WDImageView backgroundImage;
	private WDImageView avatarImage;
	private WDImageView carBrandImage;
	private ImageView backButton;
	private ImageView editButton;
	private CircleImageView avatarView;
	private Button    applyButton;
	private Button    letterButton;
	private PullToZoomScrollViewEx scrollView;

	private TextView nicknameText;
	private TextView genderText;
	private TextView emotionText;
	private TextView locationText;
	private TextView descText;
	private TextView changeBgText;

	private LinearLayout  personalSignLayout;
	private RelativeLayout eventLayout;
	private RelativeLayout travelLayout;
	private RelativeLayout usernameLayout;
	private RelativeLayout nicknameLayout;
	private RelativeLayout emailLayout;
	private RelativeLayout ageLayout;
	private RelativeLayout constellationLayout;
	private RelativeLayout genderLayout;
	private RelativeLayout emotionLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout carLayout;
	private RelativeLayout driveYearLayout;
	private RelativeLayout wantGoLayout;
	private RelativeLayout interestLayout;
	private RelativeLayout avatarLayout;

	private RelativeLayout basicInfoLayout;

	private TextView eventCountText;
	private TextView eventNameText;
	private TextView travelCountText;
	private TextView travelNameText;
	private TextView usernameText;
	private TextView emailText;
	private TextView ageText;
	private TextView constellationText;
	private TextView genderValueText;
	private TextView emotionValueText;
	private TextView cityText;
	private TextView carNameText;
	private TextView driveYearText;

	private TextView nicknameValueText;
	private TextView personalSignText;
	private TagGroup wantGoTags;
	private TagGroup interestTags;
	private TextView myInfoText;
	private TextView myCarText;
	private TextView myWantGoText;
	private TextView myInterestText;

	/**
	 * Compared with the logged-in uid in enterEditModeIfOwner, where 0 counts as no target.
	 */
	private long    targetUserId;

	/**
	 * Collects the fields changed since the last submit. submitUserParams replaces it with a fresh
	 * instance after dispatching, so each request starts from an empty object.
	 */
	private UserParams userParams;

	private Event   event;
	private Travels travels;
	/**
	 * Filled from the "intent_usercar" extra, then replaced by code 28 in onDataReceived and by
	 * the car picker result (request 200).
	 */
	private UserCar userCar;
	/**
	 * Together with city, caches the resolved location. updateLocationText stops looking things up
	 * once both are non-null.
	 */
	private Province province;
	private City     city;

	/**
	 * Set by onCropResult and read by uploadImage, which rescales the cropped file from this path
	 * for display after a successful upload.
	 */
	private String imagePath;
	private File imageFile;
	private Bitmap imageBitmap;
	//1是背景图片 2是头像
	private int pictureType = 0;
	private RelativeLayout titleBar;
	/**
	 * Pixel height of the zoom header, 0.56 of the screen width. It is set in initScrollView and
	 * must exist before findViews derives scrollThreshold from it.
	 */
	private int headerHeight;
	/**
	 * Scroll offset at which the title bar switches from transparent to opaque in onScrollChanged.
	 */
	private int scrollThreshold;
	private ImagePickerHelper photoHelper;
	/**
	 * Loading popup shown during an upload. It is dismissed on failure, on success and in
	 * onDestroy.
	 */
	private PopupWindow uploadPopup;
	private TextView        titleText;

	DisplayImageOptions imageOptions;

	/**
	 * Chooses between follow and unfollow when the apply button is pressed. It flips only when the
	 * success codes 122 or 124 arrive.
	 */
	private boolean isFollowing = false;

	/**
	 * Gate for submitUserParams. Each edit sets it just before calling submit, and submit clears
	 * it, so a submit with no pending edit dispatches nothing.
	 */
	private boolean hasChanges = false;
	private final boolean editable = true;

	/**
	 * Filled each time the emotion dialog opens. selectRadioButton walks every entry and checks
	 * the ones whose tag matches.
	 */
	List<RadioButton> emotionButtons = new ArrayList<>();
	List<RadioButton> driveYearButtons = new ArrayList<>();

	/**
	 * Opens a bottom dialog with two rows. Gender 1 pre-checks the male button and 2 the female
	 * one; any other value leaves both unchecked. Tapping a row updates the label from
	 * Dictionaries.genders and submits only when the choice is new.
	 */
	private void showGenderDialog() {
		RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.inc_gender_select, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		// The AlertDialog is shown first, because it installs its own content when shown; setting
		// the window content afterwards replaces that content with the inflated layout.
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		RelativeLayout rl_man = (RelativeLayout) dialogLayout.findViewById(R.id.rll_gender_man);
		RelativeLayout rl_woman = (RelativeLayout) dialogLayout.findViewById(R.id.rll_gender_woman);
		RadioButton male = (RadioButton) dialogLayout.findViewById(R.id.rb_gender_man);
		RadioButton female = (RadioButton) dialogLayout.findViewById(R.id.rb_gender_woman);

		if (user.getGender() == 1) {
			male.setChecked(true);
			female.setChecked(false);
		}
		if (user.getGender() == 2) {
			female.setChecked(true);
			male.setChecked(false);
		}
		rl_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				male.setChecked(true);
				female.setChecked(false);
				genderValueText.setText(Dictionaries.genders.get(1));
				// Both the user and the pending params are checked, so a tap that repeats the
				// current or already-pending gender sends nothing.
				if (user.getGender() != 1 && userParams.getGender() != 1) {
					hasChanges = true;
					userParams.setGender(1);
					user.setGender(1);
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
		rl_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				female.setChecked(true);
				male.setChecked(false);
				genderValueText.setText(Dictionaries.genders.get(2));
				if (user.getGender() != 2 && userParams.getGender() != 2) {
					hasChanges = true;
					userParams.setGender(2);
					user.setGender(2);
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * The emotion dialog works the same way as the gender dialog, but the tags 1 to 3 on the
	 * buttons act as the keys into Dictionaries.marriageStatuses. A tap also copies the new label
	 * into the header's emotionText.
	 */
	private void showEmotionDialog() {
		RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.emotion_select, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		RelativeLayout single = (RelativeLayout) dialogLayout.findViewById(R.id.rll_emotion_single);
		RelativeLayout loved = (RelativeLayout) dialogLayout.findViewById(R.id.rll_emotion_loved);
		RelativeLayout married = (RelativeLayout) dialogLayout.findViewById(R.id.rll_emotion_married);
		RadioButton singleButton = (RadioButton) dialogLayout.findViewById(R.id.rb_emotion_single);
		RadioButton lovedButton = (RadioButton) dialogLayout.findViewById(R.id.rb_emotion_loved);
		RadioButton marriedButton = (RadioButton) dialogLayout.findViewById(R.id.rb_emotion_married);
		singleButton.setTag(1);
		lovedButton.setTag(2);
		marriedButton.setTag(3);
		emotionButtons.add(singleButton);
		emotionButtons.add(lovedButton);
		emotionButtons.add(marriedButton);
		// Status 0 means unset, so no button is pre-selected.
		if(user.getEmotionStatus()!=0) {
			selectRadioButton(emotionButtons,user.getEmotionStatus());
		}
		single.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emotionValueText.setText(Dictionaries.marriageStatuses.get(1));
				emotionText.setText(emotionValueText.getText());
				selectRadioButton(emotionButtons,1);
				if (user.getEmotionStatus() != 1) {
					hasChanges = true;
					userParams.setEmotionStatus(1);
					user.setEmotionStatus(1);
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
		loved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				emotionValueText.setText(Dictionaries.marriageStatuses.get(2));
				emotionText.setText(emotionValueText.getText());
				selectRadioButton(emotionButtons,2);
				if (user.getEmotionStatus() != 2) {
					hasChanges = true;
					userParams.setEmotionStatus(2);
					user.setEmotionStatus(2);
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
		married.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emotionValueText.setText(Dictionaries.marriageStatuses.get(3));
				emotionText.setText(emotionValueText.getText());
				selectRadioButton(emotionButtons,3);
				if (user.getEmotionStatus() != 3) {
					hasChanges = true;
					userParams.setEmotionStatus(3);
					user.setEmotionStatus(3);
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Offers five driving-year rows whose button tags are codes 1 to 5, the keys into
	 * Dictionaries.drivingYears. The fourth and fifth rows carry codes 4 and 5, not a year count.
	 * UserCar keeps the value as a string, which parseIntOr turns into a code, with 0 when it is
	 * missing or unparsable; for example, "3" pre-checks the third button.
	 */
	private void showDriveYearDialog() {
		RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.drive_year_select, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		RelativeLayout oneyear = (RelativeLayout) dialogLayout.findViewById(R.id.rll_drive_year_one);
		RelativeLayout twoyear = (RelativeLayout) dialogLayout.findViewById(R.id.rll_drive_year_two);
		RelativeLayout threeyear = (RelativeLayout) dialogLayout.findViewById(R.id.rll_drive_year_three);
		RelativeLayout fiveyear = (RelativeLayout) dialogLayout.findViewById(R.id.rll_drive_year_five);
		RelativeLayout tenyear = (RelativeLayout) dialogLayout.findViewById(R.id.rll_drive_year_ten);
		RadioButton oneyearButton = (RadioButton) dialogLayout.findViewById(R.id.rb_drive_year_one);
		RadioButton twoyearButton = (RadioButton) dialogLayout.findViewById(R.id.rb_drive_year_two);
		RadioButton threeyearButton = (RadioButton) dialogLayout.findViewById(R.id.rb_drive_year_three);
		RadioButton fiveyearButton = (RadioButton) dialogLayout.findViewById(R.id.rb_drive_year_five);
		RadioButton tenyearButton = (RadioButton) dialogLayout.findViewById(R.id.rb_drive_year_ten);
		oneyearButton.setTag(1);
		twoyearButton.setTag(2);
		threeyearButton.setTag(3);
		fiveyearButton.setTag(4);
		tenyearButton.setTag(5);
		driveYearButtons.add(oneyearButton);
		driveYearButtons.add(twoyearButton);
		driveYearButtons.add(threeyearButton);
		driveYearButtons.add(fiveyearButton);
		driveYearButtons.add(tenyearButton);
		if(userCar!=null&&StringUtils.parseIntOr(userCar.getDriveYears(), 0)!=0) {
			selectRadioButton(driveYearButtons,StringUtils.parseIntOr(userCar.getDriveYears(), 0));
		}
		oneyear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				driveYearText.setText(Dictionaries.drivingYears.get(1));
				selectRadioButton(driveYearButtons, 1);
				// Without a car the choice always submits; the car's own field is updated only
				// when a car exists.
				if (userCar == null || StringUtils.parseIntOr(userCar.getDriveYears(), 0) != 1) {
					hasChanges = true;
					userParams.setDriveYears(1);
					if (userCar != null) userCar.setDriveYears("1");
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
		twoyear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				driveYearText.setText(Dictionaries.drivingYears.get(2));
				selectRadioButton(driveYearButtons,2);
				if (userCar == null || StringUtils.parseIntOr(userCar.getDriveYears(), 0) != 2) {
					hasChanges = true;
					userParams.setDriveYears(2);
					if (userCar != null) userCar.setDriveYears("2");
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
		threeyear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				driveYearText.setText(Dictionaries.drivingYears.get(3));
				selectRadioButton(driveYearButtons,3);
				if (userCar == null || StringUtils.parseIntOr(userCar.getDriveYears(), 0) != 3) {
					hasChanges = true;
					userParams.setDriveYears(3);
					if (userCar != null) userCar.setDriveYears("3");
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
		fiveyear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				driveYearText.setText(Dictionaries.drivingYears.get(4));
				selectRadioButton(driveYearButtons,4);
				if (userCar == null || StringUtils.parseIntOr(userCar.getDriveYears(), 0) != 4) {
					hasChanges = true;
					userParams.setDriveYears(4);
					if (userCar != null) userCar.setDriveYears("4");
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
		tenyear.setOnClickListener(new View.OnClickListener() {
			@Override

			public void onClick(View view) {
				driveYearText.setText(Dictionaries.drivingYears.get(5));
				selectRadioButton(driveYearButtons,5);
				if (userCar == null || StringUtils.parseIntOr(userCar.getDriveYears(), 0) != 5) {
					hasChanges = true;
					userParams.setDriveYears(5);
					if (userCar != null) userCar.setDriveYears("5");
					submitUserParams();
				}
				dialog.dismiss();
			}
		});
	}


	/**
	 * 关注此用户
	 */
	private void followUser() {
		// Disables the button until the follow result arrives. Code 122 or 123 in onDataReceived
		// re-enables it.
		if (user != null) {
			applyButton.setClickable(false);
			// FriendLogic handles the request and reports back with the success or failure code
			// passed as an extra.
			Intent intent = new Intent(FriendLogic.actionFriendApply);
			intent.putExtra("intent_target_user_id", user.getId());
			intent.putExtra("intent_notice_id_success", 122);
			intent.putExtra("intent_notice_id_failed", 123);
			dispatchIntent(intent);
		}
	}

	/**
	 * 私信
	 */
	private void openPrivateMessage() {
		// Passes id, nickname and avatar so the message screen can show the other user without
		// loading them again.
		if (user != null) {
			Intent intent = new Intent(context, PrivateMessageActivity.class);
			intent.putExtra("intent_target_user_id", user.getId());
			intent.putExtra("intent_target_user_name", user.getNickName());
			intent.putExtra("intent_target_user_avatar", user.getAvatarImg());
			startActivity(intent);
		}
	}

	/**
	 * 取消关注此用户
	 */
	private void unfollowUser() {
		// Mirrors followUser, with result codes 124 and 125.
		if (user != null) {
			applyButton.setClickable(false);
			Intent intent = new Intent(FriendLogic.actionFriendCancel);
			intent.putExtra("intent_target_user_id", user.getId());
			intent.putExtra("intent_notice_id_success", 124);
			intent.putExtra("intent_notice_id_failed", 125);
			dispatchIntent(intent);
		}
	}


	/**
	 * 更新用户信息
	 */
	private synchronized void submitUserParams() {
		// Synchronized, so two edits that arrive close together cannot both pass the check and
		// send the same params twice. Success and failure come back as 26 and 27; initView
		// registers only 27, so onDataReceived sees failures only.
		if (hasChanges) {
			hasChanges = false;
			Intent intent = new Intent(UserLogic.actionUpdateUserInfo);
			intent.putExtra("intent_notice_id_success", 26);
			intent.putExtra("intent_notice_id_failed", 27);
			intent.putExtra("intent_user_params", userParams);
			dispatchIntent(intent);
			// A new object after dispatch keeps later edits from being added to the params just
			// sent.
			userParams = new UserParams();
		}
	}

	/**
	 * 弹出选择图片菜单
	 */
	private void showPictureChooser() {
		// The index of the tapped entry goes to onPictureSourceSelected: 0 for the album, 1 for
		// the camera.
		DialogUtils.showChoiceDialog(
				this,
				"选择图片",
				getResources().getStringArray(R.array.choose_picture),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onPictureSourceSelected(which);
					}
				}
		).show();
	}

	/**
	 * Posts the cropped file as multipart form data with a 60000 ms timeout. The private-token
	 * header comes from the stored, encrypted token. pictureType picks the form field,
	 * "backgroundImg" for 1 and "avatarImg" for 2; any other value sends no file part.
	 */
	private void uploadImage() {
		String url = ApiUrls.getUrl(110004);
		HttpUtils httpUtils = new HttpUtils(60000);
		RequestParams params = new RequestParams();
		params.addHeader("private-token", DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token")));
		params.addHeader("User-Agent", ApiClient.getUserAgent());
		//params
		if (pictureType == 1) {
			params.addBodyParameter("backgroundImg", imageFile, "image/jpeg");
		} else if (pictureType == 2) {
			params.addBodyParameter("avatarImg", imageFile, "image/jpeg");
		}
		//请求接口
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				url,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						LogUtils.logInfo("APP", "HttpException:" + e.toString());
						LogUtils.logInfo("APP", "HttpException:" + s);
						if (uploadPopup != null) {
							uploadPopup.dismiss();
						}
						ToastUtils.show(context, "上传失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (uploadPopup != null) {
							uploadPopup.dismiss();
						}
						// the response body carries the login key, so only the status is logged
						LogUtils.logInfo("APP", "responseInfo:" + responseInfo.statusCode);
						JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
						// A "code" of 0 in the body means success. The page then shows the local
						// cropped file rather than downloading the new URL: the background is
						// scaled to fit 800x800, and the avatar to 200x200 with corners rounded at
						// 34dp.
						if (jsonObject.getIntValue("code") == 0) {
							ToastUtils.show(context, "上传成功");
							if (pictureType == 1) {
								imageBitmap = ImageUtils.loadScaledBitmap(imagePath, 800, 800);
								backgroundImage.setImageBitmap(imageBitmap);
							} else if (pictureType == 2) {
								imageBitmap = ImageUtils.loadScaledBitmap(imagePath, 200, 200);
								Bitmap roundedBitmap = ImageUtils.getRoundedBitmap(imageBitmap, (float) MiscUtils.dpToPx(context, 34.0F));
								avatarView.setImageBitmap(roundedBitmap);
								avatarImage.setImageBitmap(roundedBitmap);
							}
							// This local User shadows the field. Only the stored preferences are
							// refreshed from it, including the re-encrypted login key; the field
							// keeps its old image URLs.
							User user = JSON.parseObject(jsonObject.getString("result"), User.class);
							App.getInstance().setPref("user.uid", String.valueOf(user.getId()));
							App.getInstance().setPref("user.username", String.valueOf(user.getUserName()));
							App.getInstance().setPref("user.nickname", String.valueOf(user.getNickName()));
							App.getInstance().setPref("private_token", DesUtil.encrypt("YOUR_DES_KEY", String.valueOf(user.getLoginKey())));
							App.getInstance().setPref("user.avatar", String.valueOf(user.getAvatarImg()));
							App.getInstance().setPref("user.gender", String.valueOf(user.getGender()));
							App.getInstance().setPref("user.age", String.valueOf(user.getAge()));
							App.getInstance().setPref("user.phone", String.valueOf(user.getTelPhone()));
							App.getInstance().setPref("user.backgroundImg", String.valueOf(user.getBackgroundImg()));
						} else {
							ToastUtils.show(context, "上传失败");
							if (uploadPopup != null) {
								uploadPopup.dismiss();
							}
						}
					}
				}
		);
	}

	/**
	 * Checks the button whose Integer tag equals index and unchecks the rest. For example, index 2
	 * on the emotion list checks only the "loved" button. An index with no matching tag leaves
	 * every button unchecked.
	 */
	private void selectRadioButton(List<RadioButton> radioButtons,int index) {
		for(RadioButton radioButton:radioButtons) {
			if(index==(Integer)radioButton.getTag()) {
				radioButton.setChecked(true);
			}else {
				radioButton.setChecked(false);
			}
		}
	}
	/**
	 * 根据选择图片的来源进行处理
	 */
	private void onPictureSourceSelected(int which) {
		switch (which) {
			case 0:
				photoHelper.openAlbum();
				break;
			case 1:
				// The camera needs a runtime permission. takePhoto runs only if it is granted;
				// otherwise a toast points the user to system settings.
				RxPermissions.getInstance(this).request(new String[]{Manifest.permission.CAMERA}).subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean aBoolean) {
						if (aBoolean) {
							photoHelper.takePhoto();
						} else {
							ToastUtils.show(context, "请在系统设置中开启相机权限");
						}
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * 绑定用户信息
	 */
	private void bindUserInfo() {
		// Fills every field from user and userCar. When user is null, nothing is bound.
		if (user != null) {
			loadImage(backgroundImage, user.getBackgroundImg());
			loadImage(avatarImage, user.getAvatarImg());
			usernameText.setText(user.getUserName());
			emailText.setText(user.getEmail());
			nicknameValueText.setText(user.getNickName());
			ageText.setText(user.getAge() + "");
			// The month from parseDate is read through getMonth(), which is zero-based here, hence
			// the + 1. A birthday of "1990-03-21" gives getMonth 2, so zodiacName receives 3 and
			// 21.
			constellationText.setText(StringUtils.isBlank(user.getBirthday()) ? "" : DateUtils.zodiacName(DateUtils.parseDate(user.getBirthday()).getMonth() + 1, DateUtils.parseDate(user.getBirthday()).getDate()));

			// Gender values other than 1 and 2 leave the label as it was in the layout.
			if (user.getGender() == 1) {
				genderValueText.setText("男");
			} else if (user.getGender() == 2) {
				genderValueText.setText("女");
			}
			emotionValueText.setText(Dictionaries.marriageStatuses.get(user.getEmotionStatus()));
			personalSignText.setText(user.getPersonalSign());
			// Resolves the city id to names, possibly by requesting lists whose answers arrive
			// later.
			updateLocationText();
			if (userCar != null) {
				carNameText.setText(userCar.getCarBrand());
				loadImage(carBrandImage, userCar.getBrandImg());

				// The stored string becomes a code from 1 to 5 that indexes the same dictionary
				// the drive-year dialog uses.
				driveYearText.setText(Dictionaries.drivingYears.get(StringUtils.parseIntOr(userCar.getDriveYears(), 0)));
			}

			if (!StringUtils.isBlank(user.getWantGo())) {
				// Tags are stored as one underscore-joined string, so "a_b" shows as two tags.
				wantGoTags.setTags(user.getWantGo().split("_"));
				wantGoTags.setIsAppendMode(false);
			}
			if (!StringUtils.isBlank(user.getInterest())) {
				interestTags.setTags(user.getInterest().split("_"));
				interestTags.setIsAppendMode(false);
			}


			titleText.setText(user.getNickName() + "");
		}
	}


	/**
	 * 初始化滚动视图
	 */
	private void initScrollView()
	{
		// Inflates the header, zoom and content parts separately and hands them to the scroll
		// view. Parallax is turned off and overscroll glow is suppressed.
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);

		View headView = LayoutInflater.from(this).inflate(R.layout.inc_personal_head, null, false);
		View zoomView = LayoutInflater.from(this).inflate(R.layout.inc_personal_zoom, null, false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.inc_personal_content, null, false);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);

		scrollView.setParallax(false);
		scrollView.setHideHeader(false);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		// The header keeps a fixed aspect ratio: a 1080 px wide screen gives (int)(1080 * 0.56) =
		// 604 px.
		headerHeight = (int) (screenWidth * 0.56f);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, headerHeight);
		scrollView.setHeaderLayoutParams(lp);

		// The activity receives scroll offsets in onScrollChanged to drive the title bar.
		scrollView.setOnScrollChangeListener(this);
	}

	/**
	 * 绑定控件
	 */
	private void findViews() {
		// Binds every view field. Must run after initScrollView, because the scroll content
		// holding these ids is inflated there, and because headerHeight is needed below.
		initEmptyLayout(R.id.error_layout);
		userInfoLayout = (LinearLayout) findViewById(R.id.ll_user_info);
		//个人基本信息
		backgroundImage = (WDImageView) findViewById(R.id.iv_bg_img);
		backButton = (ImageView) findViewById(R.id.iv_left_back);
		editButton = (ImageView) findViewById(R.id.iv_edit);
		avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
		applyButton = (Button) findViewById(R.id.btn_apply);
		letterButton = (Button) findViewById(R.id.btn_letter);
		titleText = (TextView) findViewById(R.id.tv_title);
		avatarImage = (WDImageView) findViewById(R.id.civ_user_avatar);
		nicknameText = (TextView) findViewById(R.id.tv_user_nickname);
		genderText = (TextView) findViewById(R.id.tv_user_gender);
		emotionText = (TextView) findViewById(R.id.tv_user_emotion);
		locationText = (TextView) findViewById(R.id.tv_user_location);
		descText = (TextView) findViewById(R.id.tv_user_desc);
		changeBgText = (TextView) findViewById(R.id.tv_change_bg);


		basicInfoLayout=(RelativeLayout) findViewById(R.id.rl_user_info);
		avatarLayout = (RelativeLayout) findViewById(R.id.rl_user_avatar);
		eventLayout = (RelativeLayout) findViewById(R.id.rl_event);
		travelLayout = (RelativeLayout) findViewById(R.id.rl_travel);
		usernameLayout = (RelativeLayout) findViewById(R.id.rl_username);
		nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
		emailLayout = (RelativeLayout) findViewById(R.id.rl_email);
		ageLayout = (RelativeLayout) findViewById(R.id.rl_age);
		constellationLayout = (RelativeLayout) findViewById(R.id.rl_constellation);
		genderLayout = (RelativeLayout) findViewById(R.id.rl_gender);
		emotionLayout = (RelativeLayout) findViewById(R.id.rl_emotion);
		cityLayout = (RelativeLayout) findViewById(R.id.rl_city_name);
		personalSignLayout = (LinearLayout) findViewById(R.id.rl_personal_sign);
		carLayout = (RelativeLayout) findViewById(R.id.rl_car_name);
		driveYearLayout = (RelativeLayout) findViewById(R.id.rl_drive_year);
		wantGoLayout = (RelativeLayout)findViewById(R.id.rl_want_go);
		interestLayout = (RelativeLayout)findViewById(R.id.rl_interest);

		eventCountText = (TextView) findViewById(R.id.tv_event_num);
		eventNameText = (TextView) findViewById(R.id.tv_event_name);
		travelCountText = (TextView) findViewById(R.id.tv_travel_num);
		travelNameText = (TextView) findViewById(R.id.tv_travel_name);
		usernameText = (TextView) findViewById(R.id.tv_username);
		nicknameValueText = (TextView) findViewById(R.id.tv_nickname);
		emailText = (TextView) findViewById(R.id.tv_email);
		ageText = (TextView) findViewById(R.id.tv_age);
		constellationText = (TextView) findViewById(R.id.tv_constellation);
		genderValueText = (TextView) findViewById(R.id.tv_gender);
		emotionValueText = (TextView) findViewById(R.id.tv_emotion);
		cityText = (TextView) findViewById(R.id.tv_city_name);
		personalSignText = (TextView) findViewById(R.id.tv_personal_sign);
		carBrandImage = (WDImageView) findViewById(R.id.car_brand);
		carNameText = (TextView) findViewById(R.id.tv_car_name);
		driveYearText = (TextView) findViewById(R.id.tv_drive_year);
		wantGoTags = (TagGroup)findViewById(R.id.tag_group_want_go);
		interestTags = (TagGroup)findViewById(R.id.tag_group_interest);
		myInfoText = (TextView)findViewById(R.id.tv_my_info);
		myCarText = (TextView)findViewById(R.id.tv_my_car);
		myWantGoText = (TextView)findViewById(R.id.tv_my_want_go);
		myInterestText = (TextView)findViewById(R.id.tv_my_interest);

		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		// mutate() gives this view its own drawable state, so setting alpha to 0 does not change
		// other views that share the same background.
		titleBar.getBackground().mutate().setAlpha(0);

		// The bar turns opaque once the header has scrolled up by its height minus the bar height.
		// For example, a 604 px header and a 144 px header_height give 460 px.
		scrollThreshold = headerHeight - getResources().getDimensionPixelSize(R.dimen.header_height);
		// Top padding pushes the title bar content below the status bar.
		titleBar.setPadding(0, StatusBarUtils.getStatusBarHeight((Context) context), 0, 0);

		// The helper is created here because onActivityResult forwards every result to it.
		photoHelper = new ImagePickerHelper(this);
	}

	/**
	 * 绑定事件监听器
	 */
	private void setClickListeners() {
		// The activity itself is the click listener; onClick dispatches by view id.
		editButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		applyButton.setOnClickListener(this);
		letterButton.setOnClickListener(this);

		eventLayout.setOnClickListener(this);
		travelLayout.setOnClickListener(this);

		avatarView.setOnClickListener(this);
		changeBgText.setOnClickListener(this);

		avatarLayout.setOnClickListener(this);
		eventLayout.setOnClickListener(this);
		travelLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		constellationLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		emotionLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		personalSignLayout.setOnClickListener(this);
		carLayout.setOnClickListener(this);
		driveYearLayout.setOnClickListener(this);
		wantGoLayout.setOnClickListener(this);
		interestLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		personalSignLayout.setOnClickListener(this);


		// Each tag change recomputes the whole underscore-joined string and submits it
		// immediately.
		wantGoTags.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
			@Override
			public void onTagAdded(TagGroup tagGroup, String tag) {
				String wantGo = StringUtils.join(tagGroup.getTags(), "_");
				hasChanges = true;
				userParams.setWantGo(wantGo);
				user.setWantGo(wantGo);
				submitUserParams();
			}

			@Override
			public void onTagRemoved(TagGroup tagGroup, String tag) {

				// The loop filters the removed tag out of whatever getTags returns. For example,
				// removing "b" from [a, b, c] builds "a_" and then "a_c".
				String[] tags = tagGroup.getTags();
				String wantGo="";
				for (int i = 0; i < tags.length; i++) {
					if(!tag.equals(tags[i])) {
						wantGo+=tags[i];
						if(i<tags.length-1) {
							wantGo+="_";
						}
					}
				}
				hasChanges = true;
				userParams.setWantGo(wantGo);
				user.setWantGo(wantGo);
				submitUserParams();
			}
		});
		interestTags.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
			@Override
			public void onTagAdded(TagGroup tagGroup, String tag) {
				String interest = StringUtils.join(tagGroup.getTags(), "_");
				hasChanges = true;
				userParams.setInterest(interest);
				user.setInterest(interest);
				submitUserParams();
			}

			@Override
			public void onTagRemoved(TagGroup tagGroup, String tag) {
				String[] tags = tagGroup.getTags();
				String wantGo="";
				for (int i = 0; i < tags.length; i++) {
					if(!tag.equals(tags[i])) {
						wantGo+=tags[i];
						if(i<tags.length-1) {
							wantGo+="_";
						}
					}
				}
				hasChanges = true;
				userParams.setInterest(wantGo);
				user.setInterest(wantGo);
				submitUserParams();
			}
		});
		// Both tag groups start in non-append mode.
		wantGoTags.setIsAppendMode(false);
		interestTags.setIsAppendMode(false);
	}

	/**
	 * 初始化为编辑模式
	 */
	private void initEditLayout() {
		// Called unconditionally from onCreate, so the page always opens in edit mode whatever
		// targetUserId holds.
		showEditLayout();
	}

	/**
	 * 如果是本人则进入编辑模式
	 */
	private void enterEditModeIfOwner() {
		// Edit mode is entered only when a real target id (non-zero) equals the logged-in user's
		// uid.
		boolean relatedId = targetUserId != 0 && targetUserId == App.getInstance().getLoginUid();
		if (relatedId) {
			showEditLayout();
		}
	}

	/**
	 * 切换到编辑模式显示布局
	 */
	private void showEditLayout() {
		// Hides the elements used only when viewing (event and travel rows, basic info, follow,
		// letter and edit buttons) and shows the editable rows and the change-background link.
		eventLayout.setVisibility(View.GONE);
		travelLayout.setVisibility(View.GONE);
		basicInfoLayout.setVisibility(View.GONE);
		applyButton.setVisibility(View.GONE);
		letterButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		changeBgText.setVisibility(View.VISIBLE);
		avatarLayout.setVisibility(View.VISIBLE);
		myInfoText.setVisibility(View.VISIBLE);
		usernameLayout.setVisibility(View.VISIBLE);
		nicknameLayout.setVisibility(View.VISIBLE);
		ageLayout.setVisibility(View.VISIBLE);
		constellationLayout.setVisibility(View.VISIBLE);
		genderLayout.setVisibility(View.VISIBLE);
		emotionLayout.setVisibility(View.VISIBLE);
		cityLayout.setVisibility(View.VISIBLE);
		personalSignLayout.setVisibility(View.VISIBLE);
		myCarText.setVisibility(View.VISIBLE);
	}


	/**
	 * 请求省列表
	 */
	private void requestProvinceList() {
		// CityLogic loads the list in the background. onDataReceived cases 2 and 4 then call
		// updateLocationText again to retry the lookup.
		Intent intent = new Intent(CityLogic.provinceAction);
		dispatchIntent(intent);
	}

	/**
	 * 请求城市列表
	 */
	private void requestCityList() {
		Intent intent = new Intent(CityLogic.cityAction);
		dispatchIntent(intent);
	}

	/**
	 * 更新地点文本内容
	 */
	private void updateLocationText() {
		// A positive city id is resolved through CityLogic's caches. A missing city requests the
		// city list, and a missing province requests the province list. When both are found, the
		// text becomes "Province-City" and the header shows the city. Once both fields are set,
		// later calls change nothing. A non-positive id shows "未知" in both places.
		if (StringUtils.parseLong(user.getUserCity()) > 0) {
			if (city == null || province == null) {
				city = CityLogic.findCityById(StringUtils.parseLong(user.getUserCity()));
				if (city == null) {
					requestCityList();
				} else {
					Province foundProvince = CityLogic.findProvinceById(city.getProvinceId().longValue());
					if (foundProvince == null) {
						requestProvinceList();
					} else {
						province = foundProvince;
						cityText.setText(province.getName() + "-" + city.getName());
						locationText.setText(city.getName());
					}
				}
			}
		} else {
			cityText.setText("未知");
			locationText.setText("未知");
		}
	}

	/**
	 * 显示出生日期选择程序
	 */
	private void showBirthdayPicker() {
		// The stored birthday is expected as year-month-day separated by "-". Its three parts seed
		// the dialog, and empty strings are passed when no birthday is set.
		String year = "";
		String month = "";
		String day = "";
		if (user != null && !StringUtils.isBlank(user.getBirthday())) {
			year = user.getBirthday().split("-")[0];
			month = user.getBirthday().split("-")[1];
			day = user.getBirthday().split("-")[2];
		}


		new DateSelectDialog(context, year, month, day) {
			@Override
			public void onConfirm(String year, String month, String day) {
				Calendar calendar = Calendar.getInstance();
				// Age is the current calendar year minus the birth year, ignoring month and day; a
				// difference of 30 shows "30岁".
				ageText.setText((calendar.get(Calendar.YEAR) - Integer.parseInt(year) + "岁"));
				constellationText.setText(DateUtils.zodiacName(Integer.parseInt(month), Integer.parseInt(day)));
				String birthday = year + "-" + month + "-" + day;
				// Submits only when the rebuilt string differs from the stored birthday, so
				// confirming the same date sends nothing.
				if (!birthday.equals(user.getBirthday())) {
					hasChanges = true;
					userParams.setBirthday(birthday);
					user.setBirthday(birthday);
					submitUserParams();
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void updateTitle(String year, String month, String day, TextView titleText) {
				Calendar calendar = Calendar.getInstance();
				// Live preview in the dialog title while the wheels move, using the same age and
				// zodiac rules as onConfirm.
				titleText.setText("年龄：" + (calendar.get(Calendar.YEAR) - Integer.parseInt(year)) + "        星座：" + DateUtils.zodiacName(Integer.parseInt(month), Integer.parseInt(day)));
			}
		};
	}

	@Override
	protected void onDataReceived(int what, Bundle bundle) {
		// Handles the codes registered in initView; any other code is ignored.
		switch (what) {
			case 2:

				// Location is refreshed only while the province/city cache is still incomplete.
				if (province != null && city != null) {
				} else {
					updateLocationText();
				}
				break;
			case 4:

				if (province != null && city != null) {
				} else {
					updateLocationText();
				}
				break;
			case 27:
				// Network, request and connect errors fail silently here; any other error shows
				// the server's error_msg.
				int errorCode = bundle.getInt("error_code");
				if (errorCode == ApiErrors.NETWORK_ERROR) {
				} else if (errorCode == ApiErrors.REQUEST_ERROR) {
				} else if (errorCode == ApiErrors.CONNECT_ERROR) {
				} else {
					ToastUtils.show(context, bundle.getString("error_msg"));
				}
				break;
			case 28:
				// Stores the car only. The car row is not redrawn until the next bind or the next
				// pick.
				userCar = bundle.getParcelable(UserLogic.keyUserCar);
				break;
			case 122: {
				// Each follow result re-enables the button that followUser or unfollowUser
				// disabled. Only the success codes change the label and isFollowing.
				applyButton.setClickable(true);
				applyButton.setText("已关注");
				ToastUtils.show(context, "关注成功");
				isFollowing = true;
				break;
			}
			case 123: {
				applyButton.setClickable(true);
				ToastUtils.show(context, "关注失败");
				break;
			}
			case 124: {
				applyButton.setClickable(true);
				applyButton.setText("+关注");
				ToastUtils.show(context, "取消关注成功");
				isFollowing = false;
				break;
			}
			case 125: {
				applyButton.setClickable(true);
				ToastUtils.show(context, "取消关注失败");
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onScrollChanged(int scrollY) {
		// A hard switch with no fade: above the threshold the title is hidden and the bar is fully
		// transparent; past it the title shows and the bar is fully opaque (alpha 255).
		if (scrollY < scrollThreshold) {
			titleText.setVisibility(View.GONE);
			titleBar.getBackground().mutate().setAlpha(0);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleBar.getBackground().mutate().setAlpha(255);
		}
	}

	@Override
	protected void initView() {
		// These codes must match the cases in onDataReceived; release unregisters them all.
		App.getInstance().registerActivityEvents(this, 2, 4, 22, 23, 27, 28, 122, 123, 124, 125);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 100 city, 200 car, 300 interests, 400 landmark, 600 nickname, 700
		// personal sign. Afterwards every result also goes to photoHelper, which handles its own
		// codes.
		switch (requestCode) {
			case 100:
				if (resultCode == Activity.RESULT_OK) {
					Province province = data.getParcelableExtra("intent_province");
					City city = data.getParcelableExtra("intent_city");
					String name = "";
					if (province != null) {
						name += province.getName() + "-";
						this.province = province;
					}
					if (city != null) {
						name += city.getName();
						this.city = city;
						// No change when the picked city equals the user's city or one already
						// pending in userParams.
						if (city.getId() == StringUtils.parseIntOr(user.getUserCity(), 0) || (city.getId() + "").equals(userParams.getUserCity())) {
							//城市未改变，不进行操作
						} else {
							hasChanges = true;
							userParams.setUserCity(city.getId() + "");
							user.setUserCity(city.getId() + "");
							submitUserParams();
							locationText.setText(city.getName());
						}
					}
					// The label is built from whatever came back: both names give "Province-City",
					// and a province alone gives "Province-".
					cityText.setText(name);
				}
				break;
			case 200:
				if (resultCode == Activity.RESULT_OK) {
					// A car without a positive id takes the id of the car already held, so it
					// stays tied to the same record. No update is submitted here.
					UserCar userCar = data.getParcelableExtra("intent_user_car");
					App.getInstance().getImageLoader().displayImage(userCar.getBrandImg(), carBrandImage, imageOptions);
					carNameText.setText(userCar.getCarBrand());
					if (userCar.getId() > 0) {
						this.userCar = userCar;
					} else {
						if (this.userCar != null) {
							userCar.setId(this.userCar.getId());
						}
						this.userCar = userCar;
					}
				}
				break;
			case 300:
				if (resultCode == Activity.RESULT_OK) {
					// Rebuilds the underscore-joined string, skipping tags already in it. For
					// example, [hiking, music, hiking] becomes "hiking_music". The string check is
					// on substrings, not whole tags.
					String[] tags = (String[]) data.getCharSequenceArrayExtra("intent_tag");
					String interest = "";
					if (tags != null && tags.length > 0) {
						for (int i = 0; i < tags.length; i++) {
							if (interest.contains(tags[i])) {
								continue;
							}
							if (i > 0) {
								interest += "_";
							}
							interest += tags[i];
						}
					}
					if (!interest.equals(user.getInterest())) {

						interestTags.setTags(interest.split("_"));
						hasChanges = true;
						userParams.setInterest(interest);
						user.setInterest(interest);
						submitUserParams();
					}
				}
				// Append mode comes back on whether or not a tag was picked; onClick turned it off
				// before launching the picker.
				interestTags.setIsAppendMode(true);
				break;

			case 400:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					LandMarkPoi poiInfo = bundle.getParcelable("poiInfo");
					String landmark = poiInfo.getTitle();
					if(!StringUtils.isBlank(landmark)) {
						// A landmark is appended with "_" only if its title is not already in the
						// string. An empty list takes the landmark alone. submitUserParams then
						// sends only if one of these branches set hasChanges.
						if (!StringUtils.isBlank(user.getWantGo()) && !user.getWantGo().contains(landmark)) {
							hasChanges = true;
							user.setWantGo(user.getWantGo() + "_" + landmark);
						} else if(StringUtils.isBlank(user.getWantGo())){
							hasChanges = true;
							user.setWantGo(landmark);
						}
						userParams.setWantGo(user.getWantGo());
						submitUserParams();
						wantGoTags.setTags(user.getWantGo().split("_"));
					}
				}
				wantGoTags.setIsAppendMode(true);
				break;

			case 700: {
				if (resultCode == Activity.RESULT_OK) {
					String status = "";
					if (null != data && data.hasExtra("intent_content")) {
						status = data.getStringExtra("intent_content");
					}
					// The personal sign is always submitted, even when it is empty or unchanged.
					user.setPersonalSign(status);
					personalSignText.setText(status);
					hasChanges = true;
					userParams.setPersonalSign(status);
					submitUserParams();
				}
				break;
			}
			case 600: {
				if (resultCode == Activity.RESULT_OK) {
					String status = "";
					if (null != data && data.hasExtra("intent_content")) {
						status = data.getStringExtra("intent_content");
					}
					// A blank nickname is ignored. Otherwise both the edit row and the header
					// nickname are updated.
					if(!StringUtils.isBlank(status)) {
						user.setNickName(status);
						nicknameValueText.setText(status);
						hasChanges = true;
						userParams.setNickName(status);
						nicknameText.setText(nicknameValueText.getText().toString());
						submitUserParams();
					}
				}
				break;
			}
			default:
				break;
		}

		// Camera and album images go to the cropper at 16:9 for the background and 1:1 otherwise.
		// The crop result starts the upload behind a loading popup.
		photoHelper.onActivityResult(requestCode, resultCode, data, new ImagePickerHelper.OnImageResultListener() {
			@Override
			public void onCameraResult(String path) {
				if (pictureType == 1) {
					photoHelper.cropImageWithRatio(path, 16, 9);
				} else {
					photoHelper.cropImageWithRatio(path, 1, 1);
				}
			}

			@Override
			public void onAlbumResult(String path) {
				if (pictureType == 1) {
					photoHelper.cropImageWithRatio(path, 16, 9);
				} else {
					photoHelper.cropImageWithRatio(path, 1, 1);
				}
			}

			@Override
			public void onCropResult(String path) {
				imagePath = path;
				imageFile = new File(path);
				uploadPopup = MiscUtils.showLoadingPopup(context, "图片上传中...", findViewById(R.id.rl_main));
				uploadImage();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_user_avatar: {
				showPictureChooser();
				// Showing the chooser does not block, so pictureType is already set when the user
				// picks a source and the crop and upload read it.
				pictureType = 2;
				break;
			}
			case R.id.rl_gender:
				showGenderDialog();
				break;
			case R.id.rl_emotion:
				showEmotionDialog();
				break;
			case R.id.rl_age:
				showBirthdayPicker();
				break;
			case R.id.rl_personal_sign: {
				if (user != null) {
					Intent intent = new Intent(context, UserEditActivity.class);
					intent.putExtra("intent_type", 700);
					intent.putExtra("intent_content", user.getPersonalSign());
					startActivityForResult(intent, 700);
				}
				break;
			}
			case R.id.civ_avatar: {
				if (user != null) {
					ArrayList<String> list = new ArrayList<>();
					list.add(user.getAvatarImg());
					Intent intent = new Intent(context, PhotoDetailActivity.class);
					intent.putStringArrayListExtra("list", list);
					intent.putExtra("isRemote", true);
					startActivity(intent);
				}
				break;
			}
			case R.id.iv_left_back: {
				// Back leaves with RESULT_OK so the caller can reload the profile.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				break;
			}
			case R.id.iv_edit:
				enterEditModeIfOwner();
				break;
			case R.id.btn_letter:
				openPrivateMessage();
				break;
			case R.id.rl_event: {
				if (event != null) {
					Intent intent = new Intent(context, EventDetailActivity.class);
					intent.putExtra("intent_event_id", event.getId());
					startActivity(intent);
				}
				break;
			}
			case R.id.rl_travel: {
				if (travels != null) {
					Intent intent = new Intent(context, TravelsDetailActivity.class);
					intent.putExtra("intent_travels_id", travels.getId());
					intent.putExtra("intent_travels_title", travels.getTitle());
					startActivity(intent);
				}
				break;
			}
			case R.id.rl_constellation: {
				showBirthdayPicker();
				break;
			}
			case R.id.rl_city_name: {
				Intent intent = new Intent(context, ProvinceSelectActivity.class);
				// Current selections are passed to preselect the picker, with 0 when nothing is
				// cached.
				intent.putExtra("intent_province_id", province == null ? 0L : province.getId());
				intent.putExtra("intent_city_id", city == null ? 0L : city.getId().longValue());
				startActivityForResult(intent, 100);
				break;
			}
			case R.id.rl_car_name:
				Intent intent = new Intent(context, UserCarActivity.class);
				intent.putExtra("intent_user_car", userCar);
				startActivityForResult(intent, 200);
				break;
			case R.id.rl_drive_year:
				showDriveYearDialog();
				break;
			case R.id.rl_want_go: {
				// Append mode stays off while the landmark picker is open; result 400 switches it
				// back on.
				wantGoTags.setIsAppendMode(false);
				startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), 400);
				break;
			}
			case R.id.rl_interest: {
				Intent appTagIntent = new Intent(context, SelectorTagsActivity.class);
				appTagIntent.putExtra("intent_tag_TYPE", 4);
				// The current interests preselect the tag picker; result 300 rebuilds the string
				// from its answer.
				appTagIntent.putExtra("intent_tag", interestTags.getTags());
				interestTags.setIsAppendMode(false);
				startActivityForResult(appTagIntent, 300);
				break;
			}
			case R.id.rl_nickname:{
				if (user != null) {
					Intent nicknameIntent = new Intent(context, UserEditActivity.class);
					nicknameIntent.putExtra("intent_type", 600);
					nicknameIntent.putExtra("intent_content", user.getNickName());
					startActivityForResult(nicknameIntent, 600);
				}
				break;
			}
			case R.id.tv_change_bg:
				showPictureChooser();
				pictureType = 1;
				break;
			case R.id.btn_apply:
				// Follow or unfollow depending on the state confirmed by the last result code.
				if (isFollowing) {
					unfollowUser();
				} else {
					followUser();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the extras must be read before binding, and initScrollView must run
		// before findViews, which needs headerHeight. userParams must exist before any edit can
		// fire.
		super.onCreate(savedInstanceState);
		applyStatusBar(this);
		//获取数据
		user = getIntent().getParcelableExtra("intent_user");
		userCar = getIntent().getParcelableExtra("intent_usercar");
		setContentView(R.layout.activity_new_user_space);
		initScrollView();
		//绑定控件，事件，初始化
		findViews();
		setClickListeners();
		userParams = new UserParams();
		initEditLayout();
		bindUserInfo();
		emptyLayout.setErrorType(4);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes a popup left by an upload still in flight, so the popup window does not outlive
		// the activity.
		if (uploadPopup != null) {
			uploadPopup.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK and finishes, then still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session calls are paired across onPause and onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
