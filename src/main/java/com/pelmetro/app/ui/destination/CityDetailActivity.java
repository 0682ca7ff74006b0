/*
 * Shows one city's detail page and lets the user collect it or share it. onCreate takes the city
 * id from saved state or the launching intent, builds the views, then calls onRefreshStart to
 * dispatch a city request. The result comes back through onDataReceived as notice 66, and
 * renderCity fills in the text, the cover image, the nav tile counts and the recommended
 * destinations grid. The like icon toggles on collectionId: a tap sends an add or cancel request,
 * and notices 86/87 or 88/89 update the field and the icon. As the page scrolls, the header
 * background fades in over scrollRange.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.CityDetailRecNavAdapter;
import com.pelmetro.app.adapter.DestinationAdapter3;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.CityDetailRecNav;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.MyScrollView;
import com.pelmetro.app.widget.SharePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CityDetailActivity extends BaseActivity implements MyScrollView.OnScrollListener {

	/**
	 * Header bar whose background alpha follows the scroll position; initViews sets it to 0 at
	 * start.
	 */
	private LinearLayout headerLayout;
	private GridView cityGrid;
	private GridView recommendGrid;
	private TextView nameText;
	private TextView desText;
	private ImageView coverImage;
	private TextView enNameText;
	/**
	 * Four tiles parsed from navJson. renderCity and the tile click handler both address them by
	 * index 0–3, so the JSON order must stay fixed.
	 */
	private List<CityDetailRecNav> navList;
	private CityDetailRecNavAdapter navAdapter;
	private DestinationAdapter3 destinationAdapter;
	/**
	 * Stays 0 when neither saved state nor the intent supplies an id.
	 */
	private long cityId;
	private TextView tourNumText;
	private ImageView shareIcon;
	/**
	 * Pixels of scroll over which the header goes from transparent to opaque.
	 */
	private int scrollRange;
	private ImageView likeIcon;
	private TextView wantGoText, haveGoText;
	private DisplayImageOptions imageOptions;
	private Intent navIntent;

	/**
	 * Each tile starts with an empty num, which renderCity later fills with that city's counts.
	 */
	private String navJson = "[{id:1,title:\"攻略\",subTitle:\"出行前必读\",num:\"\",sort:1},"
			+ "{id:2,title:\"游记\",subTitle:\"自驾真实体验\",num:\"\",sort:2},"
			+ "{id:3,title:\"车友会\",subTitle:\"当地自驾车友会\",num:\"\",sort:3},"
			+ "{id:4,title:\"特价\",subTitle:\"自驾途中优惠信息\",num:\"\",sort:4}]";
	/**
	 * 0 means not collected; a nonzero value is the id that requestCancelCollect sends.
	 */
	private long collectionId = 0;

	private City city;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取id
		if (savedInstanceState != null && savedInstanceState.getLong("intent_city_id", 0) != 0) {
			cityId = savedInstanceState.getLong("intent_city_id");
		} else {
			cityId = getIntent().getLongExtra("intent_city_id", 0);
		}

		// 初始化图片加载选项
		imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.bg_no_pic).showImageOnFail(R.mipmap.bg_no_pic)
		                                                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer()).build();
		// The layout must be set before initViews, because that method looks up every view by id.
		setContentView(R.layout.activity_city_detail);
		initViews();
		initListeners();
		onRefreshStart();
	}


	@Override
	protected void initView() {
		// Registers for the notice ids this activity dispatches: 66/67 for the city request and
		// 86–89 for collect and cancel, so that onDataReceived receives them.
		App.getInstance().registerActivityEvents(this, 66, 67, 86, 87, 88, 89);
	}


	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.iv_like:
				// Only a logged-in user can toggle the collection. collectionId picks the request:
				// 0 adds, and any other value cancels that collection.
				if (checkLogin(true)) {
					if (collectionId == 0) {
						requestCollect();
					} else {
						requestCancelCollect();
					}
				}
				break;
			case R.id.iv_share:
				showSharePopup();
				break;
		}
	}

	public void showSharePopup() {
		// Sharing does nothing until renderCity has stored a city.
		if (city != null) {
			SharePopupWindow sharePopupWindow = new SharePopupWindow(context);
			sharePopupWindow.setChannels("1,2,3");
			sharePopupWindow.setShareContent("", "目的地『" + city.getName() + "』", city.getCoverImg(), "http://www.citytrips.example/#!/city/id=" + city.getId());
			sharePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void onDataReceived(int noticeId, Bundle bundle) {
		switch (noticeId) {
			case 66:
				renderCity(bundle);
				break;
			case 86:
			case 87:
				onCollectResult(noticeId, bundle);
				break;
			case 88:
			case 89:
				onCancelCollectResult(noticeId, bundle);
				break;
		}
	}

	/**
	 * Maps the scroll position to header opacity. Example: with scrollRange 400, scrollY 100 gives
	 * factor 0.25 and alpha 63, and any scrollY of 400 or more gives 255. Zero or negative scroll
	 * clears the header to alpha 0.
	 */
	@Override
	public void onScroll2(int scrollY) {
		// 计算透明度
		float factor = (float) scrollY / scrollRange;
		if (scrollY > 0) {
			if (factor < 1) {
				headerLayout.getBackground().setAlpha((int) (factor * 255));
			} else {
				headerLayout.getBackground().setAlpha(255);
			}
		} else {
			headerLayout.getBackground().setAlpha(0);
		}
	}

	/**
	 * 开始刷新
	 */
	@Override
	protected void onRefreshStart() {
		// The success and failure notice ids travel in the intent, and the reply is routed back to
		// onDataReceived under them.
		Intent cityIntent = new Intent(ApiActions.ACTION_CITY);
		cityIntent.putExtra("intent_city_id", cityId);
		cityIntent.putExtra("intent_notice_id_success", 66);
		cityIntent.putExtra("intent_notice_id_failed", 67);
		dispatchIntent(cityIntent);
	}

	/**
	 * 初始化所有View
	 */
	private void initViews() {
		headerLayout = (LinearLayout) findViewById(R.id.rl_header_title);
		headerLayout.findViewById(R.id.iv_like).setVisibility(View.VISIBLE);
		shareIcon = (ImageView) headerLayout.findViewById(R.id.iv_share);
		likeIcon = (ImageView) headerLayout.findViewById(R.id.iv_like);
		headerLayout.findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
		wantGoText = (TextView) findViewById(R.id.tv_my_want_go);
		haveGoText = (TextView) findViewById(R.id.tv_have_go);
		// The header starts transparent to match the unscrolled state that onScroll2 expects.
		headerLayout.getBackground().setAlpha(0);
		tourNumText = (TextView) findViewById(R.id.tv_tournum);
		desText = (TextView) findViewById(R.id.tv_des);
		((MyScrollView) findViewById(R.id.scrollview)).setOnScrollListener(this);
		coverImage = (ImageView) findViewById(R.id.cover_img);
		nameText = (TextView) findViewById(R.id.tv_city_name);
		enNameText = (TextView) findViewById(R.id.tv_city_enname);

		// 推荐导航
		navList = JSON.parseArray(navJson, CityDetailRecNav.class);
		cityGrid = (GridView) findViewById(R.id.gv_city);
		navAdapter = new CityDetailRecNavAdapter(context, navList);
		cityGrid.setAdapter(navAdapter);

		// 封面图高度及标题栏渐变范围
		recommendGrid = (GridView) findViewById(R.id.gv_destination_recommend);
		// The cover is resized to the computed height. Subtracting the header height makes the
		// header fully opaque once the cover has scrolled under it; for example, a 600 px cover
		// and a 150 px header give a range of 450.
		int cityImageHeight = LayoutUtils.calcItemHeight(0, 1, 0.56);
		ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
		layoutParams.height = cityImageHeight;
		scrollRange = cityImageHeight - getResources().getDimensionPixelSize(R.dimen.header_height_detail);
		coverImage.setLayoutParams(layoutParams);
	}

	private void initListeners() {
		headerLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		headerLayout.findViewById(R.id.iv_like).setOnClickListener(this);
		shareIcon.setOnClickListener(this);
	}

	private void renderCity(Bundle bundle) {
		// If the bundle has no city, only the destination list below is processed.
		city = bundle.getParcelable("intent_city");
		if (city != null) {
			try {
				desText.setText(city.getDes());
				// A positive userCollected value becomes collectionId and shows the pressed icon.
				collectionId = city.getUserCollected();
				if (collectionId > 0) {
					likeIcon.setBackgroundResource(R.mipmap.ic_collection_pressed);
				} else {
					likeIcon.setBackgroundResource(R.mipmap.ic_collection);
				}
				// 封面图
				App.getInstance().getImageLoader().displayImage(city.getDetailImg(), coverImage, imageOptions);
				nameText.setText(city.getName());
				enNameText.setText(city.getFullCode());
				// 推荐导航数字
				navList.get(0).setNum(city.getStrategyNum() + "");
				navList.get(1).setNum(city.getTravelNoteNum() + "");
				navList.get(2).setNum(city.getCarClubNum() + "");
				navList.get(3).setNum(city.getSpecialNum() + "");
				navAdapter.notifyDataSetChanged();

				// 去过的人
				tourNumText.setText(city.getTourNum() + "人去过>");

				// The tile listener is attached only after a city has loaded, so tiles tapped
				// before that have no handler. Tile 1 passes cityId with type 1, and tile 2 passes
				// the loaded city's own id.
				cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
							case 0:
								startActivity(new Intent(context, CityGuideDetailActivity.class));
								break;
							case 1:
								// 目的地游记
								navIntent = new Intent(context, DestinationTravelsListActivity.class);
								navIntent.putExtra("intent_id", cityId);
								navIntent.putExtra("intent_type", 1);
								startActivity(navIntent);
								break;
							case 2:
								//目的地车友会
								navIntent = new Intent(context,CityDrivingClubsActivity.class);
								navIntent.putExtra("intent_city_id",city.getId());
								startActivity(navIntent);
								break;
							case 3:
								navIntent = new Intent(context,CitySpecialsActivity.class);
								startActivity(navIntent);
								break;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		List<Destination> list = bundle.getParcelableArrayList(ApiActions.CITY_DESTINATION_LIST_KEY);
		LogUtils.logInfo("list:", String.valueOf(list));
		// The grid adapter is replaced only when a non-empty list arrives, so an empty or missing
		// list leaves the previous adapter in place.
		if (list != null && list.size() > 0) {
			destinationAdapter = new DestinationAdapter3(context, list);
			recommendGrid.setAdapter(destinationAdapter);
		}
		// The click handler reads destinationAdapter at the time of the click, so it always uses
		// whichever adapter is current then.
		recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Destination d = (Destination) destinationAdapter.getItem(position);
				Intent intent = new Intent(context, DestinationDetailActivity.class);
				intent.putExtra("intent_desination_id", d.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends an add-collection request with type 2 for this city id; the reply comes back as 86 on
	 * success or 87 on failure.
	 */
	private void requestCollect() {
		Intent i = new Intent(UserLogic.actionAddCollection);
		i.putExtra("intent_type", 2);
		i.putExtra("intent_item_id", cityId);
		i.putExtra("intent_notice_id_success", 86);
		i.putExtra("intent_notice_id_failed", 87);
		dispatchIntent(i);
	}

	private void onCollectResult(int noticeId, Bundle bundle) {
		if (noticeId == 86) {
			// Keeps the new collection id from the reply, defaulting to 0, so that a later tap can
			// cancel it.
			collectionId = bundle.getLong("intent_collection_id", 0);
			likeIcon.setBackgroundResource(R.mipmap.ic_collection_pressed);
			ToastUtils.showWithDuration(context, "收藏成功", Toast.LENGTH_SHORT);
		} else {
			ToastUtils.showWithDuration(context, "收藏失败", Toast.LENGTH_SHORT);
		}
	}

	private void requestCancelCollect() {
		// Cancelling is keyed by the stored collection id, not by the city id.
		Intent i = new Intent(UserLogic.actionCancelCollection);
		i.putExtra("intent_collection_id", collectionId);
		i.putExtra("intent_notice_id_success", 88);
		i.putExtra("intent_notice_id_failed", 89);
		dispatchIntent(i);
	}

	private void onCancelCollectResult(int noticeId, Bundle bundle) {
		if (noticeId == 88) {
			// Resetting to 0 makes the next tap on the icon send an add request again.
			collectionId = 0;
			likeIcon.setBackgroundResource(R.mipmap.ic_collection);
			ToastUtils.showWithDuration(context, "取消收藏成功", Toast.LENGTH_SHORT);
		} else {
			ToastUtils.showWithDuration(context, "取消收藏失败", Toast.LENGTH_SHORT);
		}
	}
}
