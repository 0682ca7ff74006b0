/*
 * Shows a travel log's preface screen: a header with cover image, creator avatar, title, member
 * count and preface text above a paged list of content entries. Data is requested by dispatching
 * intents to TravelsLogic and comes back through onDataReceived under notice ids registered in
 * initView; pageIndex decides whether the detail or a further content page is asked for. A cover
 * change runs from the picture dialog through album or camera, a 25:14 crop, submitTravels and a
 * multipart upload that shows the cropped image on success. Scrolling fades the title bar in and
 * loads the next page once the list footer becomes the last visible row, and editing actions first
 * compare the logged-in user id with the creator id.
 */
package com.pelmetro.app.ui.travels;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelsPreviewAdapter;
import com.pelmetro.app.api.ApiClient;
import com.pelmetro.app.api.ApiUrls;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.listener.ITravelsItemClickListener;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.ImagePickerHelper;
import com.pelmetro.app.utils.ImageUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.WDImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

public class TravelsPrefaceActivity extends BaseActivity implements
		ITravelsItemClickListener {

	/**
	 * Read from the launch intent in initViews and replaced by bindTravels and shareFromIntent;
	 * most click handlers and onRefreshStart read it.
	 */
	private Travels travels;
	private ListView contentList;
	private LinearLayout titleBar;
	private View headerView;
	private WDImageView backgroundImage;
	private TextView prefaceText;
	private WDAvatarView avatarView;
	private TextView titleText;

	/**
	 * Set when a delete request is dispatched and read by onContentDeleted when the reply arrives,
	 * so a second delete sent before that reply overwrites it.
	 */
	private int selectedPosition;

	private TextView membersCountText;
	private TravelsPreviewAdapter contentAdapter;
	private List<TravelsContent> contents;
	/**
	 * Scroll distance over which the title bar goes from transparent to opaque; set in initViews.
	 */
	private int headerHeight;

	/**
	 * Shown during the cover upload and dismissed on either response or in onDestroy.
	 */
	private PopupWindow loadingPopup;

	/**
	 * Reports each share outcome as a toast, with the platform name in front on success and error.
	 */
	private UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {

			ToastUtils.show(context, platform + " 分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtils.show(context, platform + " 分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastUtils.show(context, "已取消分享");
		}
	};
	/**
	 * Created at the end of onCreate; onActivityResult hands every result to it.
	 */
	private ImagePickerHelper photoPicker;
	/**
	 * Path of the cropped cover image, set in onCropResult and later decoded for display after a
	 * successful upload.
	 */
	private String imagePath;
	/**
	 * File built from imagePath and attached to the upload as the image part.
	 */
	private File imageFile;
	private Bitmap coverBitmap;

	/**
	 * Sends a multipart POST with a 60-second timeout, carrying the stored private token
	 * (decrypted through DesUtil), the user agent, every travels field and the image, then reports
	 * the result as a toast.
	 */
	private void uploadTravels(final long id, String title, String content, String tags, String userId) {
		loadingPopup = MiscUtils.showLoadingPopup(context, "图片上传中...", findViewById(R.id.rl_main));
		String url = ApiUrls.getUrl(800008);
		HttpUtils httpUtils = new HttpUtils(60 * 1000);
		RequestParams params = new RequestParams();
		params.addHeader("private-token",
				DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token")));
		params.addHeader("User-Agent", ApiClient.getUserAgent());
		params.addBodyParameter("id", id + "");
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", content);
		params.addBodyParameter("tags", tags);
		params.addBodyParameter("userId", userId);
		// The cropped file is sent as the single image part, under index 0.
		params.addBodyParameter("filesUpload[0]", imageFile, "image/jpeg");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.logInfo("APP", "responseInfo:" + responseInfo.result);
				if (loadingPopup != null) {
					loadingPopup.dismiss();
				}
				// The reply is parsed as JSON; only code 0 counts as success, and any other code
				// shows the failure toast.
				JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
				int code = jsonObject.getIntValue("code");
				if (code == 0) {
					ToastUtils.show(context, "发布成功");
					// The new cover is decoded from the local cropped file through
					// ImageUtils.loadScaledBitmap with 800 by 800 limits instead of being fetched
					// again.
					coverBitmap = ImageUtils.loadScaledBitmap(imagePath, 800, 800);
					backgroundImage.setImageBitmap(coverBitmap);

				} else {
					ToastUtils.show(context, "发布失败");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.logInfo("APP", "HttpException:" + e.toString());
				LogUtils.logInfo("APP", "HttpException:" + s);
				ToastUtils.show(context, "发布失败");
				if (loadingPopup != null) {
					loadingPopup.dismiss();
				}
			}
		});
	}

	/**
	 * Handles the detail reply: fills the header from the parcelled travels, then passes the same
	 * bundle to bindContents, which reads the first content page from it.
	 */
	private void bindTravels(Bundle bundle) {
		emptyLayout.setErrorType(4);
		travels = bundle.getParcelable("TravelsLogic.KEY_TRAVELS");
		if (travels != null) {
			// Only the creator keeps the settings button.
			if (App.getInstance().getLoginUid() != travels.getCreatorId()) {
				findViewById(R.id.btn_travels_setting).setVisibility(View.GONE);
			}

			LogUtils.logInfo("travels:", travels.toString());

			membersCountText.setText("成员" + travels.getMemberNum() + "人");
			titleText.setText(travels.getTitle());
			avatarView.setUserName(travels.getNickName());
			avatarView.setAvatarUrl(travels.getAvatarImg());
			avatarView.setGender(travels.getGender());
			avatarView.bindUserSpaceClick(travels.getCreatorId());
			Spanned text = HtmlUtils.fromHtml(travels.getContent());
			// The preface replaces the layout's placeholder and drops its edit icon only when the
			// HTML gives non-blank text; otherwise both stay as inflated.
			if (!StringUtils.isBlank(text)) {
				prefaceText.setText(text);
				prefaceText.setCompoundDrawables(null, null, null, null);
			}
			loadImage(backgroundImage, travels.getLogo());
		}
		bindContents(bundle);
	}

	/**
	 * Type 1 shares to Sina Weibo, 2 to WeChat and 3 to QQ; any other type does nothing. The image
	 * stays null when the travels has no logo, and the QQ branch sends a title but no image.
	 */
	private void shareTravels(Travels travels, int type) {
		if (travels != null) {
			UMImage image = null;
			if (travels.getLogo() != null) {
				image = new UMImage(context, travels.getLogo());
			}
			String targetUrl = "http://www.roadtrip.example/travels/" + travels.getId() + ".html";
			if (type == 1) {
				new ShareAction(context).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
						.withText(travels.getContent()).withMedia(image).withTargetUrl(targetUrl).share();
			} else if (type == 2) {
				new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).withMedia(image)
						.withText(travels.getContent()).withTargetUrl(targetUrl).share();
			} else if (type == 3) {
				new ShareAction(context).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener)
						.withText(travels.getContent()).withTitle(travels.getTitle()).withTargetUrl(targetUrl).share();
			}
		}
	}

	/**
	 * Appends one page of entries and picks the adapter state from the counts. With a page size of
	 * 10: nothing held and 0 received gives 0; 4 received gives 2; 10 received gives 1. A page of
	 * 0 with entries already held also gives 2.
	 */
	private void bindContents(Bundle bundle) {
		emptyLayout.setErrorType(4);
		finishRefresh();
		contents = bundle.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_CONTENT_LIST");
		if (pageIndex == 0) {
			// The first page replaces whatever the adapter held, so a refresh from page 0 does not
			// duplicate entries.
			contentAdapter.clearData();
		}
		int state = 0;
		if (contentAdapter.getCount() + contents.size() == 0) {
			state = 0;
		} else if (contents.size() == 0 || contents.size() < getPageSize()) {
			state = 2;
			contentAdapter.notifyDataSetChanged();
		} else {
			state = 1;
		}
		contentAdapter.setState(state);
		contentAdapter.addData(contents);
		// When the adapter counts exactly one row after adding, the state is forced back to 0.
		if (contentAdapter.getCount() == 1) {
			contentAdapter.setState(0);
			contentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Index 0 opens the album and 1 the camera; the order of R.array.choose_picture must match,
	 * and other indexes are ignored.
	 */
	private void handlePictureChoice(int which) {
		switch (which) {
			case 0:
				photoPicker.openAlbum();
				break;
			case 1:
				// The camera opens only after the runtime permission is granted; a refusal shows a
				// toast and nothing else.
				RxPermissions.getInstance(this).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean aBoolean) {
						if (aBoolean) {
							photoPicker.takePhoto();
						} else {
							ToastUtils.show(context, "请在系统设置中开启相机权限");
						}
					}
				});
				break;
		}
	}

	/**
	 * Starts a load and then runs each share whose flag is set in the current intent; several
	 * flags start several shares in the order WeChat, Sina, QQ.
	 */
	private void shareFromIntent() {
		Intent intent = getIntent();
		reload(false);
		travels = intent.getParcelableExtra("TravelsLogic.KEY_TRAVELS");
		if (travels != null) {
			if (intent.getBooleanExtra("intent_share_is_wechat", false)) {
				shareTravels(travels, 2);
			}
			if (intent.getBooleanExtra("intent_share_is_sina", false)) {
				shareTravels(travels, 1);
			}
			if (intent.getBooleanExtra("intent_share_is_qq", false)) {
				shareTravels(travels, 3);
			}
		}
	}

	/**
	 * Reuses an existing adapter, or else creates a non-editable one with this activity as its
	 * item listener. Any lastErrorState other than -1 then overrides the error type chosen here.
	 */
	private void setupAdapter() {
		if (contentAdapter != null) {
			listView.setAdapter(contentAdapter);
			emptyLayout.setErrorType(4);
		} else {
			contentAdapter = new TravelsPreviewAdapter(context, this);
			contentAdapter.setEditable(false);
			listView.setAdapter(contentAdapter);
			if (isRefreshable()) {
				emptyLayout.setErrorType(2);
				refreshState = 0;
			} else {
				emptyLayout.setErrorType(4);
			}
		}
		if (lastErrorState != -1) {
			emptyLayout.setErrorType(lastErrorState);
		}
	}

	/**
	 * Every listener is this activity, so all these buttons are handled in onClick.
	 */
	private void bindClickListeners() {
		headerView.findViewById(R.id.tv_add_preface).setOnClickListener(this);
		titleBar.findViewById(R.id.btn_back).setOnClickListener(this);
		headerView.findViewById(R.id.tv_change_cover).setOnClickListener(this);
		headerView.findViewById(R.id.tv_members_count).setOnClickListener(this);
		findViewById(R.id.btn_travels_setting).setOnClickListener(this);
		findViewById(R.id.btn_add_content).setOnClickListener(this);
		findViewById(R.id.btn_preview).setOnClickListener(this);
		headerView.findViewById(R.id.tv_change_cover).setOnClickListener(this);
	}

	/**
	 * Must run after titleBar is assigned, because it reads the title, share and like views from
	 * it.
	 */
	private void initViews() {
		travels = getIntent().getParcelableExtra("TravelsLogic.KEY_TRAVELS");
		titleBar.findViewById(R.id.iv_share).setVisibility(View.GONE);
		titleBar.findViewById(R.id.iv_like).setVisibility(View.GONE);
		contentList = (ListView) findViewById(R.id.lv_travels_content);
		headerView = View.inflate(context, R.layout.inc_list_header_travels_preface, null);
		// The header is added before setListView and setupAdapter give the list its adapter.
		contentList.addHeaderView(headerView);
		setListView(contentList);
		initEmptyLayout(R.id.error_layout);
		contentList.setOnScrollListener(this);
		backgroundImage = (WDImageView) headerView.findViewById(R.id.iv_background);
		avatarView = (WDAvatarView) headerView.findViewById(R.id.avatar_view);
		prefaceText = (TextView) headerView.findViewById(R.id.tv_add_preface);
		titleText = (TextView) titleBar.findViewById(R.id.tv_title);
		membersCountText = (TextView) findViewById(R.id.tv_members_count);
		FrameLayout headerLayout = (FrameLayout) findViewById(R.id.fl_header_layout);
		ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
		// The header height comes from LayoutUtils.calcItemHeight with ratio 0.56; headerHeight
		// subtracts the title bar dimension, so with a 600px header and a 150px dimension the bar
		// is opaque after 450px of scroll.
		lp.height = LayoutUtils.calcItemHeight(0, 1, 0.56);
		headerHeight = lp.height - getResources().getDimensionPixelSize(R.dimen.header_height_detail);
		headerLayout.setLayoutParams(lp);
	}

	/**
	 * Removes the entry at the position recorded by onTravelsContentDelete when the delete request
	 * was sent.
	 */
	private void onContentDeleted() {
		contentAdapter.removeItem(contentAdapter.getItemAt(selectedPosition));
		ToastUtils.show(context, "删除成功");
	}

	/**
	 * The chosen index goes to handlePictureChoice.
	 */
	private void showPictureDialog() {
		DialogUtils.showChoiceDialog(this, "选择图片", getResources().getStringArray(R.array.choose_picture),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handlePictureChoice(which);
					}
				}).show();
	}

	/**
	 * Runs after a crop; a blank title stops the upload with a toast and leaves the cover
	 * unchanged.
	 */
	private void submitTravels() {
		long id = travels.getId();
		String title = travels.getTitle();
		if (StringUtils.isBlank(title)) {
			ToastUtils.show(context, "请输入游记名称");
		} else {
			// The update sets every field it is sent, so the preface, tags and members go along
			// unchanged with the new cover.
			uploadTravels(id, title, travels.getContent(), travels.getTags(), travels.getUserId());
		}
	}

	/**
	 * Loads the next page when the footer is the last visible row, refreshState is 0 and the
	 * adapter state is 1 or 5. pageIndex is raised before reload so onRefreshStart asks for the
	 * content list, and refreshState 2 makes the guard skip further scroll events until it
	 * changes.
	 */
	@Override
	protected void onScrollStateChange(AbsListView view, int scrollState) {
		if (contentAdapter != null && contentAdapter.getCount() != 0 && refreshState != 2 && refreshState != 1) {
			boolean scrollEnd = false;
			// If the footer view cannot be located, getPositionForView may throw; that is treated
			// as not at the end.
			try {
				if (view.getPositionForView(contentAdapter.getFooterView()) == view.getLastVisiblePosition()) {
					scrollEnd = true;
				}
			} catch (Exception e) {
				scrollEnd = false;
			}
			if (refreshState == 0 && scrollEnd) {
				if (contentAdapter.getState() == 1 || contentAdapter.getState() == 5) {
					pageIndex++;
					refreshState = 2;
					reload(false);
					contentAdapter.setFooterViewLoading();
				}
			}
		}
	}

	/**
	 * While the header is the first row, alpha follows the scroll offset: 225px of a 450px
	 * headerHeight gives 0.5 and alpha 127. Once the header has scrolled out, the bar is fully
	 * opaque.
	 */
	@Override
	protected void onScrollChange(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			View topChild = view.getChildAt(0);
			if (topChild != null) {
				int offset = -topChild.getTop();
				if (offset <= headerHeight && offset >= 0) {
					float alphaRate = (float) offset / headerHeight;
					titleBar.getBackground().setAlpha((int) (255 * alphaRate));
					titleBar.invalidate();
				} else if (offset < 0) {
					titleBar.getBackground().setAlpha(0);
				} else {
					titleBar.getBackground().setAlpha(255);
				}
			}
		} else if (firstVisibleItem > 0) {
			titleBar.getBackground().setAlpha(255);
		} else {
			titleBar.getBackground().setAlpha(0);
		}
	}

	/**
	 * 200 and 201 answer the detail request, 38 and 39 a content page, and 218 and 219 a delete.
	 */
	@Override
	protected void onDataReceived(int noticeId, Bundle bundle) {
		switch (noticeId) {
			case 200: {
				bindTravels(bundle);
				break;
			}
			case 38: {
				bindContents(bundle);
				break;
			}
			case 201: {
				ToastUtils.show(context, bundle.getString("error_msg"));
				finishRefresh();
				break;
			}
			// A failed page rolls pageIndex back, so the next scroll to the footer asks for the
			// same page again.
			case 39: {
				finishRefresh();
				if (pageIndex > 0) {
					pageIndex--;
				}
				break;
			}
			case 218: {
				onContentDeleted();
				break;
			}
			case 219: {
				ToastUtils.show(context, bundle.getString("error_msg"));
				break;
			}
		}
	}

	/**
	 * Page 0 requests the travels detail, whose reply also carries the first content page; later
	 * pages request only the content list. Each request names the notice ids its success and
	 * failure replies arrive under.
	 */
	@Override
	protected void onRefreshStart() {
		if (pageIndex == 0) {
			// 请求 游记详情
			Intent intent = new Intent(TravelsLogic.ACTION_GET_TRAVELS_DETAIL);
			intent.putExtra("intent_travels_id", travels.getId());
			intent.putExtra("intent_page_index", pageIndex);
			intent.putExtra("intent_page_size", getPageSize());
			intent.putExtra("intent_notice_id_success",
					200);
			intent.putExtra("intent_notice_id_failed",
					201);
			dispatchIntent(intent);
		} else {
			// 请求 分页加载游记内容
			Intent intent = new Intent(
					TravelsLogic.ACTION_GET_TRAVELS_CONTENT_LIST);
			intent.putExtra("intent_travels_id", travels.getId());
			intent.putExtra("intent_page_index", pageIndex);
			intent.putExtra("intent_page_size", getPageSize());
			intent.putExtra("intent_notice_id_success",
					38);
			intent.putExtra("intent_notice_id_failed",
					39);
			dispatchIntent(intent);
		}
	}

	/**
	 * Registers the six notice ids that onDataReceived handles; release removes this registration.
	 */
	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(this, 200, 201, 38, 39, 218, 219);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	/**
	 * titleBar must be assigned before initViews reads it, initViews must set the list view before
	 * setupAdapter, and headerView must exist before bindClickListeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travels_preface);
		titleBar = (LinearLayout) findViewById(R.id.rl_header_title);
		// The title bar starts transparent so the cover shows through until the list is scrolled.
		titleBar.getBackground().setAlpha(0);
		initViews();
		setupAdapter();
		bindClickListeners();
		shareFromIntent();
		photoPicker = new ImagePickerHelper(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingPopup != null) {
			loadingPopup.dismiss();
		}
	}

	@Override
	public void onTravelsChangeCover(View v, int position) {
		showPictureDialog();
	}

	/**
	 * 跳转至游记编辑
	 */
	@Override
	public void onTravelsEditIntro(View v, int position) {
		// Only the creator of the entry may open the editor; a successful return under 300 reloads
		// from page 0.
		TravelsContent content = contentAdapter.getItemAt(position);
		if (content != null && App.getInstance().getLoginUid() == content.getCreatorId()) {
			// 进入编辑游记
			Intent intent = new Intent(context, TravelsEditActivity.class);
			intent.putExtra("intent_travels_content", content);
			startActivityForResult(intent, 300);
		} else {
			ToastUtils.show(context, "您没有编辑权限");
		}
	}

	@Override
	public void onTravelsShowItneray(View v, int position) {
	}

	@Override
	public void onTravelsContentLike(View v, int position) {

	}

	@Override
	public void onTravelsContentComment(View v, int position) {
	}

	@Override
	public void onTravelsContentEdit(View v, int position) {
		// The placeholder preface is sent as an empty string so the editor opens blank; the
		// position is not used.
		Intent intent = new Intent(context, EditPrefaceActivity.class);
		String prefaceString = prefaceText.getText().toString();
		intent.putExtra("content", "添加游记前言吧...".equals(prefaceString) ? "" : prefaceString);
		startActivityForResult(intent, 100);
	}

	@Override
	public void onTravelsContentDelete(View v, int position) {
		// The position is recorded before the request, because the reply carries no position.
		selectedPosition = position;
		TravelsContent content = contentAdapter.getItemAt(position);
		if (content.getCreatorId() == App.getInstance().getLoginUid()) {
			Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_CONTENT_DEL);
			intent.putExtra("intent_travels_content_id", content.getId());
			// The TAG extra names this screen in the delete request.
			intent.putExtra("TAG", "TravelsPrefaceActivity");
			dispatchIntent(intent);
		} else {
			ToastUtils.show(context, "您没有删除权限");
		}
	}

	@Override
	public void onTravelsExitTeam(View v, int position) {
		// Opens the member screen without passing the travels.
		startActivity(new Intent(context, TravelsMemberActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_change_cover: {
				if (travels != null && App.getInstance().getLoginUid() == travels.getCreatorId()) {
					showPictureDialog();
					break;
				} else {
					ToastUtils.show(context, "您没有编辑权限");
				}
				break;
			}
			case R.id.tv_add_preface: {
				if (travels != null && App.getInstance().getLoginUid() == travels.getCreatorId()) {
					Intent intent = new Intent(context, EditPrefaceActivity.class);
					String prefaceString = prefaceText.getText().toString();
					intent.putExtra("content", "添加游记前言吧...".equals(prefaceString) ? "" : prefaceString);
					intent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
					startActivityForResult(intent, 100);
				} else {
					ToastUtils.show(context, "您没有编辑权限");
				}
				break;
			}
			case R.id.btn_preview: {
				Intent intent = new Intent(context, TravelsDetailActivity.class);
				intent.putExtra("intent_travels_id", travels.getId());
				startActivity(intent);
				break;
			}
			case R.id.btn_add_content: {
				Intent intent = new Intent(context, TravelsPublishActivity.class);
				intent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
				startActivity(intent);
				break;
			}

			case R.id.btn_travels_setting: {
				if (travels != null && App.getInstance().getLoginUid() == travels.getCreatorId()) {
					Intent intent = new Intent(context, TravelsSetting.class);
					intent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
					startActivityForResult(intent, 400);
				} else {
					ToastUtils.show(context, "您没有编辑权限");
				}
				break;
			}
			case R.id.tv_members_count: {
				// The creator goes to settings under 400 and others to the member list under 500;
				// an OK result for 500 closes this screen.
				if (App.getInstance().getLoginUid() == travels.getCreatorId()) {
					Intent intent = new Intent(context, TravelsSetting.class);
					intent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
					startActivityForResult(intent, 400);
				} else {
					Intent intent = new Intent(context, TravelsMemberActivity.class);
					intent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
					startActivityForResult(intent, 500);
				}
				break;
			}
		}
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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is replaced before shareFromIntent, so the new share flags are read.
		setIntent(intent);
		shareFromIntent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 100 to 500 are handled only on RESULT_OK with data.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case 100: {// 编辑游记前言
					String preface = data.getStringExtra("preface");
					// An empty preface restores the placeholder and edit icon; the drawable needs
					// bounds because setCompoundDrawables draws with the bounds already set.
					if (TextUtils.isEmpty(preface)) {
						prefaceText.setText("添加游记前言吧...");
						Drawable drawableRight = getResources().getDrawable(R.mipmap.ic_travels_desc_edit);
						drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
						prefaceText.setCompoundDrawables(null, null, drawableRight, null);
					} else {
						prefaceText.setText(preface);
						prefaceText.setCompoundDrawables(null, null, null, null);
					}
					// A later cover change sends the travels' content, so it must be the new preface.
					travels.setContent(preface);
					break;
				}
				case 300: {// 编辑游记后返回刷新
					// Settings or entry edits change what the detail holds, so the list restarts
					// from page 0.
					pageIndex = 0;
					onRefreshStart();
					break;
				}
				case 400: {
					pageIndex = 0;
					onRefreshStart();
					break;
				}
				case 500: {
					finish();
					break;
				}
			}
		}
		// Every result also goes to the picker, which handles its own requests: camera and album
		// images are cropped to 25:14, and the crop result starts the upload.
		photoPicker.onActivityResult(requestCode, resultCode, data, new ImagePickerHelper.OnImageResultListener() {
			@Override
			public void onCameraResult(String imagePath) {
				photoPicker.cropImageWithRatio(imagePath, 25, 14);
			}

			@Override
			public void onAlbumResult(String imagePath) {
				photoPicker.cropImageWithRatio(imagePath, 25, 14);
			}

			@Override
			public void onCropResult(String imagePath) {
				TravelsPrefaceActivity.this.imagePath = imagePath;
				imageFile = new File(imagePath);
				submitTravels();
			}
		});
	}
}
