/*
 * Collects a trip event's title, dates, start and target landmarks, description texts, price and a
 * cropped cover image, then publishes it. Each selector opens a child activity under its own
 * request code, and onActivityResult stores the returned value in a field and shows it in the
 * matching TextView. Cover images come through ImagePickerHelper, where camera and album results
 * are both passed on to cropping before coverPath is set. submitEvent checks the fields in a fixed
 * order and builds a TripCreateReq. It then writes the compressed cover on a worker thread and
 * messages publishHandler, which sends the request. The outcome arrives in onDataReceived as event
 * 158 or 159; both dismiss the loading popup, and success opens a dialog that offers a friend
 * invitation.
 */
package com.pelmetro.app.ui.event;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelmetro.app.R;
import com.pelmetro.app.api.request.TripCreateReq;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.common.SelectorDateActivity;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.ImagePickerHelper;
import com.pelmetro.app.utils.ImageUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 发布活动
 * 
 */
public class EventPublishActivity extends BaseActivity {

	/**
	 * Request codes that tell the four child activities apart in onActivityResult. Every OK
	 * result, whatever its code, is also handed to photoPicker after the switch.
	 */
	private static final int REQUEST_DATE = 200;
	private static final int REQUEST_START_LOCATION = 300;
	private static final int REQUEST_TARGET_LOCATION = 400;
	private static final int REQUEST_OTHER_DETAIL = 500;
	/**
	 * Shown while a publish is in flight. It is dismissed on either outcome event and again in
	 * onDestroy, so it cannot outlive the window.
	 */
	private PopupWindow loadingPopup;
	private TextView dateText;
	private TextView startText;
	private TextView targetText;
	private TextView detailText;
	private ImagePickerHelper photoPicker;
	private ImageView coverImage;
	private TextView changeCoverText;
	private EditText titleEdit;
	private EditText amountEdit;
	private View addCoverLayout;
	private RelativeLayout rootLayout;

	/**
	 * Set only by onCropResult; submitEvent refuses to publish while it is blank.
	 */
	private String coverPath;
	private String startDate;
	private String endDate;
	private LandMarkPoi startPoi;
	private LandMarkPoi targetPoi;
	/**
	 * These stay null until the detail screen returns. submitEvent requires tripDesc and tripCost
	 * to be non-null but accepts empty strings, and tripOther may stay null.
	 */
	private String tripDesc;
	private String tripCost;
	private String tripOther;

	private Dialog successDialog;
	private Event publishedEvent;
	/**
	 * Built in submitEvent and then shared by the cover-writing thread and publishHandler.
	 */
	private TripCreateReq publishRequest;
	private String poiJson;

