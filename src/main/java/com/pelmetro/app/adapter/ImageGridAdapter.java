/*
 * Shows a grid of images from a list of URL strings, with each cell the same fixed square size.
 * The constructor converts 56dp to pixels once and caches the LayoutInflater. getView inflates
 * item_image_grid only for a missing or untagged view, applies that pixel size to the image view
 * and stores a holder in the tag. Each bind builds a Fresco request with progressive rendering for
 * the URL at that position and attaches it through a new controller.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelmetro.app.R;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.WDImageView;

import java.util.ArrayList;

/**
 * 显示网格图片适配器
 */
public class ImageGridAdapter extends BaseAdapter {

    private ArrayList<String> urls;
    private LayoutInflater inflater;
    private int imageSize;
    private Context context;

    /**
     * The list is kept by reference and accepted as a raw type, but getView reads its elements as
     * String, so every element must be a String.
     */
    public ImageGridAdapter(Context context, ArrayList data) {
        this.urls = data;
        this.context = context;
        // This is computed once here so that every cell gets the same pixel size, whatever the
        // screen density.
        imageSize = MiscUtils.dpToPx(context, 56.0F);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each call creates a new controller and sets it on the view, so a recycled cell's earlier
     * request is replaced by the one for its current URL.
     */
    public void loadImage(SimpleDraweeView mSimpleDraweeView, String url) {
        Uri uri = Uri.parse(url);
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(uri).
                        setProgressiveRenderingEnabled(true).
                        build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().
                setImageRequest(request).
                build();

        mSimpleDraweeView.setController(controller);
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so getView is not asked for any position and the urls.get
        // call below is never reached.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        // Both this method and getItemId return the position itself, not the URL, so callers must
        // read urls to know which image a cell shows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageGridHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            View layout = inflater.inflate(R.layout.item_image_grid, null);
            holder = new ImageGridHolder();
            holder.imageView = (WDImageView) layout.findViewById(R.id.iv_cover);
            // 图片宽高固定为 56dp
            if (holder.imageView != null) {
                // The params from the inflated layout are changed and set back, so the 56dp size
                // overrides whatever width and height the layout declared.
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                params.width = imageSize;
                params.height = imageSize;
                holder.imageView.setLayoutParams(params);
                holder.imageView.setAdjustViewBounds(true);
            }
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ImageGridHolder) convertView.getTag();
        }
        // This reads straight from urls, so positions must stay within the list's current size.
        String url = urls.get(position);
        loadImage(holder.imageView, url);
        return convertView;
    }

    static class ImageGridHolder {
        WDImageView imageView;
    }
}
