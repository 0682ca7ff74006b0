package com.pelmetro.app.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelmetro.app.R;
import com.pelmetro.app.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of T with a footer row after the items that shows the list state:
 * 0 no data, 1 more to load (loading), 2 no more, 5 load error; other values (4 at start, 6) hide it.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private static final int STATE_NO_DATA = 0;
    private static final int STATE_LOAD_MORE = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_ERROR = 5;

    protected ArrayList<T> items = new ArrayList<T>();
    private int state = 4;
    private int noDataTextRes = R.string.error_view_no_data;
    private View footerView;
    private final List<View> headerViews = new ArrayList<View>();

    /** Row view of the item at position (position counts items only). */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    /** false: no paging, so no footer row. */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /** false: rows get no press highlight. */
    protected boolean isSelectable() {
        return true;
    }

    /** true: every row's bottom_line divider is hidden. */
    protected boolean isBottomLineHidden() {
        return false;
    }

    /** Views added by addHeaderView are shown before the items only while this is true. */
    protected boolean isEditable() {
        return false;
    }

    /** Orders the items; the base keeps arrival order. */
    public void sort() {
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return isEditable() ? headerViews.size() : 0;
    }

    private boolean isFooterShown() {
        return isLoadMoreEnabled() && (state == STATE_NO_DATA || state == STATE_LOAD_MORE
                || state == STATE_NO_MORE || state == STATE_ERROR);
    }

    private boolean isFooterPosition(int position) {
        return isFooterShown() && position == getHeaderCount() + items.size();
    }

    @Override
    public int getCount() {
        return getHeaderCount() + items.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        return getItemAt(position - getHeaderCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // header and footer views never come back to getItemView as convertView
        if (position < getHeaderCount() || isFooterPosition(position))
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < getHeaderCount())
            return headerViews.get(position);
        if (isFooterPosition(position)) {
            if (footerView == null)
                footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_list_footer, null);
            bindFooter();
            return footerView;
        }
        View row = getItemView(position - getHeaderCount(), convertView, parent);
        if (isBottomLineHidden()) {
            View line = row.findViewById(R.id.bottom_line);
            if (line != null)
                line.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (!isSelectable())
                row.setForeground(null);
            else if (row.getForeground() == null)
                row.setForeground(getSelectableBackground(row.getContext()));
        }
        return row;
    }

    private static Drawable getSelectableBackground(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    private void bindFooter() {
        if (footerView == null)
            return;
        ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
        TextView text = (TextView) footerView.findViewById(R.id.text);
        progressBar.setVisibility(state == STATE_LOAD_MORE ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_NO_DATA:
                text.setText(noDataTextRes);
                break;
            case STATE_LOAD_MORE:
                text.setText(R.string.loading);
                break;
            case STATE_NO_MORE:
                text.setText(R.string.loading_no_more);
                break;
            case STATE_ERROR:
                text.setText(NetworkUtils.isNetworkAvailable() ? "加载出错了" : "没有可用的网络");
                break;
        }
    }

    /** The footer row, or null before it was first shown. */
    public View getFooterView() {
        return footerView;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        boolean shown = isFooterShown();
        this.state = state;
        if (shown != isFooterShown())
            notifyDataSetChanged();
        else
            bindFooter();
    }

    /** Footer shows the loading row while the next page is requested. */
    public void setFooterViewLoading() {
        setState(STATE_LOAD_MORE);
    }

    public void setNoDataText(int resId) {
        noDataTextRes = resId;
        bindFooter();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    /** Item at position among the items, or null outside them. */
    public T getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /** Shows list itself (not a copy) as the items. */
    @SuppressWarnings("unchecked")
    public void setData(List<T> list) {
        items = list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        addData(list, true);
    }

    public void addData(List<T> list, boolean notify) {
        if (list != null)
            items.addAll(list);
        if (notify)
            notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (items.remove(item))
            notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(View view, int id) {
        return (V) view.findViewById(id);
    }

    protected void loadImage(SimpleDraweeView view, String url) {
        loadImageInto(view, url);
    }

    /** Loads url through Fresco, resized to the view once it has a size; null clears the image. */
    static void loadImageInto(SimpleDraweeView view, String url) {
        if (url == null) {
            view.setController(null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        builder.setProgressiveRenderingEnabled(true);
        if (view.getWidth() > 0 && view.getHeight() > 0)
            builder.setResizeOptions(new ResizeOptions(view.getWidth(), view.getHeight()));
        view.setController(Fresco.newDraweeControllerBuilder().setOldController(view.getController())
                .setImageRequest(builder.build()).build());
    }
}
