/*
 * Lets the signed-in user fill in a profile and then submit it before reaching the main screen.
 * The profile fields are avatar, nickname, gender, relationship status, birthday and personal
 * signature. Field edits collect in userParams; nickname and signature come back from
 * UserEditActivity, while gender, status and birthday come from bottom dialogs. The avatar flow
 * goes gallery or camera, then the system crop activity, then an immediate multipart POST whose
 * response refreshes stored user preferences. Pressing "完成" dispatches userParams as an intent
 * with notice ids 26/27, and onDataReceived reacts to those ids. Capture and crop paths survive
 * activity recreation through the saved-instance bundle.
 */
package com.pelmetro.app.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pelmetro.app.entity.User;
import com.pelmetro.app.entity.UserParams;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.FileUtils;
import com.pelmetro.app.utils.ImageUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.DateSelectDialog;
import com.pelmetro.app.widget.WDImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 完善个人资料界面
 */
public class CompleteUserinfoActivity extends BaseActivity {

    // 图片路径
    private static final String IMAGE_DIR = AppStorage.cropDir;
    /**
     * Filled only after a successful upload, by decoding the cropped file at a reduced size.
     */
    private Bitmap avatarBitmap; // 头像位图
    /**
     * Set by buildCropOutputUri or restored in onCreate; uploadAvatar sends this file, so it must
     * point at the crop output before request code 0 returns.
     */
    private File cropFile; // 剪裁后的图片文件
    private String capturePath; // 拍照原图
    private String cropPath; // 剪切后的照片
    /**
     * Where the camera writes the full photo; read back in onActivityResult for request code 1
     * instead of the returned intent.
     */
    private Uri captureUri; // 拍照原图
    private Uri cropUri; // 裁剪后的照片

    private WDImageView avatarView;
    private TextView nicknameText;
    private TextView genderText;
    private TextView emotionText;
    private TextView ageText;
    private TextView personalSignText;

    private UserParams userParams;
    private User user;


    /**
     * Opens the system crop action on the given image with a 1:1 aspect ratio, writing into a new
     * file from buildCropOutputUri. Its result returns with request code 0, which triggers
     * uploadAvatar. buildCropOutputUri also sets cropPath, cropFile and cropUri as a side effect,
     * so this must run before any upload.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", buildCropOutputUri(uri));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }

    /**
     * A non-blank birthday is split on "-" and must have at least three parts (year, month, day),
     * or the indexing throws. A blank birthday passes empty strings to the dialog.
     */
    private void showBirthdayPicker(String birthday) {
        String year = "";
        String month = "";
        String day = "";
        // 如果之前有生日数据
        if (!StringUtils.isBlank(birthday)) {
            String[] b = birthday.split("-");
            year = b[0];
            month = b[1];
            day = b[2];
        }
        new DateSelectDialog(context, year, month, day) {
            @Override
            public void updateTitle(String year, String month, String day,
                                    TextView tv) {
                // Age is the current calendar year minus the chosen year, ignoring month and day.
                // For example, a year 30 below the current one shows 30 even if the birthday has
                // not come yet. The zodiac name comes from DateUtils using month and day.
                tv.setText("年龄：" +
                        (Calendar.getInstance().get(Calendar.YEAR) - Integer
                                .parseInt(year)) +
                        "        " +
                        "星座：" + DateUtils.zodiacName(Integer.parseInt(month),
                        Integer.parseInt(day)));
            }

            @Override
            public void onConfirm(String year, String month, String day) {
                Calendar birth = Calendar.getInstance();
                // Stored as year-month-day joined with hyphens, which is the same format
                // showBirthdayPicker splits on the next open. The label shows this date string,
                // not a computed age.
                String age = year + "-" + month + "-" + day;
                ageText.setText(age);
                userParams.setBirthday(age);
            }

            @Override
            public void onCancel() {
            }
        };
    }

    /**
     * 设置情感状况 过程：遍历所有的选项button，使它不是当前的全部设置为未选中，
     * 使传入的int类型的保持类型相对应的button，保持选中
     *
     * @param empStatusBtns button列表
     * @param statusCode    情感状况类型
     */
    private void selectEmotionButton(List<RadioButton> empStatusBtns,
                                     int statusCode) {
        // Every button's tag must be an Integer status code (set in showEmotionDialog), because a
        // missing tag fails when unboxed. With statusCode 2, only the button tagged 2 stays
        // checked and the rest are cleared.
        for (RadioButton radioButton : empStatusBtns) {
            if (statusCode == ((Integer) radioButton.getTag()).intValue()) {
                radioButton.setChecked(true);
                continue;
            }
            radioButton.setChecked(false);
        }
    }

