/*
 * Lists clubs grouped by interest tag, using ClubTagAdapter with this fragment as its tag-click
 * listener. onNoRequest asks DrivingClubLogic for the tag list. handleArguments treats notice 282
 * as a loaded page and 283 as a signal only to end the refresh. Tapping a row opens that club's
 * detail screen, while a tag click opens DrivingClubListActivity for the row's tags.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.adapter.ClubTagAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.listener.ITagsClubClickListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 *
 * 兴趣Fragment。
 */
public class DrivingClubAllHobbyFragment extends BaseListFragment<Club> implements
        ITagsClubClickListener
{
    /**
     * The state starts at 2 and stays there unless both the adapter and the page are empty, which
     * gives 0. Both later branches only notify the adapter. The adapter is cleared first when
     * pageIndex is 0, and a total of exactly 1 item resets the state to 0.
     */
    private void onDataLoaded(Bundle bundle)
    {
        emptyLayout.setErrorType(4);
        onRefreshComplete();
        List<Club> list = bundle.getParcelableArrayList("data_list");
        if (pageIndex == 0) adapter.clearData();
        int type = 2;
        if (adapter.getCount() + list.size() == 0)
        {
            type = 0;
        }
        else if (list.size() == 0 || list.size() < getPageSize())
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
        adapter.setState(type);
        adapter.addData(list);
        if (adapter.getCount() == 1)
        {
            if (needCache())
                emptyLayout.setErrorType(3);
            else
            {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static Fragment newInstance(int position)
    {
        Fragment fragment = new DrivingClubAllHobbyFragment();
        return fragment;
    }

    @Override
    public BaseListAdapter<Club> createAdapter()
    {
        return new ClubTagAdapter(activity);
    }

    @Override
    protected void handleArguments(int type, Bundle bundle)
    {
        switch (type)
        {
            case 282:
                onDataLoaded(bundle);
                break;

            case 283:
                onRefreshComplete();
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        ((ClubTagAdapter)adapter).setTagClickListener(this);
    }

    @Override
    protected void onNoRequest()
    {
        // The intent carries no page index, page size or notice ids, unlike the club list
        // requests.
        dispatchIntent(new Intent(DrivingClubLogic.actionGetTagsList));
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Club club = (Club) parent.getAdapter().getItem(position);
        if (club != null)
        {
            Intent intent = new Intent(activity, DrivingClubDetailActivity.class);
            intent.putExtra("intent_id", club.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClubClick(View view, int index)
    {
        // Looks the club up by the index ClubTagAdapter reports. It then opens
        // DrivingClubListActivity with intent_type 1 and that club's tags.
        Club club = adapter.getItemAt(index);
        if (club != null)
        {
            Intent intent = new Intent(activity, DrivingClubListActivity.class);
            intent.putExtra("intent_type", 1);
            intent.putExtra("intent_tag", club.getTags());
            startActivity(intent);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("ClubAllHobby");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("ClubAllHobby");
    }
}
