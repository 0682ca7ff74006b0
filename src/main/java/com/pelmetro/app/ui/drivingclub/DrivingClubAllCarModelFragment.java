/*
 * Lists driving clubs for one car model, paged through the shared list base class. Nothing is
 * requested at first. The user taps the header's change link and picks a model in CarBrandActivity
 * (request code 100); onActivityResult stores it, and cancelLoading shows its name, opens a
 * loading popup, resets paging and calls requestData. The request itself is built in onNoRequest.
 * Replies reach handleArguments as notice 280, merged by onDataLoaded, or 281, and both dismiss
 * the popup held in loadingPopup.
 */
package com.pelmetro.app.ui.drivingclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.MyClubAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.CarModel;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.common.CarBrandActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 *
 * 所有车友会Fragment。
 */
public class DrivingClubAllCarModelFragment extends BaseListFragment<Club> {
    private CarModel selectedCarModel;
    private TextView modelLabel;
    PopupWindow loadingPopup;

    /**
     * Merges one page of results. When pageIndex is 0 the adapter is cleared first, so a newly
     * chosen model replaces the old list instead of extending it. The adapter state is chosen
     * before the page is added: 0 when adapter and page are both empty, 2 when the page is shorter
     * than getPageSize() (for example 7 rows with a page size of 10), and 1 otherwise.
     */
    private void onDataLoaded(Bundle bundle)
    {
        if (loadingPopup != null) loadingPopup.dismiss();
        emptyLayout.setErrorType(4);
        onRefreshComplete();
        List<Club> list = bundle.getParcelableArrayList("data_list");
        if (pageIndex == 0) adapter.clearData();
        int type = 1;
        if (adapter.getCount() + list.size() == 0)
        {
            type = 0;
        }
        else if (list.size() == 0 || list.size() < getPageSize())
        {
            type = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(type);
        adapter.addData(list);
        // needCache() always returns false here, so a total of exactly 1 item resets the state to
        // 0 and the error-type branch never runs in this class.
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
        Fragment fragment = new DrivingClubAllCarModelFragment();
        return fragment;
    }

    @Override
    public BaseListAdapter<Club> createAdapter()
    {
        return new MyClubAdapter(activity);
    }

    @Override
    protected void handleArguments(int type, Bundle bundle)
    {
        switch (type)
        {
            case 280:
                onDataLoaded(bundle);
                break;

            case 281:
                if (loadingPopup != null) loadingPopup.dismiss();
                onRefreshComplete();
                // Steps pageIndex back by one, never below 0. onNoRequest sends pageIndex as the
                // page number, so the next request uses the lowered value.
                if (pageIndex > 0) pageIndex--;
                break;
        }
    }

    @Override
    protected void initView(Bundle bundle)
    {
        isLazy = true;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View header = inflater.inflate(R.layout.inc_list_header_city_club,
                null);

        TextView labelView = (TextView) header.findViewById(R.id.tv_header_label);
        TextView changeView = (TextView) header.findViewById(R.id.tv_header_change);
        modelLabel = (TextView) header.findViewById(R.id.tv_header_name);
        // The name label keeps its placeholder text until cancelLoading writes the chosen model's
        // name.
        labelView.setText("当前车型：");
        changeView.setText("切换车型");
        modelLabel.setText("未选择");

        listView.addHeaderView(header);
        changeView.setOnClickListener(this);

        super.initView(bundle);
        ((MyClubAdapter)adapter).setShowDescription(false);

        // Starts with an empty list and state 0, because no model is selected and onNoRequest
        // sends nothing until one is.
        emptyLayout.setErrorType(4);
        adapter.setState(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean needCache()
    {
        return false;
    }

    @Override
    protected void onNoRequest()
    {

        // 如果没有选择车型，则不进行请求
        if (selectedCarModel == null)
        {
            // Still calls onRefreshComplete, so the refresh that led here is ended even though no
            // request goes out.
            onRefreshComplete();
            return;
        }

        // The request carries the model id, the current page index, the page size and the two
        // notice ids that handleArguments switches on.
        Intent intent = new Intent(DrivingClubLogic.actionGetDrivingClubList);
        intent.putExtra("intent_car_model_id", selectedCarModel.getId());
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 280);
        intent.putExtra("intent_notice_id_failed", 281);
        dispatchIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            switch (requestCode)
            {
                case 100:
                    // A cancelled pick changes nothing. If the extra is missing, selectedCarModel
                    // becomes null and cancelLoading then does nothing.
                    if (resultCode == Activity.RESULT_OK)
                    {
                        selectedCarModel = data.getParcelableExtra("intent_car_model");
                        cancelLoading();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_header_change:
                Intent intent = new Intent(activity, CarBrandActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads the item through parent.getAdapter(), which accounts for the header row's offset;
        // the null check skips taps on the header itself.
        Club club = (Club) parent.getAdapter().getItem(position);
        if (club != null)
        {
            Intent intent = new Intent(activity,
                    DrivingClubDetailActivity.class);
            intent.putExtra("intent_id", club.getId());
            startActivity(intent);
        }
    }

    /**
     * Shows the chosen model's name, opens the loading popup over rl_fragment and resets pageIndex
     * to 0 before requestData, so onDataLoaded clears the previous list. Does nothing while no
     * model is selected.
     */
    private void cancelLoading()
    {
        if (selectedCarModel != null)
        {
            modelLabel.setText(selectedCarModel.getModel());
            loadingPopup = MiscUtils.showLoadingPopup(activity, "正在请求",
                    findView(R.id.rl_fragment));
            pageIndex = 0;
            requestData(false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The page name passed here must match the one in onResume so the analytics start and end
        // calls pair up.
        MobclickAgent.onPageEnd("ClubAllCarModel");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("ClubAllCarModel");
    }

}
