/*
 * Shows a grid of nearby-search shortcuts plus separate hotel and food buttons, and each of them
 * opens LocationSearchActivity with a keyword and a pipe-separated type string. Grid position i
 * sends menuKeywords[i] with menuTypes[i]. The hotel and food views carry their own fixed pairs in
 * onClick. On first load, an AMap location request starts only when App holds no last location.
 * The result is stored through LocationUtils and is not kept in this fragment. onDestroy stops and
 * releases the location client if one was created.
 */
package com.pelmetro.app.ui.discover;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.nearby.LocationSearchActivity;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发现-周边
 */
public class DiscoverNearFragment extends BaseFragment implements AMapLocationListener {

    /**
     * Filled with NearMenuAdapter in initData; its positions index straight into menuKeywords and
     * menuTypes.
     */
    private GridView menuGrid;

    /**
     * Assigned only in startLocation when no cached location exists, so it can still be null when
     * onDestroy runs.
     */
    private AMapLocationClient locationClient;

    /**
     * Passed unchanged to LocationUtils.createLocationClient together with this fragment as the
     * listener.
     */
    private AMapLocationClientOption locationOption;

    /**
     * Parallel to menuKeywords: onItemClick reads both arrays at the same grid position, so the
     * two must keep the same length and order. For example, position 4 sends keyword "银行" with
     * type "金融保险服务".
     */
    private static String[] menuTypes = {
            "风景名胜", 
            "生活服务|公共设施", 
            "体育休闲服务|医疗保健服务|生活服务", 
            "购物服务", 
            "金融保险服务", 
            "交通设施服务|道路附属设施|生活服务", 
            "交通设施服务|道路附属设施", 
            "汽车服务|汽车销售|汽车维修", 
            "生活服务"
    };

    /**
     * Supplies both the grid labels (through NearMenuAdapter) and the keyword extra sent for each
     * cell.
     */
    private String[] menuKeywords = {
            "景点", 
            "休闲", 
            "健身", 
            "购物", 
            "银行", 
            "停车场", 
            "公交", 
            "4S店", 
            "代驾"
    };

    /**
     * The index argument is not used; each call returns a new fragment with no arguments.
     */
    public static Fragment createInstance(int index) {
        Fragment fragment = new DiscoverNearFragment();
        return fragment;
    }

    @Override
    protected void onResult(int requestId, Bundle bundle) {

    }
    
    /**
     * 高德地图定位
     */
    private void startLocation() {
        // A cached location skips the request entirely, and the empty layout goes straight to
        // error type 4. Otherwise a loading message is shown until onLocationChanged sets type 4.
        if(App.getInstance().getLastLocation() != null) {
            emptyLayout.setErrorType(4);
        } else {
            emptyLayout.setErrorMessage("正在定位...");
            // This fragment is registered as the AMapLocationListener, so the result arrives in
            // onLocationChanged.
            locationClient = LocationUtils.createLocationClient(locationOption, this);
            locationClient.startLocation();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Sets up emptyLayout, which startLocation and onLocationChanged later update.
        initEmptyLayout(R.id.error_layout);

        menuGrid = (GridView) findView(R.id.gv_nearby_menu);

        // 附近服务菜单
        NearMenuAdapter adapter = new NearMenuAdapter(menuKeywords);
        menuGrid.setAdapter(adapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, LocationSearchActivity.class);
                // The clicked position picks the keyword and the type from the two parallel
                // arrays.
                intent.putExtra("intent_keyword", menuKeywords[position]);
                intent.putExtra("intent_type", menuTypes[position]);
                startActivity(intent);
            }
        });

        // Both views route to onClick, which picks a fixed keyword and type by view id.
        findView(R.id.tv_nearby_hotel).setOnClickListener(this);
        findView(R.id.tv_nearby_food).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_near;
    }

    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();

        startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nearby_hotel: {
                Intent intent = new Intent(activity, LocationSearchActivity.class);
                intent.putExtra("intent_keyword", "酒店");
                intent.putExtra("intent_type", "住宿服务|商务住宅|生活服务");
                startActivity(intent);
                break;
            }
            case R.id.tv_nearby_food: {
                Intent intent = new Intent(activity, LocationSearchActivity.class);
                intent.putExtra("intent_keyword", "美食");
                intent.putExtra("intent_type", "餐饮服务|生活服务");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Wraps each menu name in a map under the key "menuName", and getView reads it back from
     * there.
     */
    private class NearMenuAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        private LayoutInflater inflater;

        public NearMenuAdapter(String[] menuNames) {
            for (int i = 0; i < menuNames.length; i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("menuName", menuNames[i]);
                items.add(item);
            }

            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * View.setBackground, used below, exists only from API 16.
         */
        @Override
        @TargetApi(16)
        public View getView(int position, View convertView, ViewGroup parent) {
            
            MenuViewHolder holder;
            
            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = inflater.inflate(R.layout.item_nearby_menu, null);
                holder.dividerView = convertView.findViewById(R.id.v_line);
                holder.nameView = ((TextView) convertView.findViewById(R.id.menu_name));
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }

            // An empty item list returns the recycled or fresh view without styling or text.
            if (items == null || items.size() <= 0)
                return convertView;

            // Every third cell, meaning positions 2, 5 and 8 (where position + 1 is a multiple of
            // 3), gets the bg_item color on its divider. All other cells get bg_item_divider.
            if (position > 0 && (position + 1) % 3 == 0) {
                holder.dividerView.setBackgroundColor(getResources().getColor(R.color.bg_item));
            } else {
                holder.dividerView.setBackgroundColor(getResources().getColor(R.color.bg_item_divider));
            }
            
            // Marks the last three items: with 9 items, items.size() - 3 is 6, so positions 6, 7
            // and 8 get the white bottom line and the rest get the gray one.
            if ((position + 1) > (items.size() - 3)) {
                holder.nameView.setBackground(getResources().getDrawable(R.drawable.shape_bottom_line_white));
            } else {
                holder.nameView.setBackground(getResources().getDrawable(R.drawable.shape_bottom_line_gray));
            }
            
            holder.nameView.setText(items.get(position).get("menuName"));

            return convertView;
        }
        
        class MenuViewHolder {
            
            public View dividerView;
            
            public TextView nameView;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // The error type is reset whether or not a location came back.
        emptyLayout.setErrorType(4);
        if (location != null) {
            // Persisted through LocationUtils; nothing else in this fragment reads it.
            LocationUtils.saveLocation(location);
        } else {
            ToastUtils.show(activity, "定位失败，请确认是否开启定位权限！");
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoverNear");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoverNear");
    }

    @Override
    public void onDestroy() {
        // Stops updates before destroying the client, then clears the field so a repeat call does
        // nothing.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }
}