	// sends the publish request once the cover file has been attached
	private Handler publishHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A Handler built without a Looper binds to the looper of the thread that creates it.
			// That is the main thread, where the activity is constructed, so the request is sent
			// from there. The null check skips a message that arrives when no request has been
			// built.
			if (publishRequest != null) {
				EventLogic.publishEvent(publishRequest);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_publish);
		// Created before any click listener is bound, so the picture dialog and onActivityResult
		// can always use it.
		photoPicker = new ImagePickerHelper(this);
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		dateText.setOnClickListener(this);
		startText.setOnClickListener(this);
		targetText.setOnClickListener(this);
		detailText.setOnClickListener(this);
		changeCoverText.setOnClickListener(this);
		addCoverLayout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (loadingPopup != null) {
			loadingPopup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
		// Subscribes this screen to app events 158 and 159, which are delivered to onDataReceived;
		// release unregisters it.
		App.getInstance().registerActivityEvents(context, 158, 159);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	protected void onDataReceived(int eventType, Bundle bundle) {
		switch (eventType) {
		case 159:
			MobclickAgent.onEvent(context, "EventPublishFailed");
			if (loadingPopup != null) {
				loadingPopup.dismiss();
			}
			ToastUtils.show(context, "活动发布失败！");
			break;
		case 158:
			MobclickAgent.onEvent(context, "EventPublishSuccess");
			if (loadingPopup != null) {
				loadingPopup.dismiss();
			}
			// The event is read before the dialog opens because the invite button needs its id. If
			// the bundle has no data_object, publishedEvent stays null and the invite button only
			// closes the dialog.
			publishedEvent = bundle.getParcelable("data_object");
			showSuccessDialog();
			ToastUtils.show(context, "活动发布成功！");
			break;
		}

	}

	private void showSuccessDialog() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflate.inflate(R.layout.inc_publish_success_dialog, null);
		dialogView.findViewById(R.id.iv_cancle).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_invite_friend).setOnClickListener(this);
		successDialog = new Dialog(context, R.style.MyDialog);
		successDialog.setContentView(dialogView);
		Window dialogWindow = successDialog.getWindow();
		// 定义一个WindowManager.LayoutParams对象
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width and height both take four fifths of App.getShortSide(), so the dialog is square.
		// For example, a short side of 1080 gives 4320 / 5 = 864, and 1081 also truncates to 864.
		lp.width = (App.getInstance().getShortSide() * 4) / 5;
		lp.height = (App.getInstance().getShortSide() * 4) / 5;
		dialogWindow.setAttributes(lp);
		// With cancel disabled, back cannot close the dialog, so the user must choose close (which
		// finishes) or invite.
		successDialog.setCancelable(false);
		successDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are used. A cancelled selector leaves the earlier date, POI or
		// detail values untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_DATE:
				startDate = data.getStringExtra("startDate");
				endDate = data.getStringExtra("endDate");
				LogUtils.logInfo("app", "startDate:" + startDate + "...endDate:" + endDate);
				// Shows both dates joined by a dash, for example "2020-01-01 一 2020-01-03".
				dateText.setText(startDate + " 一 " + endDate);
				break;
			case REQUEST_START_LOCATION:
				startPoi = (LandMarkPoi) data.getExtras().get("poiInfo");
				// The text is cleared first, so a result without a POI shows an empty field.
				// startPoi is then null, and submitEvent will ask for a start point again.
				startText.setText("");
				if (startPoi != null) {
					startText.setText(startPoi.getTitle());
				}
				break;
			case REQUEST_TARGET_LOCATION:
				targetPoi = (LandMarkPoi) data.getExtras().get("poiInfo");
				targetText.setText("");
				if (targetPoi != null) {
					targetText.setText(targetPoi.getTitle());
				}
				break;
			case REQUEST_OTHER_DETAIL:
				if (resultCode == RESULT_OK) {
					tripDesc = data.getStringExtra("intent_trip_desc");
					tripCost = data.getStringExtra("intent_trip_cost");
					tripOther = data.getStringExtra("intent_trip_other");
				}
				break;
			}

			// Runs after the switch for every OK result. Camera and album paths are both sent to
			// cropImage, and only onCropResult changes the cover.
			photoPicker.onActivityResult(requestCode, resultCode, data, new ImagePickerHelper.OnImageResultListener() {
				@Override
				public void onCameraResult(String cameraPath) {
					photoPicker.cropImage(cameraPath);
				}

				@Override
				public void onAlbumResult(String albumPath) {
					photoPicker.cropImage(albumPath);
				}

				@Override
				public void onCropResult(String cropPath) {
					coverPath = cropPath;

					// The first crop swaps the add-cover placeholder for the change-cover link;
					// later crops just replace the image.
					if (addCoverLayout.getVisibility() == View.VISIBLE) {
						addCoverLayout.setVisibility(View.GONE);
					}

					changeCoverText.setVisibility(View.VISIBLE);
					Glide.with(context).load(cropPath).into(coverImage);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// One handler serves both the page's buttons and the success dialog's buttons, which
		// showSuccessDialog wires to this activity.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.fl_add_cover:
		case R.id.tv_change_cover:
			showPictureDialog();
			break;
		case R.id.tv_selector_date:
			Intent intent = new Intent(context, SelectorDateActivity.class);
			startActivityForResult(intent, REQUEST_DATE);
			break;
		case R.id.tv_selector_start:
			startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), REQUEST_START_LOCATION);
			break;
		case R.id.tv_selector_target:
			startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), REQUEST_TARGET_LOCATION);
			break;
		case R.id.tv_btn_detail:
			Intent i = new Intent(context, SelectorTextareaActivity.class);
			i.putExtra("intent_title", "活动说明");
			i.putExtra("intent_trip_desc", tripDesc);
			i.putExtra("intent_trip_cost", tripCost);
			i.putExtra("intent_trip_other", tripOther);
			startActivityForResult(i, REQUEST_OTHER_DETAIL);
			break;
		case R.id.tv_tool:
			submitEvent();
			break;
		case R.id.iv_cancle:
			successDialog.dismiss();
			finish();
			break;
		case R.id.btn_invite_friend:
			successDialog.dismiss();
			// The invite screen receives the new event's id with type 2. This page finishes only
			// when an event is available to invite to.
			if (publishedEvent != null) {
				Intent inviteIntent = new Intent(context, FriendsInviteActivity.class);
				inviteIntent.putExtra("intent_id", publishedEvent.getId());
				inviteIntent.putExtra("intent_type", 2);
				startActivity(inviteIntent);
				finish();
			}
			break;
		}
	}

	private void submitEvent() {
		// Only the first failing check is reported. For example, a 13-character title with no
		// dates shows only the length message. Length is counted in Java chars after trimming.
		if (StringUtils.isBlank(titleEdit.getText())) {
			ToastUtils.show(context, "请填写行活动标题");
		} else if (titleEdit.getText().toString().trim().length() > 12) {
			ToastUtils.show(context, "标题最长为12个字");
		} else if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
			ToastUtils.show(context, "请选择出发日期");
		} else if (startPoi == null) {
			ToastUtils.show(context, "请选择出发地");
		} else if (targetPoi == null) {
			ToastUtils.show(context, "请选择目的地");
		} else if (tripDesc == null) {
			ToastUtils.show(context, "请填写活动说明");
		} else if (tripCost == null) {
			ToastUtils.show(context, "请填写费用装备说明");
		} else if (StringUtils.isBlank(coverPath)) {
			ToastUtils.show(context, "请选择活动封面");
		} else {
			// The loading popup is anchored to rootLayout and stays up until onDataReceived or
			// onDestroy dismisses it.
			loadingPopup = MiscUtils.showLoadingPopup(context, "正在发布", rootLayout);
			publishRequest = new TripCreateReq(300002);
			// itinerary as a JSON array of start and target points
			StringBuilder poiBuilder = new StringBuilder();
			// Builds text such as
			// [{"name":"A","locationBaiduLat":"30.5","locationBaiduLng":"114.3"},{"name":"B",...}],
			// where every value is a quoted string.
			poiBuilder.append("[{");
			if (startPoi != null) {
				poiBuilder.append("\"name\":\"" + startPoi.getTitle()).append("\",\"locationBaiduLat\":\"" + startPoi.getLatitude());
				poiBuilder.append("\",\"locationBaiduLng\":\"" + startPoi.getLongitude());
			}
			poiBuilder.append("\"},{");
			if (targetPoi != null) {
				poiBuilder.append("\"name\":\"" + targetPoi.getTitle()).append("\",\"locationBaiduLat\":\"" + targetPoi.getLatitude());
				poiBuilder.append("\",\"locationBaiduLng\":\"" + targetPoi.getLongitude());
			}
			poiBuilder.append("\"}]");
			poiJson = poiBuilder.toString();
			publishRequest.setTitle(titleEdit.getText().toString().trim());
			publishRequest.setStartDate(startDate);
			publishRequest.setEndDate(endDate);
			publishRequest.setItinerary(poiJson);
			publishRequest.setDes(tripDesc);
			// The amount field is optional; its text is parsed with 0.0 as the fallback value.
			publishRequest.setPrice(StringUtils.parseDoubleOr(amountEdit.getText().toString(), 0.0));
			publishRequest.setCostEquipment(tripCost);
			publishRequest.setOther(tripOther);
			// Compressing and writing the cover runs off the main thread. publishHandler is messaged
			// only after the file param is added, so the request never goes out without the cover.
			new Thread() {
				@Override
				public void run() {
					publishRequest.addFileParam("cover", saveCoverToFile(coverPath));
					publishHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	public String saveCoverToFile(String origPath) {
		// Runs on the worker thread. It loads a compressed bitmap of the cropped image, writes it
		// into the app's private files directory under a timestamp name and returns that path for
		// addFileParam.
		Bitmap toSave = ImageUtils.loadCompressedBitmap(origPath);

		// set destination path
		String targetPath = getApplicationContext().getFilesDir().getPath() + "/" + ImageUtils.getTimeStamp();

		ImageUtils.saveBitmapToFile(toSave, targetPath);
		return targetPath;
	}

	private void initViews() {
		// Sets the title bar and action text and looks up the form views. It must run before
		// bindListeners, which uses these fields.
		setTitleText(R.id.tv_title, "发布活动", R.color.white);
		initClickView(R.id.btn_back);
		setActionText(R.id.tv_tool, "提交", R.color.white);
		coverImage = (ImageView) findViewById(R.id.cover_img);
		changeCoverText = (TextView) findViewById(R.id.tv_change_cover);

		rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
		titleEdit = (EditText) findViewById(R.id.et_title);
		amountEdit = (EditText) findViewById(R.id.et_amount);
		dateText = (TextView) findViewById(R.id.tv_selector_date);
		startText = (TextView) findViewById(R.id.tv_selector_start);
		targetText = (TextView) findViewById(R.id.tv_selector_target);
		detailText = (TextView) findViewById(R.id.tv_btn_detail);
		addCoverLayout = findViewById(R.id.fl_add_cover);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session for this page; onResume starts it.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void showPictureDialog() {
		// Choice 0 opens the album and choice 1 the camera, so this mapping depends on the order
		// of the choose_picture array.
		String[] chooseItems = getResources().getStringArray(R.array.choose_picture);
		DialogUtils.showChoiceDialog(this, "选择图片", chooseItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handlePictureChoice(which);
			}
		}).show();
	}

	private void handlePictureChoice(int index) {
		switch (index) {
		case 0:
			photoPicker.openAlbum();
			break;
		case 1:
			openCamera();
			break;
		}
	}

	private void openCamera() {
		// Runtime permission checks apply only from API 23. Below that, the camera permission is
		// granted at install and the photo is taken at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

			if (permission != PackageManager.PERMISSION_GRANTED) {
				// Request code 1001 is matched in onRequestPermissionsResult, which takes the
				// photo if the user grants permission.
				requestPermissions(new String[] { Manifest.permission.CAMERA }, 1001);

			} else {
				photoPicker.takePhoto();
			}

		} else {
			photoPicker.takePhoto();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1001) {
			// When the permission is denied, or the request was interrupted (empty results), no
			// photo is taken and the user is asked to enable it in the system settings.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				photoPicker.takePhoto();
			} else {
				Toast.makeText(context, "请在系统中开启应用的摄像头权限！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