    /**
     * 生成剪裁图片输出路径
     *
     * @param origUri 原始Uri
     * @return 输出的Uri
     */
    private Uri buildCropOutputUri(Uri origUri) {
        // Creates the crop directory only when external storage is mounted. The output name is a
        // per-second timestamp plus the source file's extension, falling back to jpg when none is
        // found. For example, a picked ".../x.png" becomes "wedrive_crop_<timestamp>.png" under
        // IMAGE_DIR.
        String cropImageName = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(IMAGE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        String uuid = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());

        // Tries the direct path first and falls back to a media-store lookup for content URIs, so
        // the extension can be read from either kind of source.
        String orignFilename = ImageUtils.getSdcardPath(origUri);
        if (StringUtils.isBlank(orignFilename)) {
            orignFilename = ImageUtils.getMediaFilePath(this, origUri);
        }
        String origExtension = FileUtils.getFileExtension(orignFilename);
        if (StringUtils.isBlank(origExtension)) {
            origExtension = "jpg";
        }
        cropImageName = "wedrive_crop_" + uuid + "." + origExtension;
        cropPath = IMAGE_DIR + cropImageName;
        cropFile = new File(cropPath);
        cropUri = Uri.fromFile(cropFile);
        return cropUri;
    }

    /**
     * 选择头像方式对应事件
     *
     * @param which 0:从图库获取,1：拍照获取
     */
    private void onPickSourceSelected(int which) {
        // which is the index into R.array.choose_picture; any index other than 0 or 1 does
        // nothing.
        switch (which) {
            case 0:// 去图库选取
                pickFromGallery();
                break;
            case 1:// 去拍照
                takePhoto();
                break;
        }
    }

    /**
     * Codes 1 and 2 mean male and female; any other code opens with neither button checked. The
     * dialog is shown first, then its window content is swapped for the inflated layout and pinned
     * to the bottom of the screen.
     */
    private void showGenderDialog(final int genderCode) {
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                context).inflate(R.layout.inc_gender_select, null);
        final android.app.Dialog dialog = new AlertDialog.Builder(context)
                .create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
        RelativeLayout rlm = (RelativeLayout) layout.findViewById(R.id.rll_gender_man);
        RelativeLayout rln = (RelativeLayout) layout.findViewById(R.id.rll_gender_woman);
        final RadioButton rbm = (RadioButton) layout.findViewById(R.id.rb_gender_man);
        final RadioButton rbn = (RadioButton) layout.findViewById(R.id.rb_gender_woman);

