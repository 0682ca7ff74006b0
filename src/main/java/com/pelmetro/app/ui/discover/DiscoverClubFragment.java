/*
 * Shows a paged list of clubs that loads through request intents and answers that come back as
 * numeric notice codes. onNoRequest sends the current page index and page size with success code
 * 270 and failure code 271. handleArguments routes each answer either to handleLoadResult, which
 * merges the page into the adapter and sets its load state, or to failure handling. A header row
 * opens club creation after a login check, and tapping a club row opens its detail screen.
 */
package com.pelmetro.app.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.MyClubAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.drivingclub.DrivingClubCreateStepOneActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DiscoverClubFragment extends BaseListFragment<Club> implements IFragmentArguments{

    public static Fragment newInstance(int page) {
        Fragment result = new DiscoverClubFragment();
        return result;
    }

    @Override
    protected int getLayoutId() {
        // isLazy is set as a side effect of the base class asking for the layout id.
        isLazy = true;
        return R.layout.fragment_discover_club;
    }

    @Override
    protected void onNoRequest() {
        // The two notice ids sent here come back as recvType in handleArguments, so a change to
        // one side must be matched in that switch.
        Intent intent = new Intent(DrivingClubLogic.actionGetDrivingClubList);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 270);
        intent.putExtra("intent_notice_id_failed", 271);
        dispatchIntent(intent);
    }

    @Override
    public BaseListAdapter<Club> createAdapter() {
        // A new MyClubAdapter is built on every call but returned only while no adapter exists, so
        // repeated calls keep the same adapter and its data.
        BaseListAdapter<Club> newAdapter = new MyClubAdapter(activity);
        if (adapter == null) {
            return newAdapter;
        } else {
            return adapter;
        }
    }

    @Override
    protected void handleArguments(int recvType, final Bundle bundle) {
        // 270 and 278 carry a loaded page. 271 and 279 are failures; they end the refresh and return
        // the page index to the last loaded page.
        switch (recvType) {
            case 270:
            case 278:
                handleLoadResult(bundle);
                break;
            case 271:
            case 279:
                onRefreshComplete();
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载结果处理
     * @param bundle data
     */
    private void handleLoadResult(final Bundle bundle) {
        emptyLayout.setErrorType(4);
        onRefreshComplete();

        // The code assumes the bundle always holds this list, because list.size() is called on it
        // without a null check.
        List<Club> list = bundle.getParcelableArrayList("data_list");
        // The first page replaces the adapter's contents, and every later page is appended.
        if (pageIndex == 0) {
            adapter.clearData();
        }

        // 0: 空列表 1: 可加载更多 2: 没有更多
        int loadState;
        // If getPageSize() were 10 and the adapter had just been cleared: 0 items gives state 0, 4
        // items gives state 2, and 10 items gives state 1; the state is set before the rows are
        // added.
        if (adapter.getCount() + list.size() == 0) {
            loadState = 0;
        } else if (list.size() == 0 || list.size() < getPageSize()) {
            loadState = 2;
            adapter.notifyDataSetChanged();
        } else {
            loadState = 1;
        }
        adapter.setState(loadState);
        adapter.addData(list);

        // When the adapter reports exactly one item after the add, needCache decides between error
        // type 3 on the empty layout and forcing the adapter back to state 0.
        if (adapter.getCount() == 1) {
            if (needCache()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPreLoad() {
        // The header is inflated without a parent and added to the list, and taps on its
        // header_layout are handled in onClick.
        View mHeaderView = LayoutInflater.from(activity).inflate(R.layout.inc_tab_header_create_club, null);
        mHeaderView.findViewById(R.id.header_layout).setOnClickListener(this);
        listView.addHeaderView(mHeaderView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the list's own adapter, which includes the header row, so the
        // header position yields no Club and is skipped by the null check below.
        if (parent.getAdapter() == null) {
            return;
        }
        Club club = (Club) parent.getAdapter().getItem(position);
        if (club == null) {
            return;
        }
        Intent intent = new Intent(activity, DrivingClubDetailActivity.class);
        intent.putExtra("intent_id", club.getId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_layout:
                // checkLogin(true) must pass before the creation flow opens.
                if (checkLogin(true)) {
                    startActivity(new Intent(activity, DrivingClubCreateStepOneActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd uses the same page name as onPageStart in onResume, so each visible period is
        // reported as one matched pair.
        MobclickAgent.onPageEnd("DiscoverClub");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoverClub");
    }
}
