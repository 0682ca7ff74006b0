/*
 * Shows this month's driving ranking as a list under a summary header. onPreLoad builds the header
 * and derives the rank type from the fragment arguments. onNoRequest then dispatches a ranking
 * request carrying that type and the notice ids 460 and 461. handleArguments routes the reply by
 * those ids: success goes to showResult, failure only to onRefreshComplete. showResult fills the
 * header from the RankingTop summary and loads the Ranks rows into the adapter, so the header
 * views assigned in onPreLoad must exist before any reply arrives.
 */
package com.pelmetro.app.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.RankingAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.RankingTop;
import com.pelmetro.app.entity.Ranks;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RankingTopMonthFragment extends BaseListFragment<Ranks> {

    /**
     * Summary from the latest successful reply; it is replaced on each showResult, including by
     * null when the reply carries none.
     */
    private RankingTop rankingTop;
    /**
     * Type sent by onNoRequest, one more than the position argument, so position 0 gives type 1;
     * it stays 0 only when the fragment has no arguments.
     */
    private int rankType;

    TextView frontText;

    TextView distanceText;

    TextView rankingText;

    LinearLayout headerLayout;

    TextView startDateText;

    TextView endDateText;

    TextView topText;

    /**
     * Handles a successful reply: the header is updated first, then the rows are merged, clearing
     * old rows first when pageIndex is 0.
     */
    private void showResult(Bundle bundle) {
        emptyLayout.setErrorType(4);
        onRefreshComplete();

        rankingTop = bundle.getParcelable("intent_object");
        if (rankingTop != null) {
            startDateText.setText(rankingTop.getDate());
            // Written whatever the distance or rank, so rank 7 shows "TOP7" and rank 250 shows
            // "TOP250".
            topText.setText("TOP" + String.valueOf(rankingTop.getUserRank()));

            // Both messages are built up front and only one is shown; the distance is divided by
            // 1000 for the km figure.
            Spanned spannedRanked = HtmlUtils.fromHtml("您本月已驾驶 " +
                    "<font color=\"#1f998e\">" + StringUtils.formatOneDecimal(rankingTop.getUserDistance() / 1000L) + "km </font>" +
                    ", 第<font color=\"#fc1624\">" + rankingTop.getUserRank() + "</font>名！");

            Spanned spannedNoRank = HtmlUtils.fromHtml("您本月已驾驶 " +
                    "<font color=\"#1f998e\">" + StringUtils.formatOneDecimal(rankingTop.getUserDistance() / 1000L) + "km</font>" +
                    ", 暂未入榜,再接再厉哦！");

            // Distance decides first: 0 or less gives the not-started text whatever the rank.
            // Otherwise rank 99 gets the ranked message with the rank in red, and rank 100 or more
            // gets the not-on-list message.
            if (rankingTop.getUserDistance() > 0) {
                if (rankingTop.getUserRank() < 100) {
                    frontText.setText(spannedRanked);
                } else {
                    frontText.setText(spannedNoRank);
                }
            } else {
                frontText.setText("您本月暂未开始驾驶");
            }
        }

        // The reply is expected to hold a list under data_list, possibly empty; list.size() below
        // needs it to be present.
        List<Ranks> list = bundle.getParcelableArrayList("data_list");
        // Old rows are dropped before counting on the first page, so the state below depends only
        // on the new rows; an empty first-page reply gives state 0.
        if (pageIndex == 0) {
            adapter.clearData();
        }

        int adapterState;
        // State is 0 when there are no rows at all, else 2: the reply is the whole ranking (the
        // request names no page), so no further page follows.
        if (adapter.getCount() + list.size() == 0) {
            adapterState = 0;
        } else {
            adapterState = 2;
            adapter.notifyDataSetChanged();
        }

        adapter.setState(adapterState);
        adapter.addData(list);

        // 判断是否是第一页
        if (pageIndex == 0 && list.size() > 0) {
            // The header sits at position 0, so this scrolls back to the top of the header, not to
            // the first rank.
            listView.setSelection(0);
        }

        // Checked after addData, so a single row on a cleared list lands here. With needCache the
        // empty layout takes type 3; otherwise the adapter state is set back to 0.
        if (adapter.getCount() == 1) {
            if (needCache()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the position under intent_position; onPreLoad adds 1 to it to form rankType.
     */
    public static Fragment newInstance(int rankingTopType) {
        RankingTopMonthFragment fragment = new RankingTopMonthFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("intent_position", rankingTopType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(int intentNoticeId, Bundle bundle) {
        switch (intentNoticeId) {
            case 460:
                showResult(bundle);
                break;

            case 461:
                onRefreshComplete();
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ranking_top_month;
    }

    @Override
    protected void onNoRequest() {
        Intent intent = new Intent(UserLogic.actionRankingTopList);
        intent.putExtra("intent_ranking_top_type", rankType);
        intent.putExtra("intent_notice_id_success", 460);
        intent.putExtra("intent_notice_id_failed", 461);
        dispatchIntent(intent);
    }

    @Override
    public BaseListAdapter<Ranks> createAdapter() {
        // Returns the existing adapter when there is one, so rows survive a rebuilt view.
        return adapter == null ? new RankingAdapter(activity) : adapter;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter includes the header, so the position counts it. The header was
        // added without data and yields null, which is skipped like a row whose user id is 0.
        Ranks ranks = (Ranks) parent.getAdapter().getItem(position);
        if (ranks == null || ranks.getUserId() == 0) {
            return;
        }
        Intent intent = new Intent(activity, UserSpaceActivity.class);
        intent.putExtra("intent_target_user_id", ranks.getUserId());
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same page name is used in onResume and onPause so the page start and end pair up.
        MobclickAgent.onPageEnd("RankingTopMonth");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RankingTopMonth");
    }

    @Override
    protected void onPreLoad() {
        // Inflated with a null parent, so the layout_* attributes on the header's root element are
        // not applied.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.inc_tab_header_ranking_top, null);
        headerView.setPadding(MiscUtils.dpToPx(activity, 10.0F), MiscUtils.dpToPx(activity, 10.0F), MiscUtils.dpToPx(activity, 10.0F), MiscUtils.dpToPx(activity, 10.0F));

        startDateText = (TextView) headerView.findViewById(R.id.tv_start_date);
        endDateText = (TextView) headerView.findViewById(R.id.tv_end_date);
        topText = (TextView) headerView.findViewById(R.id.tv_top);

        frontText = (TextView) headerView.findViewById(R.id.tv_front_text);
        distanceText = (TextView) headerView.findViewById(R.id.tv_distance);
        rankingText = (TextView) headerView.findViewById(R.id.tv_ranking);
        headerLayout  =(LinearLayout) headerView.findViewById(R.id.header_layout);

        listView.addHeaderView(headerView);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0, which gives type 1.
            rankType = bundle.getInt("intent_position", 0) + 1;
        }
    }
}
