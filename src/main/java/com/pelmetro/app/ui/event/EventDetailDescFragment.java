/*
 * Shows one event's details as a photo list, with the event's facts in a list header and an
 * optional linked travel note in a footer. initView reads the event id, adds the header and
 * footer, runs the base setup and turns off pull-to-refresh; onNoRequest dispatches an
 * event-detail intent carrying that id. When handleArguments gets request code 152, bindEvent
 * fills the header, rebuilds the photos from the bundle's URL list and refreshes the travels grid.
 * Tapping a photo opens a viewer over that same URL list at the tapped index.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PhotoAdapter;
import com.pelmetro.app.adapter.TravelsAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.CommonPhoto;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class EventDetailDescFragment extends BaseListFragment<CommonPhoto> {
	
	private Event event;
	private View footerView;
	private View headerView;
	
	/**
	 * Replaced by bindEvent with the bundle's list and later handed to the photo viewer, so it is
	 * null when the bundle carries no photo list.
	 */
	ArrayList<String> photoUrls = new ArrayList<String>();
	private List<CommonPhoto> photoList = new ArrayList<CommonPhoto>();
	private List<Travels> travelsList = new ArrayList<Travels>();
	private TravelsAdapter travelsAdapter;
	
	private long eventId;
	private TextView timeText;
	private TextView daysText;
	private TextView distanceText;
	private TextView applyCountText;
	private TextView descText;
	private GridView travelsGrid;
	private TextView startText;
	private TextView endText;
	private RelativeLayout travelLayout;
	
	/**
	 * Does nothing if the bundle holds no event, so the header keeps its previous values.
	 */
	private void bindEvent(Bundle bundle) {
		event = bundle.getParcelable(EventLogic.keyEvent);
		if (event != null) {
			String startDate = DateUtils.firstWord(event.getStartDate());
			timeText.setText(startDate);
			int days = DateUtils.daysBetween(DateUtils.parseDate(event.getStartDate()), DateUtils.parseDate(event.getEndDate()));
			daysText.setText(days + "天");
			distanceText.setText(event.getDistance() + "km");
			applyCountText.setText(event.getApplyCount() + "人");
			startText.setText("出发地: " + event.getStartLocation());
			endText.setText("目的地: " + event.getEndLocation());
			String des = event.getDes();
			// A blank description leaves the description view's current text unchanged.
			if (!StringUtils.isBlank(des)) {
				Spanned spanned = HtmlUtils.fromHtml(des);
				descText.setText(spanned);
			}
			photoUrls = bundle.getStringArrayList(EventLogic.keyPhotos);
			// Photos are cleared and rebuilt from the URL list, and the adapter is emptied before
			// the new list is added, so a second bind replaces the photos rather than appending.
			photoList.clear();
			if (photoUrls != null && photoUrls.size() > 0) {
				for (int i = 0; i < photoUrls.size(); i++) {
					CommonPhoto photo = new CommonPhoto();
					photo.setUrl(photoUrls.get(i));
					photoList.add(photo);
				}
			}
			adapter.clearData();
			adapter.addData(photoList);
			// Travels
			if (travelsList != null) {
				travelsList.clear();
			}
			// At most one travel note is read; the travel section becomes visible only when it is
			// present, and nothing here hides it again.
			if (bundle.containsKey(EventLogic.keyTravelsList)) {
				Travels travels = (Travels) bundle.getParcelable(EventLogic.keyTravelsList);
				if (travels != null) {
					travelsList.add(travels);
					travelLayout.setVisibility(View.VISIBLE);
				}
			}
			// The adapter is built once around travelsList, so later binds must change that same
			// list instance and then just notify it.
			if (travelsAdapter == null) {
				travelsAdapter = new TravelsAdapter(getActivity(), travelsList);
				travelsGrid.setAdapter(travelsAdapter);
				travelsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Travels travels = (Travels) travelsAdapter.getItem(position);
						if (travels != null) {
							Intent intent = new Intent(activity, TravelsDetailActivity.class);
							intent.putExtra("intent_travels_id", travels.getId());
							startActivity(intent);
						}
					}
				});
			} else {
				travelsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void handleArguments(int requestCode, Bundle bundle) {
		switch (requestCode) {
		// Any other request code is ignored.
		case 152:
			bindEvent(bundle);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initView(Bundle savedInstances) {
		// Falls back to 0 when the argument is missing.
		eventId = getArguments().getLong(
				"intent_event_id", 0L);
		setSwipeRefreshEnabled(false);
		// Header and footer are added before super.initView runs, because older ListView versions
		// reject addHeaderView once an adapter is set.
		initHeaderFooter();
		super.initView(savedInstances);
		emptyLayout.setErrorType(4);
	}

	@Override	
	protected int getLayoutId() {
		return R.layout.fragment_event_detail_desc;
	}

	@Override
	protected void onNoRequest() {
		Intent intent = new Intent(EventLogic.actionEventDetail);
		intent.putExtra("intent_event_id", eventId);
		dispatchIntent(intent);
	}
	
	@Override
	public BaseListAdapter<CommonPhoto> createAdapter() {
		return new PhotoAdapter(activity);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// the list header takes the first position
		if (position > 0) {
            position --;
        }
		Intent intent = new Intent(activity, PhotoDetailActivity.class);
		intent.putStringArrayListExtra("list", photoUrls);
		intent.putExtra("currentIndex", position);
		intent.putExtra("isRemote", true);
		startActivity(intent);
	}
	
	@Override 
	public void onPause() { 
		super.onPause(); 
		// Pairs with onPageStart in onResume, so each visible period is reported as one page view.
		MobclickAgent.onPageEnd("EventDetailDesc");
	}
	
	@Override 
	public void onResume() { 
		super.onResume();
		MobclickAgent.onPageStart("EventDetailDesc");
	}
	
	protected void initHeaderFooter() {
		ListView listView = getListView();
		
		headerView = LayoutInflater.from(activity).inflate(
				R.layout.inc_list_header_event_detail, null);
		listView.addHeaderView(headerView, null, false);

		footerView = LayoutInflater.from(activity).inflate(
				R.layout.inc_list_footer_event_detail, null);
		listView.addFooterView(footerView, null, false);
		
		timeText = (TextView) headerView.findViewById(R.id.tv_time);
		daysText = (TextView) headerView.findViewById(R.id.tv_days);
		distanceText = (TextView) headerView.findViewById(R.id.tv_distance);
		applyCountText = (TextView) headerView.findViewById(R.id.tv_apply_nums);
		descText = (TextView) headerView.findViewById(R.id.tv_desc);
		travelsGrid = (GridView) footerView.findViewById(R.id.lv_travels);
		startText = (TextView) findView(R.id.tv_start);
		endText = (TextView) findView(R.id.tv_end);
		travelLayout = (RelativeLayout) footerView.findViewById(R.id.rl_travel);
	}
	
}
