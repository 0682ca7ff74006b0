/*
 * Shows one destination's detail page: on create it sends a detail request for the destination id,
 * and the result arrives in onDataReceived, which fills the cover, texts, navigation grid and
 * recommendation grid. Each user action (want to go, have been, collect, and their cancels)
 * dispatches an intent that carries a pair of success and failure notice ids, and the matching
 * result comes back through onDataReceived to update state and button looks. The fields
 * wantGoState, haveGoState and collectionId hold what the server last reported, and onClick reads
 * them to choose between adding and cancelling. Scrolling past the cover flips the title bar from
 * transparent to opaque.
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

import com.alibaba.fastjson.JSON;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.CityDetailRecNavAdapter;
import com.pelmetro.app.adapter.DestinationAdapter3;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.CityDetailRecNav;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.ObservableScrollView;
import com.pelmetro.app.widget.SharePopupWindow;
import com.pelmetro.app.widget.WDImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DestinationDetailActivity extends BaseActivity implements ObservableScrollView.ScrollCallbacks {

  private long destinationId;// 目的地id
  private double locationLat; // 纬度
  private double locationLng; // 经度

  private ImageView likeButton;
  private ImageView shareButton;

  private GridView gvRecommend;
  private DestinationAdapter3 recommendAdapter;

  private GridView gvCity;
  private CityDetailRecNavAdapter cityNavAdapter;

  private TextView tvTitle;
  private TextView tvAddress;
  private TextView tvDes;
  private TextView tvName;// 目的地名称
  private TextView tvTourNum;// 去过的人数
  private TextView tvMyWantGo;
  private TextView tvHaveGo;

  private WDImageView coverImg;

  /**
   * Holds 0 or 1 in normal use; any other value leaves onClick doing nothing and setWantGoState
   * showing the orange background.
   */
  private int wantGoState = 0;// 0: 无任何状态 1 想去了
  private int haveGoState = 0;// 0: 无任何状态 1 去过了

  /**
   * Zero means not collected; a positive value is the collection record id that postCancelCollect
   * must send to undo it.
   */
  private long collectionId = 0L;
  private LinearLayout titleBar;

  /**
   * Scroll offset in pixels past which the title bar becomes opaque; set in initViews from the
   * cover height.
   */
  private int scrollThreshold;

  private String staticMapUrl = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE&width=512&height=512&zoom=10&scale=2&center=";

  /**
   * Two navigation entries (guide, related travel notes) parsed in initViews; their num fields are
   * filled in fillDetail once the destination loads.
   */
  private String cityNavJson = "[{id:1,title:\"查看攻略\",subTitle:\"出行前必读\",num:\"\",sort:1},{id:2,title:\"相关游记\",subTitle:\"自驾真实体验\",num:\"\",sort:2}]";

  private List<CityDetailRecNav> cityNavs;

  private List<Destination> recommendList = new ArrayList<>();
  private Destination destination;

  private DisplayImageOptions imageOptions;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A saved id is used only when it is non-zero; otherwise the id comes from the launching
    // intent, and stays 0 if that has none too.
    if (savedInstanceState != null
            && savedInstanceState.getLong("intent_desination_id", 0L) != 0L) {
      destinationId = savedInstanceState.getLong("intent_desination_id");
    } else {
      destinationId = getIntent().getLongExtra("intent_desination_id", 0L);
    }
    // RGB_565 uses half the memory per pixel of ARGB_8888, and the same placeholder covers both an
    // empty URL and a failed load.
    imageOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.mipmap.bg_no_pic)
            .showImageOnFail(R.mipmap.bg_no_pic)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
    setContentView(R.layout.activity_destination_detail);
    // Must run before bindClicks, because bindClicks uses likeButton and shareButton, which are
    // only assigned here.
    initViews();
    onRefreshStart();
    bindClicks();
  }


  @Override
  protected void initView() {
    // The ids listed here are the same success/failure notice ids the request methods below put in
    // their intents, so results for this screen can reach onDataReceived.
    App.getInstance().registerActivityEvents(this,
            72,
            73,
            78, 79, // 想去了
            80, 81, //去过了
            82, 83, // 取消想去
            84, 85,  // 取消去过
            90, 91, // 收藏结果
            92, 93  // 取消收藏
    );
  }


  @Override
  protected void release() {
    App.getInstance().unregisterActivity(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

      case R.id.tv_my_want_go:
        // The destination null check guards postWantGo and postCancelWantGo, which both read
        // destination.getName().
        if (checkLogin(true) && destination != null) {
          if (wantGoState == 0) {
            postWantGo();
          } else if (wantGoState == 1) {
            postCancelWantGo();
          }
        }
        break;
      case R.id.tv_have_go:
        if (checkLogin(true) && destination != null) {
          if (haveGoState == 0) {
            postHaveGo();
          } else if (haveGoState == 1) {
            postCancelHaveGo();
          }
        }
        break;
      case R.id.btn_back:
        finish();
        break;
      case R.id.iv_like:
        if (checkLogin(true)) {
          // The like button needs no loaded destination, since postCollect sends destinationId and
          // the cancel sends collectionId.
          if (collectionId == 0L) {
            postCollect();
          } else {
            postCancelCollect();
          }
        }
        break;
      case R.id.iv_share:
        share();
        break;
      default:
        break;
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

  /**
   * 初始化界面
   */
  private void initViews() {
    initEmptyLayout(R.id.error_layout);
    findViewById(R.id.iv_like).setVisibility(View.VISIBLE);
    findViewById(R.id.iv_share).setVisibility(View.VISIBLE);

    tvTitle = (TextView) findViewById(R.id.tv_title);
    likeButton = (ImageView) findViewById(R.id.iv_like);
    shareButton = (ImageView) findViewById(R.id.iv_share);
    tvAddress = (TextView) findViewById(R.id.tv_address);
    tvDes = (TextView) findViewById(R.id.tv_des);
    tvMyWantGo = (TextView) findViewById(R.id.tv_my_want_go);
    tvHaveGo = (TextView) findViewById(R.id.tv_have_go);
    tvTourNum = (TextView) findViewById(R.id.tv_tournum);
    titleBar = (LinearLayout) findViewById(R.id.ll_title_bar);
    ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
    scrollView.setCallbacks(this);
    coverImg = (WDImageView) findViewById(R.id.cover_img);
    tvName = (TextView) findViewById(R.id.tv_name);

    // The cover height is computed once and reused for scrollThreshold, so the bar turns opaque
    // roughly when the cover has scrolled up under the header; e.g. a 605 px cover with a 144 px
    // header gives a threshold of 461.
    int itemHeight = LayoutUtils.calcItemHeight(0, 1, 0.56);
    ViewGroup.LayoutParams coverParams = coverImg.getLayoutParams();
    coverParams.height = itemHeight;
    coverImg.setLayoutParams(coverParams);
    scrollThreshold = itemHeight - getResources().getDimensionPixelSize(R.dimen.header_height);

    // 推荐列表
    gvRecommend = (GridView) findViewById(R.id.gv_destination_recommend);

    // mutate() gives this view its own drawable state so the alpha change does not leak to other
    // views sharing the same background; the bar starts fully transparent over the cover.
    titleBar.getBackground().mutate().setAlpha(0);
    try {
      // If parsing throws, the city grid gets no adapter or click listener and cityNavs stays
      // null.
      cityNavs = JSON.parseArray(cityNavJson, CityDetailRecNav.class);
      gvCity = (GridView) findViewById(R.id.gv_city);
      cityNavAdapter = new CityDetailRecNavAdapter(context, cityNavs);
      gvCity.setAdapter(cityNavAdapter);

      gvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Position 0 is the guide entry and 1 the travel notes entry, matching the order of
          // cityNavJson; clicks before the detail loads are ignored.
          if (position == 0 && destination != null) {
            Intent intent = new Intent(context,
                    CityGuideDetailActivity.class);
            intent.putExtra("intent_destination", destination);
            startActivity(intent);
          } else if (position == 1 && destination != null) {
            Intent intent = new Intent(context,
                    DestinationTravelsListActivity.class);
            intent.putExtra("intent_id", destination.getId());
            startActivity(intent);
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void bindClicks() {
    findViewById(R.id.btn_back).setOnClickListener(this);
    findViewById(R.id.tv_my_want_go).setOnClickListener(this);
    findViewById(R.id.tv_have_go).setOnClickListener(this);
    shareButton.setOnClickListener(this);
    likeButton.setOnClickListener(this);
  }


  private void postWantGo() {
    Intent intent = new Intent(UserLogic.actionAddGo);
    intent.putExtra("intent_type", 0);
    intent.putExtra("intent_name", destination.getName());
    intent.putExtra("intent_notice_id_success", 78);
    intent.putExtra("intent_notice_id_failed", 79);
    dispatchIntent(intent);
  }

  private void postHaveGo() {
    Intent intent = new Intent(UserLogic.actionAddGo);
    intent.putExtra("intent_type", 1);
    intent.putExtra("intent_name", destination.getName());
    intent.putExtra("intent_notice_id_success", 80);
    intent.putExtra("intent_notice_id_failed", 81);
    dispatchIntent(intent);
  }

  private void postCancelWantGo() {
    Intent intent = new Intent(UserLogic.actionRemoveGo);
    intent.putExtra("intent_type", 0);
    intent.putExtra("intent_name", destination.getName());
    intent.putExtra("intent_notice_id_success", 82);
    intent.putExtra("intent_notice_id_failed", 83);
    dispatchIntent(intent);
  }

  private void postCancelHaveGo() {
    Intent intent = new Intent(UserLogic.actionRemoveGo);
    intent.putExtra("intent_type", 1);
    intent.putExtra("intent_name", destination.getName());
    intent.putExtra("intent_notice_id_success", 84);
    intent.putExtra("intent_notice_id_failed", 85);
    dispatchIntent(intent);
  }

  /**
   * Type 3 marks the collected item as a destination; on success the result bundle carries the new
   * collection id read in onCollectResult.
   */
  private void postCollect() {
    Intent intent = new Intent(UserLogic.actionAddCollection);
    intent.putExtra("intent_type", 3);
    intent.putExtra("intent_item_id", destinationId);
    intent.putExtra("intent_notice_id_success", 90);
    intent.putExtra("intent_notice_id_failed", 91);
    dispatchIntent(intent);
  }

  private void postCancelCollect() {
    Intent intent = new Intent(UserLogic.actionCancelCollection);
    intent.putExtra("intent_collection_id", collectionId);
    intent.putExtra("intent_notice_id_success", 92);
    intent.putExtra("intent_notice_id_failed", 93);
    dispatchIntent(intent);
  }

  /**
   * Runs on every successful detail response; the recommendation list is cleared and refilled in
   * place each time, the adapter is created on the first call only and notified on later ones.
   */
  private void fillDetail(Bundle data) {
    // Switches the empty/error layout out of its loading or error state now that data has arrived.
    emptyLayout.setErrorType(4);
    destination = (Destination) data.getParcelable("intent_destination");
    if (recommendList != null) {
      recommendList.clear();
    }
    // 推荐列表
    if (data.containsKey("data_list")) {
      List<Destination> results = data.getParcelableArrayList("data_list");
      if (results != null && results.size() > 0) {
        recommendList.addAll(results);
      }
    }
    if (recommendAdapter == null) {
      recommendAdapter = new DestinationAdapter3(context, recommendList);
      gvRecommend.setAdapter(recommendAdapter);
    } else {
      recommendAdapter.notifyDataSetChanged();
    }

    // The listener is set again on every call, replacing the previous one.
    gvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Destination recommended = (Destination) recommendAdapter.getItem(position);
        if (recommended != null) {
          Intent intent = new Intent(context, DestinationDetailActivity.class);
          intent.putExtra("intent_desination_id", recommended.getId());
          startActivity(intent);
          // Opening a recommendation replaces this screen rather than stacking on top of it, so
          // Back returns to the screen that opened the first detail.
          finish();
        }
      }
    });

    // 标题是目的地名称
    if (destination!=null){
      tvTitle.setText(destination.getName());

      // 查看攻略：目的地攻略只有一篇
      cityNavs.get(0).setNum("1");
      // The second entry shows the travel notes count, e.g. 12 notes gives "12".
      cityNavs.get(1).setNum("" + destination.getTravelsNum());
      cityNavAdapter.notifyDataSetChanged();

      tvDes.setText(destination.getShortDes());

      locationLat = destination.getLocationBaiduLat();
      locationLng = destination.getLocationBaiduLng();

      // Overwrites the local collection state with the server's value, so the like icon and the
      // next onClick branch both follow the freshly loaded data.
      collectionId = destination.getUserCollected();
      if (collectionId > 0L) {
        likeButton.setBackgroundResource(R.mipmap.ic_collection_pressed);
      } else {
        likeButton.setBackgroundResource(R.mipmap.ic_collection);
      }
      try {
        // Both states are also assigned inside setWantGoState and setHaveGoState below; if
        // loadImage or a setter throws, the remaining steps in this block are skipped.
        haveGoState = destination.getIsHasGo();
        wantGoState = destination.getIsWantGo();
        tvName.setText(destination.getName());
        tvTourNum.setText(destination.getTourNum() + "人去过>");
        loadImage(coverImg, destination.getDetailImg());
        setWantGoState(destination.getIsWantGo());
        setHaveGoState(destination.getIsHasGo());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  private void onCollectResult(int what, Bundle data) {
    if (what == 90) {
      // Defaults to 0 if the result carries no id, which makes the next tap try to collect again
      // instead of cancelling.
      collectionId = data.getLong("intent_collection_id", 0L);
      likeButton.setBackgroundResource(R.mipmap.ic_collection_pressed);

      // Duration 0 is passed straight to ToastUtils; failures only toast and leave the icon and
      // collectionId unchanged.
      ToastUtils.showWithDuration(context, "收藏成功", 0);
    } else {
      // 收藏失败
      ToastUtils.showWithDuration(context, "收藏失败", 0);
    }
  }

  private void onCancelCollectResult(int what, Bundle data) {

    if (what == 92) {
      // Resetting to 0 makes the next tap on the like button call postCollect.
      collectionId = 0L;
      likeButton.setBackgroundResource(R.mipmap.ic_collection);
      ToastUtils.showWithDuration(context, "取消收藏成功", 0);
    } else {
      ToastUtils.showWithDuration(context, "取消收藏失败", 0);
    }
  }

  /**
   * State 0 shows green (can mark), 1 shows gray (already marked), and any other value falls
   * through to orange; wantGoState is updated first so onClick sees the same value the button
   * shows.
   */
  private void setWantGoState(int state) {
    wantGoState = state;
    if (state == 0) {
      tvMyWantGo.setBackgroundResource(R.drawable.selector_btn_bg_green);
    } else if (state == 1) {
      tvMyWantGo.setBackgroundResource(R.drawable.selector_btn_bg_gray);
    } else {
      tvMyWantGo.setBackgroundResource(R.drawable.selector_btn_bg_orange);
    }
  }

  /**
   * Same mapping as setWantGoState, with blue instead of green for the unmarked state.
   */
  private void setHaveGoState(int state) {

    haveGoState = state;
    if (state == 0) {
      tvHaveGo.setBackgroundResource(R.drawable.selector_btn_bg_blue);
    } else if (state == 1) {
      tvHaveGo.setBackgroundResource(R.drawable.selector_btn_bg_gray);
    } else {
      tvHaveGo.setBackgroundResource(R.drawable.selector_btn_bg_orange);
    }
  }

  @Override
  public void onScrollChanged(int scrollY) {
    // The change is all-or-nothing with no fade: with a threshold of 461, scrollY 400 keeps alpha
    // 0 and scrollY 500 sets 255.
    if (scrollY <= scrollThreshold) {
      titleBar.getBackground().mutate().setAlpha(0);
    } else {
      titleBar.getBackground().mutate().setAlpha(255);
    }
  }

  @Override
  public void onScrollTop() {

  }

  @Override
  public void onScrollBottom() {

  }

  /**
   * Also serves as the refresh hook; the reply arrives as notice 72 (filled into the page) or 73
   * (refresh ended with no data change).
   */
  @Override
  protected void onRefreshStart() {
    Intent intent = new Intent(ApiActions.ACTION_DETAIL);
    intent.putExtra("intent_desination_id", destinationId);
    intent.putExtra("intent_notice_id_success", 72);
    intent.putExtra("intent_notice_id_failed", 73);
    dispatchIntent(intent);
  }

  @Override
  protected void onDataReceived(int what, Bundle data) {
    // Each success id sets the button state directly from the request type, without re-reading the
    // destination; each failure id only shows a toast, so the state stays as it was.
    switch (what) {
      case 72:
        fillDetail(data);
        break;

      case 73:
        finishRefresh();
        break;
      case 78:  // 想去成功
        setWantGoState(1);
        break;
      case 79:
        ToastUtils.show(context, "请求失败");
        break;
      case 80:  // 去过了 成功
        setHaveGoState(1);
        break;
      case 81:
        ToastUtils.show(context, "请求失败");
        break;
      case 82:
        setWantGoState(0);
        break;
      case 83:
        ToastUtils.show(context, "请求失败");
        break;
      case 84:
        setHaveGoState(0);
        break;
      case 85:
        ToastUtils.show(context, "请求失败");
        break;
      case 90: // 收藏 成功
      // Success and failure for collect share one handler, which tells them apart by the id it
      // receives.
      case 91: // 收藏 失败
        onCollectResult(what, data);
        break;
      case 92: // 取消收藏 成功
      case 93: // 取消收藏 失败
        onCancelCollectResult(what, data);
        break;
      default:
        break;
    }
  }

  public void share() {
    // Does nothing until the detail has loaded, since the title, image and link all come from
    // destination.
    if (destination != null) {
      SharePopupWindow mSharePopupWindow = new SharePopupWindow(context);
      // 设置可以分享的渠道
      mSharePopupWindow.setChannels("1,2,3");
      mSharePopupWindow.setShareContent("", "目的地『" + destination.getName() + "』", destination.getCoverImg(),
          "http://www.roadtrip.example/#!/destination?id=" + destination.getId());

      // 显示窗口
      mSharePopupWindow.showAtLocation(getWindow().getDecorView(),

          // 设置layout在
          // PopupWindow中显示的位置
          Gravity.BOTTOM, 0, 0);
    }
  }

}
