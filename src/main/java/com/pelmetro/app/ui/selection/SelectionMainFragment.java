/*
 * Drives a home screen fragment. It requests one combined home-data payload, and onResult routes
 * code 54 to handleHomeData, which refills a set of backing lists from the result Bundle and
 * pushes them into grid adapters, an auto-scrolling top banner and up to three inline ad slots.
 * initData must run first, because it binds every grid, the ad layouts and, through cancelLoad,
 * the banner that the later handlers use. Taps on grid items, banners and section links start
 * detail or list activities, passing ids as intent extras. Collection taps on travel items go out
 * through dispatchIntent with success and failure codes, and come back through onResult to update
 * that item's like count and collected id.
 */
package com.pelmetro.app.ui.selection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ActivitySubjectAdapter;
import com.pelmetro.app.adapter.ClubAdapter;
import com.pelmetro.app.adapter.ClubMemberAdapter;
import com.pelmetro.app.adapter.DestinationAdapter2;
import com.pelmetro.app.adapter.HomeEventAdapter;
import com.pelmetro.app.adapter.TravelSubjectAdapter;
import com.pelmetro.app.adapter.TravelsAdapter3;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.api.request.HomeDataRequest;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Banner;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.HomeDataEvent;
import com.pelmetro.app.entity.HomeDataTravels;
import com.pelmetro.app.entity.Subject;
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.listener.ICollectionClickListener;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.common.WebViewActivity;
import com.pelmetro.app.ui.destination.CityGuideDetailActivity;
import com.pelmetro.app.ui.destination.DestinationDetailActivity;
import com.pelmetro.app.ui.destination.SubjectDetailActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubAllActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubListActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.event.EventListActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.travels.TravelsListActivity;
import com.pelmetro.app.ui.user.TalentListActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.ConvenientBannerExt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选首页
 */
public class SelectionMainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		ICollectionClickListener {

	/**
	 * Backing list for the top banner. It is cleared and refilled in place by handleHomeData, and
	 * is the same list object given to the banner widget in cancelLoad, so it is not reassigned.
	 */
	private List<Banner> banners = new ArrayList<Banner>();
	// <!-- 最新游记 -->
	private GridView travelsGrid;
	/**
	 * Created on the first handleHomeData call, with this fragment as its collection click
	 * listener. The collect handlers look items up in it by the position that was sent with the
	 * request.
	 */
	private TravelsAdapter3 travelsAdapter;

	// <!-- 近期活动 -->
	private GridView eventGrid;
	/**
	 * Built lazily on the first home-data result; later results clear it and add the refilled
	 * eventList.
	 */
	private HomeEventAdapter eventAdapter;

	// <!-- 周边车友会 -->
	private GridView clubGrid;

	private ClubAdapter clubAdapter;
	/**
	 * Read by position in the club grid's click listener, so it has to stay in step with what
	 * clubAdapter shows.
	 */
	private List<Club> clubList = new ArrayList<Club>();

	// <!-- 明星达人 -->
	private GridView talentGrid;
	/**
	 * Filled from the talent list; a tap opens the user space of the talent at the tapped
	 * position.
	 */
	private ClubMemberAdapter talentAdapter;

	// <!-- 目的地指南 -->
	private DestinationAdapter2 destinationAdapter;
	/**
	 * Its adapter is built from destinationList itself, so later loads only call
	 * notifyDataSetChanged instead of clearing and re-adding.
	 */
	private GridView guideGrid;

	// <!-- 最新轮播广告活动 -->

	private RelativeLayout bottomAdLayout;
	/**
	 * Filled in initData in the order top, middle, bottom, so index i of the middle-banner list is
	 * drawn into slot i: index 0 goes to the top slot and index 2 to the bottom slot.
	 */
	private List<RelativeLayout> adLayouts;// 广告布局集合
	private RelativeLayout middleAdLayout;
	private RelativeLayout topAdLayout;

	// <!-- 游记专题 -->
	private GridView travelsSubjectGrid;
	private TravelSubjectAdapter travelsSubjectAdapter;

	// <!-- 活动专题 -->
	private GridView eventSubjectGrid;
	private ActivitySubjectAdapter eventSubjectAdapter;

