/*
 * Builds a route from a start point, any number of waypoints and an end point, each picked in
 * SelectorLandmarkActivity and returned as a LandMarkPoi. The start and end rows live in a header
 * and a footer added to the ListView, and WaypointAdapter renders the waypoints list between them.
 * Every pick is launched with startActivityForResult, and the request code tells onActivityResult
 * where the result belongs: three fixed codes mean start, new waypoint and end, and any other code
 * is the index of the waypoint to replace. Confirming returns start, waypoints and end as one
 * list.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectorWaysActivity extends BaseActivity {
    /**
     * Set from a picker result and cleared by the start delete icon. Confirming, adding a waypoint
     * and adding the end are all refused while it is null.
     */
    private LandMarkPoi startPoi;
    private LandMarkPoi endPoi;
    /**
     * Intermediate stops only. Start and end are held separately and joined onto this list when
     * the user confirms.
     */
    private List<LandMarkPoi> waypoints;

    private ImageView startIcon;
    private ImageView startEditIcon;
    private ImageView startDeleteIcon;
    private RelativeLayout startResultLayout;
    private TextView startReturnText;

    private ImageView endIcon;
    private TextView endReturnText;
    private RelativeLayout endResultLayout;

    private View startHeaderView;
    private View endFooterView;

    private ListView routeListView;
    private WaypointAdapter waypointAdapter;

    /**
     * Adapter positions 0..n-1 index waypoints directly. In the ListView itself each row sits one
     * position lower because the header takes position 0.
     */
    public class WaypointAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return waypoints.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the waypoint; getView reads waypoints directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the tag and both listeners are set again on every call to
            // refer to the current position.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_selectorways, null);
            }
            final TextView passReturn = (TextView) convertView.findViewById(R.id.tv_pass_return);
            final ImageView editIcon = (ImageView) convertView.findViewById(R.id.iv_pass_edit);
            ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.iv_pass_delete);
            // The tag carries the position into the edit listener, which passes it as the request
            // code so onActivityResult can replace that index.
            editIcon.setTag(position);
            if (waypoints.size() > 0)
                passReturn.setText(waypoints.get(position).getTitle());
            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the waypoint's position serves as request code
                    startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), ((Integer) editIcon.getTag()).intValue());
                }
            });
            // Removes by the position captured when this row was bound. The refresh rebinds every
            // visible row, so later rows pick up their shifted positions.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    waypoints.remove(position);
                    waypointAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_ways);

        initViews();
        bindHeaderFooterClicks();
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle bundle) {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void release() {
    }

    private void bindHeaderFooterClicks() {
        startHeaderView.findViewById(R.id.iv_start).setOnClickListener(this);
        startHeaderView.findViewById(R.id.iv_start_edit).setOnClickListener(this);
        startHeaderView.findViewById(R.id.iv_start_delete).setOnClickListener(this);
        endFooterView.findViewById(R.id.iv_add).setOnClickListener(this);
        endFooterView.findViewById(R.id.iv_end).setOnClickListener(this);
        endFooterView.findViewById(R.id.iv_end_edit).setOnClickListener(this);
        endFooterView.findViewById(R.id.iv_end_delete).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private void initViews() {
        waypoints = new ArrayList<LandMarkPoi>();
        waypoints = new ArrayList<LandMarkPoi>();
        setTitleText(R.id.tv_title, "自驾路线", R.color.text_header);
        initClickView(R.id.btn_back);
        routeListView = (ListView) findViewById(R.id.listview);
        startHeaderView = View.inflate(context, R.layout.inc_header_selectorways, null);
        startResultLayout = (RelativeLayout) startHeaderView.findViewById(R.id.rl_start_result);
        startDeleteIcon = (ImageView) startHeaderView.findViewById(R.id.iv_start_delete);
        startEditIcon = (ImageView) startHeaderView.findViewById(R.id.iv_start_edit);
        startReturnText = (TextView) startHeaderView.findViewById(R.id.tv_start_return);
        startIcon = (ImageView) startHeaderView.findViewById(R.id.iv_start);
        endFooterView = View.inflate(context, R.layout.footer_selectorways, null);
        endIcon = (ImageView) endFooterView.findViewById(R.id.iv_end);
        endReturnText = (TextView) endFooterView.findViewById(R.id.tv_end_return);
        endResultLayout = (RelativeLayout) endFooterView.findViewById(R.id.rl_end_result);

        // The header is ListView position 0, which is why onActivityResult adds one to a waypoint
        // index to find its row.
        routeListView.addHeaderView(startHeaderView);
        routeListView.addFooterView(endFooterView);
        waypointAdapter = new WaypointAdapter();
        routeListView.setAdapter(waypointAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no data returned nothing changes. A result whose title is null or empty is also
        // ignored.
        if (data != null) {
            Bundle bundle = data.getExtras();
            LandMarkPoi info = bundle.getParcelable("poiInfo");
            String infoTitle = info.getTitle();
            if ((infoTitle != null) && !TextUtils.isEmpty(infoTitle)) {
                // 65535, 65534 and 65533 are the codes onClick uses for start, new waypoint and
                // end. Any other code is a waypoint index from a row's edit icon.
                if (requestCode == 65535) {
                    // start point
                    startResultLayout.setVisibility(View.VISIBLE);
                    startIcon.setVisibility(View.INVISIBLE);
                    startReturnText.setText(infoTitle);
                    startPoi = info;
                } else if (requestCode == 65534) {
                    // new waypoint
                    waypoints.add(info);
                    waypointAdapter.notifyDataSetChanged();
                } else if (requestCode == 65533) {
                    // end point
                    endResultLayout.setVisibility(View.VISIBLE);
                    endIcon.setVisibility(View.INVISIBLE);
                    endReturnText.setText(infoTitle);
                    endPoi = info;
                } else {
                    // edited waypoint at position requestCode
                    View view = routeListView.getChildAt(requestCode + 1 - routeListView.getFirstVisiblePosition());
                    TextView passReturn = (TextView) view.findViewById(R.id.tv_pass_return);
                    passReturn.setText(infoTitle);
                    waypoints.remove(requestCode);
                    waypoints.add(requestCode, info);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.btn_ok: {
                // Start and end are both required. With no waypoints the result has just two
                // elements.
                if (startPoi == null) {
                    ToastUtils.show(context, "请添加出发地点");
                } else if (endPoi == null) {
                    ToastUtils.show(context, "请添结束发地点");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Start goes to index 0 and end to the last index, so poiInfos is in travel
                    // order. This inserts into the waypoints field itself just before finishing.
                    waypoints.add(0, startPoi);
                    waypoints.add(waypoints.size(), endPoi);
                    bundle.putParcelableArrayList("poiInfos", (ArrayList<? extends Parcelable>) waypoints);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
            // 添加按钮
            case R.id.iv_add: {
                // A waypoint can only be added after a start point exists.
                if (startPoi == null) {
                    ToastUtils.show(context, "请添加出发地点");
                } else {
                    startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), 65534);
                }
                break;
            }
            // 添加终点按钮
            case R.id.iv_end: {
                if (startPoi == null) {
                    ToastUtils.show(context, "请添加出发地点");
                } else {
                    startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), 65533);
                }
                break;
            }
            case R.id.iv_end_delete: {
                // Hides the result row, shows the add icon again and clears endPoi, so confirming
                // is refused until a new end is picked.
                endResultLayout.setVisibility(View.GONE);
                endIcon.setVisibility(View.VISIBLE);
                endPoi = null;
                break;
            }
            case R.id.iv_end_edit: {
                startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), 65533);
                break;
            }
            // The start icon and its edit icon share the start request code, so each pick
            // overwrites startPoi.
            case R.id.iv_start: {
                startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), 65535);
                break;
            }
            // Clearing the start leaves the waypoints and the end untouched; it only blocks new
            // additions until a start is picked again.
            case R.id.iv_start_delete: {
                startResultLayout.setVisibility(View.GONE);
                startIcon.setVisibility(View.VISIBLE);
                startPoi = null;
                break;
            }
            case R.id.iv_start_edit: {
                startActivityForResult(new Intent(context, SelectorLandmarkActivity.class), 65535);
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
}
