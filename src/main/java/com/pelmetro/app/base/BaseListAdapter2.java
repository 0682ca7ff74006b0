/*
 * Shows a caller-supplied list in a ListView: getView inflates getLayoutId() only when no recycled
 * row is passed in, then hands the row and its position to the subclass's bindView.
 */
package com.pelmetro.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Plain adapter over a given list: each row inflates getLayoutId() and is filled by bindView.
 */
public abstract class BaseListAdapter2<T> extends BaseAdapter {

    protected Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to the list appear after
     * notifyDataSetChanged.
     */
    private List<T> dataList;

    public BaseListAdapter2(Context context, List<T> list) {
        this.context = context;
        this.dataList = list;
    }

    public abstract int getLayoutId();

    public abstract void bindView(View view, int position);

    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView still carries the previous item's content, so bindView has to set
        // every field it uses.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        bindView(convertView, position);
        return convertView;
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(View view, int id) {
        return (V) view.findViewById(id);
    }

    protected void loadImage(SimpleDraweeView view, String url) {
        // Uses the same Fresco loading as BaseListAdapter, so a null url clears the image.
        BaseListAdapter.loadImageInto(view, url);
    }
}