	/**
	 * Assigned in cancelLoad. updateBannerVisibility, onPause and onResume all start or stop its
	 * page turning.
	 */
	private ConvenientBanner banner;
	private FrameLayout bannerLayout;
	/**
	 * Replaced by the bundle's middle-banner list on each load that contains that key. Each
	 * element's click target is read when the ad image is tapped.
	 */
	private List<Banner> adBanners = new ArrayList<Banner>();

	/**
	 * These backing lists are emptied and refilled on each home-data result. The empty-or-missing
	 * case leaves a list empty, which still clears the matching adapter.
	 */
	private List<HomeDataTravels> travelsList = new ArrayList<HomeDataTravels>();
	private List<HomeDataEvent> eventList = new ArrayList<HomeDataEvent>();
	private List<Talent> talentList = new ArrayList<Talent>();
	private List<Destination> destinationList = new ArrayList<Destination>();
	private List<Subject> travelsSubjectList = new ArrayList<Subject>();
	private List<Subject> eventSubjectList = new ArrayList<Subject>();



	/**
	 * Reused by both club links in onClick; each link builds a fresh intent with a different start
	 * page.
	 */
	private Intent clubIntent;


	/**
	 * Handles the result of an add-collection request. On success it reads back the position and
	 * collection id under the keys that sendCollectRequest used, raises the item's like count by
	 * one and stores the collection id. A later collection tap on the same item therefore takes
	 * the cancel branch in onCollectionClick. Both outcomes show a short toast.
	 */
	@SuppressWarnings("unchecked")
	private void handleCollectResult(int code, Bundle bundle) {
		if (code == FLAG_COLLECT_SUCCESS) {
			// Defaults to -1 when the key is absent; the null check below covers getItemAt
			// returning nothing for that position.
			int position = bundle.getInt("intent_position", -1);
			long collectionId = bundle.getLong(
					"intent_collection_id", 0);
			HomeDataTravels travels = (HomeDataTravels) travelsAdapter
					.getItemAt(position);
			if (travels != null) {
				travels.setLikeCount(travels.getLikeCount() + 1);
				travels.setUserCollected(collectionId);
				travelsAdapter.notifyDataSetChanged();
			}
			ToastUtils.showWithDuration(activity, "收藏成功",
					Toast.LENGTH_SHORT);
		} else {
			ToastUtils.showWithDuration(activity, "收藏失败",
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Codes attached to the add request as notice ids. onResult matches them to route the reply
	 * back to handleCollectResult.
	 */
	private static final int FLAG_COLLECT_SUCCESS = 212;
	private static final int FLAG_COLLECT_FAILED = 213;
	/**
	 * 发送添加收藏请求
	 * 
	 * @param id
	 *            该目标的唯一id
	 */
	private void sendCollectRequest(long id, int position) {
		// The type extra is fixed at 1 and the item id is the travel id, while the position lets
		// the reply find the grid item again.
		Intent intent = new Intent(UserLogic.actionAddCollection);
		intent.putExtra("intent_type", 1);
		intent.putExtra("intent_item_id", id);
		intent.putExtra("intent_position", position);
		intent.putExtra("intent_notice_id_success", FLAG_COLLECT_SUCCESS);
		intent.putExtra("intent_notice_id_failed", FLAG_COLLECT_FAILED);
		dispatchIntent(intent);
	}
	
	/**
	 * 发送取消收藏请求
	 */
	private void sendCancelCollectRequest(long collectionId, int position) {
		// A cancel is keyed by the collection id stored on the item rather than by the travel id.
		Intent intent = new Intent(UserLogic.actionCancelCollection);
		intent.putExtra("intent_collection_id", collectionId);
		intent.putExtra("intent_position", position);
		intent.putExtra("intent_notice_id_success", FLAG_CANCEL_COLLECT_SUCCESS);
		intent.putExtra("intent_notice_id_failed", FLAG_CANCEL_COLLECT_FAILED);
		dispatchIntent(intent);
	}
	
	/**
	 * Notice ids for the cancel request; both route to handleCancelCollectResult.
	 */
	private static final int FLAG_CANCEL_COLLECT_SUCCESS = 214;
	private static final int FLAG_CANCEL_COLLECT_FAILED = 215;

	/**
	 * Success handler for the home-data request. Each section follows one pattern: empty its
	 * backing list, copy in the bundle's list when the key is present and non-empty, then create
	 * the adapter and click listener on the first call or clear and re-add data on later calls. It
	 * dereferences the grids, banner and adLayouts, so it depends on initData having run.
	 */
	@SuppressWarnings("unchecked")
	private void handleHomeData(Bundle bundle) {
		// Sets the error type to 4 and ends the refresh state before the sections are rebuilt; the
		// failure path, handleRefreshResult, also calls resetRefresh.
		emptyLayout.setErrorType(4);
		resetRefresh();

		if (banners != null) {
			banners.clear();
		}
		if (bundle.containsKey(CommonLogic.BANNER_LIST_KEY)) {
			List<Banner> tempBanners = bundle
					.getParcelableArrayList(CommonLogic.BANNER_LIST_KEY);
			if (tempBanners != null && tempBanners.size() > 0) {
				banners.addAll(tempBanners);
			}
		}
		// Runs after the banner list is refilled, so the widget is told of the new data and shown
		// or hidden by the new size.
		updateBannerVisibility();

		if (eventList != null) {
			eventList.clear();
		}
		if (bundle.containsKey(CommonLogic.EVENT_LIST_KEY)) {
			List<HomeDataEvent> tempList = bundle
					.getParcelableArrayList(CommonLogic.EVENT_LIST_KEY);
			if (tempList != null && tempList.size() > 0) {
				eventList.addAll(tempList);
			}
		}
		if (eventAdapter == null) {
			eventAdapter = new HomeEventAdapter(getActivity());
			eventGrid.setAdapter(eventAdapter);
			eventAdapter.addData(eventList);
			eventGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The bounds check skips taps whose position is past the end of the backing
					// list.
					if (position < eventList.size()) {
						HomeDataEvent event = eventList.get(position);
						Intent intent = new Intent(getActivity(),
								EventDetailActivity.class);
						intent.putExtra("intent_event_id",
								event.getId());
						intent.putExtra("intent_event_title",
								event.getTitle());
						startActivity(intent);
					}

				}
			});
		} else {
			eventAdapter.clearData();
			eventAdapter.addData(eventList);
		}

		if (clubList != null) {
			clubList.clear();
		}
		if (bundle.containsKey(CommonLogic.CLUB_LIST_KEY)) {
			List<Club> tempList = bundle
					.getParcelableArrayList(CommonLogic.CLUB_LIST_KEY);
			if (tempList != null && tempList.size() > 0) {
				clubList.addAll(tempList);
			}
		}
		if (clubAdapter == null) {
			clubAdapter = new ClubAdapter(getActivity());
			clubGrid.setAdapter(clubAdapter);
			clubAdapter.addData(clubList);
			clubGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						// Reads clubList directly by position rather than going through the
						// adapter.
						Club club = clubList.get(position);
						if (club != null) {
							Intent intent = new Intent(activity,
									DrivingClubDetailActivity.class);
							intent.putExtra("intent_id",
									club.getId());
							startActivity(intent);
						}
					}
			});
		} else {
			clubAdapter.clearData();
			clubAdapter.addData(clubList);
		}

		if (travelsSubjectList != null) {
			travelsSubjectList.clear();
		}
		if (bundle.containsKey(CommonLogic.TRAVELS_SUBJECTS_LIST_KEY)) {
			List<Subject> tempList = bundle
					.getParcelableArrayList(CommonLogic.TRAVELS_SUBJECTS_LIST_KEY);
			if (tempList != null && tempList.size() > 0) {
				travelsSubjectList.addAll(tempList);
			}
		}
		if (travelsSubjectAdapter == null) {
			travelsSubjectAdapter = new TravelSubjectAdapter(getActivity());
			travelsSubjectGrid.setAdapter(travelsSubjectAdapter);
			travelsSubjectAdapter.addData(travelsSubjectList);
			travelsSubjectGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Travel subjects are looked up through the adapter; a null result
							// skips the launch.
							Subject subject = travelsSubjectAdapter
									.getItemAt(position);
							if (subject != null) {
								Intent intent = new Intent(activity,
										SubjectDetailActivity.class);
								intent.putExtra("intent_id",
										subject.getId());
								intent.putExtra("intent_title",
										subject.getTitle());
								startActivity(intent);
							}
						}
					});
		} else {
			travelsSubjectAdapter.clearData();
			travelsSubjectAdapter.addData(travelsSubjectList);
		}

		if (eventSubjectList != null) {
			eventSubjectList.clear();
		}
		// Activity subjects come from the list under the trip-subjects key and open the same
		// subject detail screen as travel subjects.
		if (bundle.containsKey(CommonLogic.TRIP_SUBJECTS_LIST_KEY)) {
			List<Subject> tempList = bundle
					.getParcelableArrayList(CommonLogic.TRIP_SUBJECTS_LIST_KEY);
			if (tempList != null && tempList.size() > 0) {
				eventSubjectList.addAll(tempList);
			}
		}
		if (eventSubjectAdapter == null) {
			eventSubjectAdapter = new ActivitySubjectAdapter(getActivity());
			eventSubjectGrid.setAdapter(eventSubjectAdapter);
			eventSubjectAdapter.addData(eventSubjectList);
			eventSubjectGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Subject subject = eventSubjectAdapter
									.getItemAt(position);
							if (subject != null) {
								Intent intent = new Intent(activity,
										SubjectDetailActivity.class);
								intent.putExtra("intent_id",
										subject.getId());
								intent.putExtra("intent_title",
										subject.getTitle());
								startActivity(intent);
							}
						}
					});
		} else {
			eventSubjectAdapter.clearData();
			eventSubjectAdapter.addData(eventSubjectList);
		}

		if (travelsList != null) {
			travelsList.clear();
		}
		if (bundle.containsKey(CommonLogic.TRAVELS_LIST_KEY)) {
			List<HomeDataTravels> tempList = bundle
					.getParcelableArrayList(CommonLogic.TRAVELS_LIST_KEY);
			if (tempList != null && tempList.size() > 0) {
				travelsList.addAll(tempList);
			}
		}
		if (travelsAdapter == null) {
			travelsAdapter = new TravelsAdapter3(getActivity());
			travelsGrid.setAdapter(travelsAdapter);
			travelsAdapter.addData(travelsList);
			travelsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position < travelsList.size()) {
						HomeDataTravels travels = travelsList.get(position);
						Intent intent = new Intent(getActivity(),
								TravelsDetailActivity.class);
						intent.putExtra("intent_travels_id",
								travels.getId());
						intent.putExtra("intent_travels_title",
								travels.getTitle());
						startActivity(intent);
					}

				}
			});
			// Registered only when the adapter is first created, because later loads reuse the
			// same adapter.
			travelsAdapter.setCollectionClickListener(this);
		} else {
			travelsAdapter.clearData();
			travelsAdapter.addData(travelsList);
		}

		if (talentList != null) {
			talentList.clear();
		}
		if (bundle.containsKey(CommonLogic.TALENT_LIST_KEY)) {
			List<Talent> tempList = bundle
					.getParcelableArrayList(CommonLogic.TALENT_LIST_KEY);
			if (tempList != null && tempList.size() > 0) {
				talentList.addAll(tempList);
			}
		}
		if (talentAdapter == null) {
			talentAdapter = new ClubMemberAdapter(getActivity());
			talentGrid.setAdapter(talentAdapter);
			talentAdapter.addData(talentList);
			talentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Talent talent = talentAdapter.getItemAt(position);
					if (talent != null) {
						Intent intent = new Intent(activity,
								UserSpaceActivity.class);
						intent.putExtra("intent_target_user_id",
								talent.getId());
						startActivity(intent);
					}
				}
			});
		} else {
			talentAdapter.clearData();
			talentAdapter.addData(talentList);
		}

		if (destinationList != null) {
			destinationList.clear();
		}
		if (bundle.containsKey(CommonLogic.DESTINATION_LIST_KEY)) {
			List<Destination> tempList = bundle
					.getParcelableArrayList(CommonLogic.DESTINATION_LIST_KEY);
			if (tempList != null && tempList.size() > 0) {
				destinationList.addAll(tempList);
			}
		}
		if (destinationAdapter == null) {
			destinationAdapter = new DestinationAdapter2(getActivity(),
					destinationList);
			guideGrid.setAdapter(destinationAdapter);
			guideGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The extra carries the whole Destination object, not just an id.
					Destination destination = (Destination) destinationAdapter.getItem(position);
					if (destination != null) {
						Intent intent = new Intent(activity,
								CityGuideDetailActivity.class);
						intent.putExtra("intent_destination",
								destination);
						startActivity(intent);
					}
				}
			});
		} else {
			destinationAdapter.notifyDataSetChanged();
		}

		// Every ad slot is emptied and hidden first, so a slot with no matching banner in this
		// load stays hidden.
		for (RelativeLayout adLayout : adLayouts) {
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
		}
		if (bundle.containsKey(CommonLogic.MIDDLEBANNER_LIST_KEY)) {
			adBanners = bundle
					.getParcelableArrayList(CommonLogic.MIDDLEBANNER_LIST_KEY);
			if (adBanners != null && adBanners.size() > 0) {
				// Each element is matched to adLayouts by index. A null banner or a blank image
				// URL leaves its slot hidden, through the else branch at the end of the loop.
				for (int i = 0; i < adBanners.size(); i++) {
					final Banner banner = adBanners.get(i);
					RelativeLayout layout = adLayouts.get(i);
					layout.removeAllViews();
					if (banner != null
							&& !StringUtils.isBlank(banner.getImgUrl())) {
						ImageView iv_bottom = new ImageView(activity);
						layout.addView(iv_bottom);
						ViewGroup.LayoutParams advParams = iv_bottom
								.getLayoutParams();
						// The ad width is the app's short screen side, and the height comes from
						// that width through LayoutUtils.scaleValue with factor 0.27, so the slot
						// keeps a fixed wide aspect ratio.
						int wAdv = App.getInstance().getShortSide();
						int hAdv = LayoutUtils.scaleValue(wAdv, 0.27);
						advParams.width = wAdv;
						advParams.height = hAdv;
						iv_bottom.setLayoutParams(advParams);
						iv_bottom.setScaleType(ImageView.ScaleType.CENTER_CROP);
						layout.setVisibility(View.VISIBLE);
						App.getInstance()
								.getImageLoader()
								.displayImage(
										banner.getImgUrl(),
										iv_bottom,
										App.getInstance()
												.getDisplayOptions());
						iv_bottom.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Picks the screen from hrefType 0 to 6. Every type except 2
								// parses the target as a number and launches only when the result
								// is positive, so a target that parses to zero or less does
								// nothing. Type 2 passes the target unchanged as a URL, and any
								// other type is ignored.
								String hrefTarget = banner.getHrefTarget();
								if (!StringUtils.isBlank(hrefTarget)) {
									// 活动
									if (banner.getHrefType() == 0) {
										long eventId = StringUtils
												.toInt(hrefTarget);
										if (eventId > 0) {
											Intent intent = new Intent(
													activity,
													EventDetailActivity.class);
											intent.putExtra(
													"intent_event_id",
													eventId);
											startActivity(intent);
										}
									}
									// 游记
									else if (banner.getHrefType() == 1) {
										long travelsId = StringUtils
												.toInt(hrefTarget);
										if (travelsId > 0) {
											Intent intent = new Intent(
													activity,
													TravelsDetailActivity.class);
											intent.putExtra(
													"intent_travels_id",
													travelsId);
											startActivity(intent);
										}
									}
									// 网页
									else if (banner.getHrefType() == 2) {
										Intent intent = new Intent(activity,
												WebViewActivity.class);
										intent.putExtra(
												"intent_url",
												hrefTarget);
										intent.putExtra(
												"intent_title",
												banner.getTitle());
										startActivity(intent);
									}
									// 车友会
									else if (banner.getHrefType() == 3) {
										long cludId = StringUtils
												.toInt(hrefTarget);
										if (cludId > 0) {
											Intent intent = new Intent(
													activity,
													DrivingClubDetailActivity.class);
											intent.putExtra(
													"intent_id",
													cludId);
											startActivity(intent);
										}
									}

									// 专题
									else if (banner.getHrefType() == 4) {
										long subjectId = StringUtils
												.toInt(hrefTarget);
										if (subjectId > 0) {
											Intent intent = new Intent(
													activity,
													SubjectDetailActivity.class);
											intent.putExtra(
													"intent_id",
													subjectId);
											intent.putExtra(
													"intent_title",
													banner.getTitle());
											startActivity(intent);
										}
									}
									// 目的地
									else if (banner.getHrefType() == 5) {
										long destId = StringUtils
												.toInt(hrefTarget);
										if (destId > 0) {
											Intent intent = new Intent(
													activity,
													DestinationDetailActivity.class);
											intent.putExtra(
													"intent_desination_id",
													destId);
											startActivity(intent);
										}
									}
									// 指南
									else if (banner.getHrefType() == 6) {
										long guideId = StringUtils
												.toInt(hrefTarget);
										if (guideId > 0) {
											Intent intent = new Intent(
													activity,
													CityGuideDetailActivity.class);
											intent.putExtra(
													"intent_id",
													guideId);
											startActivity(intent);
										}
									}
								}
							}
						});
					} else {
						// Slot stays GONE when its banner has no usable image.
						layout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 初始化顶部轮播图
	 */
	private void cancelLoad() {
		// Sets up the top banner rather than cancelling anything. It sizes the container from
		// LayoutUtils.calcItemHeight, attaches the banners list with a holder creator and a
		// two-drawable page indicator (normal and focused) aligned right, and installs the click
		// routing. initData calls it once, before any home data arrives.
		bannerLayout = (FrameLayout) findView(R.id.viewpager_layout);

		ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
		int height = LayoutUtils.calcItemHeight(20, 1, 0.56);
		layoutParams.height = height;
		bannerLayout.setLayoutParams(layoutParams);
		// 使用自定义的CBViewHolderCreator
		banner = (ConvenientBanner) rootView
				.findViewById(R.id.convenientBanner);
		banner.setPages(new CBViewHolderCreator<ConvenientBannerExt.BannerHolder>() {
			@Override
			public ConvenientBannerExt.BannerHolder createHolder() {
				return new ConvenientBannerExt.BannerHolder();
			}
		}, banners).setPageIndicator(
				new int[] { R.mipmap.ic_slide_page_point,
						R.mipmap.ic_slide_page_point_focus }).setPageIndicatorAlign(
				ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

		banner.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// Guards against a position past the current list size, since the list is refilled
				// when new data loads.
				if (banners != null && banners.size() > position) {
					final Banner bannerItem = banners.get(position);
					String hrefTarget = bannerItem.getHrefTarget();
					if (!StringUtils.isBlank(hrefTarget)) {
						// 活动
						if (bannerItem.getHrefType() == 0) {
							long eventId = StringUtils.toInt(hrefTarget);
							if (eventId > 0) {
								Intent intent = new Intent(activity,
										EventDetailActivity.class);
								intent.putExtra(
										"intent_event_id",
										eventId);
								startActivity(intent);
							}
						}
						// 游记
						else if (bannerItem.getHrefType() == 1) {
							long travelsId = StringUtils.toInt(hrefTarget);
							if (travelsId > 0) {
								Intent intent = new Intent(activity,
										TravelsDetailActivity.class);
								intent.putExtra(
										"intent_travels_id",
										travelsId);
								startActivity(intent);
							}
						}
						// 网页
						else if (bannerItem.getHrefType() == 2) {
							Intent intent = new Intent(activity,
									WebViewActivity.class);
							intent.putExtra("intent_url",
									hrefTarget);
							intent.putExtra("intent_title",
									bannerItem.getTitle());
							startActivity(intent);
						}
						// 车友会
						else if (bannerItem.getHrefType() == 3) {
							long cludId = StringUtils.toInt(hrefTarget);
							if (cludId > 0) {
								Intent intent = new Intent(activity,
										DrivingClubDetailActivity.class);
								intent.putExtra("intent_id",
										cludId);
								startActivity(intent);
							}
						}

						// 专题
						else if (bannerItem.getHrefType() == 4) {
							long subjectId = StringUtils.toInt(hrefTarget);
							if (subjectId > 0) {
								Intent intent = new Intent(activity,
										SubjectDetailActivity.class);
								intent.putExtra("intent_id",
										subjectId);
								intent.putExtra("intent_title",
										bannerItem.getTitle());
								startActivity(intent);
							}
						}
						// 目的地
						else if (bannerItem.getHrefType() == 5) {
							long destId = StringUtils.toInt(hrefTarget);
							if (destId > 0) {
								Intent intent = new Intent(activity,
										DestinationDetailActivity.class);
								intent.putExtra(
										"intent_desination_id",
										destId);
								startActivity(intent);
							}
						}
						// 指南
						else if (bannerItem.getHrefType() == 6) {
							long guideId = StringUtils.toInt(hrefTarget);
							if (guideId > 0) {
								Intent intent = new Intent(activity,
										CityGuideDetailActivity.class);
								intent.putExtra("intent_id",
										guideId);
								startActivity(intent);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Turning is always stopped first, so a reload never leaves the old turning running. It
	 * restarts with a 5000 ms interval only when there is at least one banner; an empty list hides
	 * the whole container.
	 */
	private void updateBannerVisibility() {
		banner.notifyDataSetChanged();
		if (banner.isTurning()) {
			banner.stopTurning();
		}
		if (banners.size() > 0) {
			bannerLayout.setVisibility(View.VISIBLE);
			banner.startTurning(5000);
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Failure code 55 only ends the refresh state; the lists and views keep whatever the last
	 * successful load set.
	 */
	private void handleRefreshResult(Bundle bundle) {
		resetRefresh();
	}

	@Override
	protected void onResult(int code, Bundle bundle) {
		// Codes 54 and 55 are the success and fail codes set in createApi. The collection codes
		// are the notice ids attached by the two collection requests.
		switch (code) {
		case 54:
			handleHomeData(bundle);
			break;
		case 55:
			handleRefreshResult(bundle);
			break;
		// 添加收藏
		case FLAG_COLLECT_SUCCESS:
		case FLAG_COLLECT_FAILED:
			handleCollectResult(code, bundle);
			break;
		case FLAG_CANCEL_COLLECT_FAILED:
		case FLAG_CANCEL_COLLECT_SUCCESS:
			handleCancelCollectResult(code, bundle);
		default:
			break;
		}
	}

	/**
	 * Handles the result of a cancel-collection request. It lowers the like count by one without
	 * going below zero, for example 5 becomes 4 and both 1 and 0 become 0. It resets the collected
	 * id to 0, so the next tap on that item sends an add request again.
	 */
	private void handleCancelCollectResult(int code, Bundle bundle) {
		if (code == FLAG_CANCEL_COLLECT_SUCCESS) {
			int position = bundle.getInt("intent_position", -1);
			HomeDataTravels travels = travelsAdapter
					.getItemAt(position);
			if (travels != null) {
				int likeCount = travels.getLikeCount();
				if (likeCount > 1) {
					likeCount -= 1;
				} else {
					likeCount = 0;
				}
				travels.setLikeCount(likeCount);
				travels.setUserCollected(0);
				travelsAdapter.notifyDataSetChanged();
			}
			ToastUtils.showWithDuration(activity, "取消收藏成功",
					Toast.LENGTH_SHORT);
		} else {
			ToastUtils.showWithDuration(activity, "取消收藏失败",
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Binds views from the layout and builds the ad slot list. It ends with cancelLoad, which
		// every later handler needs to have run.
		initEmptyLayout(R.id.error_layout);
		initRefreshLayout(R.id.swiperefreshlayout);

		eventGrid = (GridView) findView(R.id.lv_event);
		travelsGrid = (GridView) findView(R.id.lv_travels);
		clubGrid = (GridView) findView(R.id.lv_clubs);

		talentGrid = (GridView) findView(R.id.lv_talent);
		guideGrid = (GridView) findView(R.id.lv_guide);
		travelsSubjectGrid = (GridView) findView(R.id.lv_travels_subjects);
		eventSubjectGrid = (GridView) findView(R.id.lv_event_subjects);

		bottomAdLayout = (RelativeLayout) findView(R.id.rl_bottom_adv);
		middleAdLayout = (RelativeLayout) findView(R.id.rl_middle_adv);
		topAdLayout = (RelativeLayout) findView(R.id.rl_top_adv);
		adLayouts = new ArrayList<RelativeLayout>();
		adLayouts.add(topAdLayout);
		adLayouts.add(middleAdLayout);
		adLayouts.add(bottomAdLayout);

		// Turns off focus on the first three grids.
		eventGrid.setFocusable(false);
		travelsGrid.setFocusable(false);
		clubGrid.setFocusable(false);

		// The fragment itself handles these section links in onClick.
		findView(R.id.more_event_list).setOnClickListener(this);

		findView(R.id.more_travels_list).setOnClickListener(this);
		findView(R.id.tv_city_club).setOnClickListener(this);
		findView(R.id.tv_modle_club).setOnClickListener(this);
		findView(R.id.btn_club).setOnClickListener(this);
		findView(R.id.more_talent_list).setOnClickListener(this);

		cancelLoad();
	}

	@Override
	protected ApiRequest createApi() {
		// The same request object carries both result codes that onResult switches on.
		HomeDataRequest request = new HomeDataRequest(0);
		request.setSuccessCode(54);
		request.setFailCode(55);
		return request;
	}

	@Override
	protected void onLoadEmpty() {
		// Builds an intent for CommonLogic.ACTION_HOME_DATA carrying this fragment's cache key. It
		// goes through dispatchIntent, the same channel the collection requests use.
		Intent callbackIntent = new Intent(CommonLogic.ACTION_HOME_DATA);
		callbackIntent.putExtra("intent_cache_key",
				getCacheKey());
dispatchIntent(callbackIntent);
	}

	@Override
	protected int getLayoutId() {

		return R.layout.fragment_selection_main;
	}

	public static Fragment newInstance(int pager) {
		// The pager argument is not stored on the fragment.
		Fragment f = new SelectionMainFragment();
		return f;
	}

	@Override
	protected void onFirstLoad() {
		super.onFirstLoad();
		// Passes false to requestData after the base first-load step.
		requestData(false);
	}

	@Override
	protected String getCacheName() {
		// Name returned to the base class for this fragment's cache.
		return "home_data";
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.more_travels_list:
			startActivity(new Intent(activity, TravelsListActivity.class));
			break;
		case R.id.more_talent_list:
			startActivity(new Intent(activity, TalentListActivity.class));
			break;
		case R.id.more_event_list:
			startActivity(new Intent(activity, EventListActivity.class));
			break;

		case R.id.tv_city_club:
			// Both club links open the same all-clubs screen, with currentPageKey set to page 0
			// here and page 2 for the model-club link.
			clubIntent = new Intent(activity, DrivingClubAllActivity.class);
			clubIntent.putExtra(
					DrivingClubAllActivity.currentPageKey,
					0);
			startActivity(clubIntent);
			break;
		case R.id.tv_modle_club:
			clubIntent = new Intent(activity, DrivingClubAllActivity.class);
			clubIntent.putExtra(
					DrivingClubAllActivity.currentPageKey,
					2);
			startActivity(clubIntent);
			break;

		case R.id.btn_club:
			startActivity(new Intent(activity, DrivingClubListActivity.class));
			break;

		default:
			break;
		}

	}

	/**
	 * 精选界面推荐游记收藏点击
	 */
	@Override
	public void onCollectionClick(View v, int position) {
		// Toggles collection for the tapped travel item, but only when checkLogin(true) passes. A
		// positive collected value is the collection id to cancel; zero or less sends an add
		// request with the travel id. The position goes along so the reply can update the same
		// grid item.
		HomeDataTravels travels = travelsAdapter.getItemAt(position);
		if (travels != null) {
			if (checkLogin(true)) {
				if (travels.getUserCollected() > 0) {
					sendCancelCollectRequest(travels.getUserCollected(), position);
				} else {
					sendCollectRequest(travels.getId(), position);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// banner is only set once initData has run, hence the null check; turning stops while the
		// page is not visible.
		if(banner!=null){
			banner.stopTurning();
		}
		// Umeng page tracking ends here and starts again in onResume under the same page name.
		MobclickAgent.onPageEnd("TabRecommend");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Restarts page turning at the same 5000 ms interval used by updateBannerVisibility.
	    if(banner!=null){
	    	 banner.startTurning(5000);
	    }
		MobclickAgent.onPageStart("TabRecommend");
	}
}