        if (genderCode == 2) {
            rbn.setChecked(true);
            rbm.setChecked(false);
        } else if (genderCode == 1) {
            rbm.setChecked(true);
            rbn.setChecked(false);
        }
        rlm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rbm.setChecked(true);
                rbn.setChecked(false);
                // The label comes from Dictionaries.genders under the same code that is stored in
                // userParams, so display and submitted value stay in step.
                genderText.setText(Dictionaries.genders.get(1));
                userParams.setGender(1);
                dialog.dismiss();
            }
        });
        rln.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rbn.setChecked(true);
                rbm.setChecked(false);
                genderText.setText(Dictionaries.genders.get(2));
                userParams.setGender(2);
                dialog.dismiss();
            }
        });
    }

    /**
     * Tags 1, 2 and 3 bind each radio button to the status code that selectEmotionButton compares
     * against. A code of 0 means nothing was chosen yet, so no button is pre-checked.
     */
    private void showEmotionDialog(int emotionCode) {
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                context).inflate(R.layout.emotion_select, null);
        final android.app.Dialog dialog = new AlertDialog.Builder(context)
                .create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
        RelativeLayout rlSingle = (RelativeLayout) layout
                .findViewById(R.id.rll_emotion_single);
        RelativeLayout rlLoved = (RelativeLayout) layout
                .findViewById(R.id.rll_emotion_loved);
        RelativeLayout rlMarried = (RelativeLayout) layout
                .findViewById(R.id.rll_emotion_married);
        final RadioButton rbNone = (RadioButton) layout
                .findViewById(R.id.rb_emotion_single);
        final RadioButton rbLoved = (RadioButton) layout
                .findViewById(R.id.rb_emotion_loved);
        final RadioButton rbMarried = (RadioButton) layout
                .findViewById(R.id.rb_emotion_married);

        rbNone.setTag(1);
        rbLoved.setTag(2);
        rbMarried.setTag(3);
        // These buttons are appended to the shared emotionButtons field each time the dialog
        // opens.
        emotionButtons.add(rbNone);
        emotionButtons.add(rbLoved);
        emotionButtons.add(rbMarried);
        // 如果之前（这个信息之前已经存在的）已经选中 则进行设置选择保持刚刚进入时候的状态
        if (emotionCode != 0) {
            selectEmotionButton(emotionButtons, emotionCode);
        }
        rlSingle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionText.setText(Dictionaries.marriageStatuses.get(1));
                selectEmotionButton(emotionButtons, 1);
                userParams.setEmotionStatus(1);
                dialog.dismiss();
            }
        });

        rlLoved.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionText.setText(Dictionaries.marriageStatuses.get(2));
                selectEmotionButton(emotionButtons, 2);
                userParams.setEmotionStatus(2);
                dialog.dismiss();
            }
        });
        rlMarried.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionText.setText(Dictionaries.marriageStatuses.get(3));
                selectEmotionButton(emotionButtons, 3);
                userParams.setEmotionStatus(3);
                dialog.dismiss();
            }
        });

    }

    /**
     * Radio buttons passed to selectEmotionButton; filled by showEmotionDialog.
     */
    List<RadioButton> emotionButtons = new ArrayList<RadioButton>();

    private void initViews() {
        // The back button is hidden to match onKeyDown, which blocks leaving this screen without
        // completing it.
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        setTitleText(R.id.tv_title, "完善个人信息",
                R.color.text_header);
        // The action text view is R.id.tv_tool, whose click branch in onClick submits the profile.
        setActionText(R.id.tv_tool, "完成",
                R.color.text_header);
        avatarView = (WDImageView) findViewById(R.id.civ_user_avatar);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        genderText = (TextView) findViewById(R.id.tv_gender);
        emotionText = (TextView) findViewById(R.id.tv_emotion);
        ageText = (TextView) findViewById(R.id.tv_age);
        personalSignText = (TextView) findViewById(R.id.tv_personal_sign);
    }

    /**
     * 获取用户基本信息
     */

    private void loadUserInfo() {
        // userParams is created even when no user is stored, so the click handlers that read it
        // never see null. Nickname, birthday and signature start blank in both the UI and the
        // params, so a nickname must be entered before submitUserInfo accepts the form.
        userParams = new UserParams();
        user = App.getInstance().loadUser();
        if (user != null) {
            try {
                // Any failure loading the avatar is ignored so the rest of the form still fills
                // in.
                loadImage(avatarView, user.getAvatarImg());
            } catch (Exception e) {
            }
            nicknameText.setText("");
            if (user.getGender() == 2) {
                genderText.setText("女");
            } else if (user.getGender() == 1) {
                genderText.setText("男");
            } else {
                genderText.setText("未知");
            }
            emotionText.setText(Dictionaries.marriageStatuses.get(user.getEmotionStatus()));
            ageText.setText("");
            personalSignText.setText("");
            userParams.setNickName("");
            // Gender and relationship status carry over from the stored user, so they pre-select
            // the dialogs and can pass validation without being touched.
            userParams.setGender(user.getGender());
            userParams.setEmotionStatus(user.getEmotionStatus());
            userParams.setBirthday("");
            userParams.setPersonalSign("");
        }
    }

    /**
     * The activity itself is the listener, and every row routes through onClick by view id.
     */
    private void bindClickListeners() {
        findViewById(R.id.rl_user_avatar).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_emotion).setOnClickListener(this);
        findViewById(R.id.rl_age).setOnClickListener(this);
        findViewById(R.id.rl_personal_sign).setOnClickListener(this);
    }

    /**
     * 弹出选择图片的菜单
     */
    private void showAvatarPicker() {
        // The chooser is dismissed before handling the choice, so the next activity or dialog does
        // not open on top of it.
        DialogUtils.showChoiceDialog(this, "选择图片",
                getResources().getStringArray(R.array.choose_picture),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onPickSourceSelected(which);
                    }
                }).show();
    }

    private void pickFromGallery() {
        // Below KitKat the generic GET_CONTENT picker is used; otherwise ACTION_PICK targets the
        // media-store images. Both use request code 2, whose result URI is handed to startCrop.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) { // 4.4 以下
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The photo goes to a timestamped file in IMAGE_DIR passed as EXTRA_OUTPUT, and the result
        // arrives as request code 1. Without mounted external storage, only a toast is shown and
        // no camera is started.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(IMAGE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = "wd_"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + ".jpg";
            captureUri = Uri.fromFile(new File(IMAGE_DIR, fileName));
            capturePath = IMAGE_DIR + fileName;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            startActivityForResult(intent, 1);
        } else {
            ToastUtils.show(context, "无法保存照片，请检查SD卡是否挂载");
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // Posts cropFile as multipart field "avatarImg", with a 60000 ms connection timeout. The
        // request is authenticated with the stored private_token after DesUtil decryption. A
        // response with JSON code 0 updates the avatar view and the cached user preferences; any
        // other code, or a transport failure, only shows "上传失败".
        String url = ApiUrls.getUrl(110004);
        HttpUtils httpUtils = new HttpUtils(
                60000);
        RequestParams params = new RequestParams();
        params.addHeader("private-token", DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token")));
        params.addHeader("User-Agent", ApiClient.getUserAgent());
        params.addBodyParameter("avatarImg", cropFile, "image/jpeg");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.logInfo("APP", "HttpException:" + error.toString());
                        LogUtils.logInfo("APP", "HttpException:" + msg);
                        ToastUtils.show(context, "上传失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.logInfo("APP", "responseInfo received");
                        JSONObject result = JSONObject.parseObject(responseInfo.result);
                        if (result.getIntValue("code") == 0) {
                            ToastUtils.show(context, "上传成功");
                            // Decodes the local crop file bounded to 200 by 200 instead of
                            // downloading the new avatar, so the view updates right after a
                            // successful response.
                            avatarBitmap = ImageUtils.loadScaledBitmap(cropPath,
                                    200, 200);
                            // Corner radius is 34dp in pixels; for example, 68 px on a density-2
                            // screen.
                            Bitmap roundedBitmap = ImageUtils.getRoundedBitmap(avatarBitmap, (float) MiscUtils.dpToPx(context, 34.0F));
                            avatarView.setImageBitmap(roundedBitmap);
                            // The response's "result" field is parsed as the updated User, and its
                            // values overwrite the cached preferences read elsewhere by the App.
                            User updatedUser = JSON.parseObject(result.getString("result"), User.class);
                            /** 保存用户信息 */
                            App.getInstance().setPref("user.uid", String.valueOf(updatedUser.getId()));
                            App.getInstance().setPref("user.username", String.valueOf(updatedUser.getUserName()));
                            App.getInstance().setPref("user.nickname", String.valueOf(updatedUser.getNickName()));
                            // The new login key is stored encrypted with the same DesUtil key used
                            // to decrypt it in the upload header; the two must stay matched or
                            // later requests send a garbled token.
                            App.getInstance().setPref("private_token", DesUtil.encrypt("YOUR_DES_KEY", String.valueOf(updatedUser.getLoginKey())));
                            App.getInstance().setPref("user.avatar", String.valueOf(updatedUser.getAvatarImg()));
                            App.getInstance().setPref("user.gender", String.valueOf(updatedUser.getGender()));
                            App.getInstance().setPref("user.age", String.valueOf(updatedUser.getAge()));
                            App.getInstance().setPref("user.phone", String.valueOf(updatedUser.getTelPhone()));
                            App.getInstance().setPref("user.backgroundImg", String.valueOf(updatedUser.getBackgroundImg()));
                        } else {
                            ToastUtils.show(context, "上传失败");
                        }
                    }
                });
    }

    /**
     * Checks run in order: a nickname is required first, then gender must be 1 or 2. The first
     * failure shows a short toast and stops. On success, the params travel in an intent for
     * UserLogic.actionUpdateUserInfo along with notice ids 26 and 27, which come back through
     * onDataReceived.
     */
    private synchronized void submitUserInfo() {
        if (userParams != null) {

            if (StringUtils.isBlank(userParams.getNickName())) {
                ToastUtils.showWithDuration(context, "请填写昵称",
                        Toast.LENGTH_SHORT);
                return;
            }
            if (userParams.getGender() != 1 && userParams.getGender() != 2) {
                ToastUtils.showWithDuration(context, "请选择性别",
                        Toast.LENGTH_SHORT);
                return;
            }
            if (userParams != null) {
                Intent intent = new Intent(UserLogic.actionUpdateUserInfo);
                intent.putExtra("intent_user_params", userParams);
                intent.putExtra("intent_notice_id_success",
                        26);
                intent.putExtra("intent_notice_id_failed",
                        27);
                dispatchIntent(intent);
            }
        }
    }

    /**
     * Id 26 means the update succeeded: it logs an analytics event, opens MainActivity and
     * finishes this screen. Id 27 logs a failure event and shows the server's error_msg, except
     * for network, request and connect errors.
     */
    @Override
    protected void onDataReceived(int responseId, Bundle result) {
        switch (responseId) {
            case 26:
                MobclickAgent.onEvent(this, "CompleteUserInfoSuccess");
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case 27:
                MobclickAgent.onEvent(this, "CompleteUserInfoFailed");
                int errorCode = result.getInt("error_code");
                if (errorCode != ApiErrors.NETWORK_ERROR && errorCode != ApiErrors.REQUEST_ERROR && errorCode != ApiErrors.CONNECT_ERROR) {
                    ToastUtils.show(context,
                            result.getString("error_msg"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Registers for exactly the notice ids 26 and 27 that submitUserInfo sends, so
        // onDataReceived receives them; release undoes this.
        App.getInstance().registerActivityEvents(this,
                26,
                27);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    /**
     * 处理照相、相册返回事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result, for every request code, is dropped here, so no crop or
        // upload starts after the user backs out.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Camera results read the URI from the field set in takePhoto, because with
                // EXTRA_OUTPUT the returned intent may carry no data.
                startCrop(captureUri);
                break;
            case 2:
                // A null data intent throws inside the try and is only logged, so a gallery return
                // without a URI just leaves the avatar unchanged.
                try {
                    if (data.getData() != null) {
                        startCrop(data.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0:// 从剪裁获得的图片
                // The crop activity has written to cropFile, so the upload starts straight away.
                uploadAvatar();
                break;
            case 600:// 昵称
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String content = "";
                    // A blank nickname result keeps the previous value. The signature branch below
                    // accepts blank text, which clears it.
                    if (data != null && data.hasExtra("intent_content")) {
                        content = data.getStringExtra("intent_content");
                    }
                    if (!StringUtils.isBlank(content)) {
                        nicknameText.setText(content);
                        userParams.setNickName(content);
                    }
                }
                break;
            case 700:// 个性签名
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String content = "";
                    if (data != null && data.hasExtra("intent_content")) {
                        content = data.getStringExtra("intent_content");
                    }
                    personalSignText.setText(content);
                    userParams.setPersonalSign(content);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Nickname and signature open UserEditActivity with intent_type equal to the request code
        // (600 or 700) and the current text. The edited text returns as "intent_content" in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.rl_user_avatar:
                showAvatarPicker();
                break;
            case R.id.rl_nickname:
                if (user != null) {
                    Intent intent = new Intent(context, UserEditActivity.class);
                    intent.putExtra("intent_type", 600);
                    intent.putExtra("intent_content", userParams.getNickName());
                    startActivityForResult(intent, 600);
                }
                break;
            case R.id.rl_gender:
                // Dialogs open with the values currently in userParams, so earlier picks stay
                // selected.
                showGenderDialog(userParams.getGender());
                break;
            case R.id.rl_emotion:
                showEmotionDialog(userParams.getEmotionStatus());
                break;
            case R.id.rl_age:
                showBirthdayPicker(userParams.getBirthday());
                break;
            case R.id.rl_personal_sign:
                if (user != null) {
                    Intent intent = new Intent(context, UserEditActivity.class);
                    intent.putExtra("intent_type", 700);
                    intent.putExtra("intent_content",
                            userParams.getPersonalSign());
                    startActivityForResult(intent,
                            700);
                }
                break;
            case R.id.civ_avatar:
                if (user != null) {
                    // Opens the remote avatar URL in a single-item photo viewer.
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(user.getAvatarImg());
                    Intent intent = new Intent(context, PhotoDetailActivity.class);
                    intent.putStringArrayListExtra("list", list);
                    intent.putExtra("isRemote", true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_tool:
                submitUserInfo();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_userinfo);
        // Restores capture and crop paths before any result arrives, since the camera or crop
        // activity may return into a recreated instance. cropFile is rebuilt from its path so
        // uploadAvatar still has a file.
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("capture_uri");
            capturePath = savedInstanceState.getString("capture_path");
            cropPath = savedInstanceState.getString("crop_path");
            if (cropPath != null) {
                cropFile = new File(cropPath);
            }
        }
        // Views must be bound before loadUserInfo writes into them, and before listeners are
        // attached.
        initViews();
        loadUserInfo();
        bindClickListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        outState.putParcelable("capture_uri", captureUri);
        outState.putString("capture_path", capturePath);
        outState.putString("crop_path", cropPath);
    }

    /**
     * 返回控制 不允许不完善信息就跳到首页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed with a reminder toast. Only a successful submission (id 26) leaves the
        // screen, by finishing into MainActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtils.show(context, "请完善个人资料");
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume calls are paired across the lifecycle so session time is
        // tracked per activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
