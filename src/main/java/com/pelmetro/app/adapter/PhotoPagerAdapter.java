/*
 * Pages through a list of image paths, where each page is a zoomable image that the app-wide
 * ImageLoader fills asynchronously. instantiateItem inflates a new item_vp_photo page and attaches
 * a PhotoViewAttacher to its image. It applies the tap listener if one is set, starts the load and
 * adds the page to the container; destroyItem removes that page again. When loading completes, the
 * loading view is hidden and the attacher is updated so zooming fits the new bitmap.
 * setPhotoListener and setLocalFile affect only pages created after they are called.
 */
package com.pelmetro.app.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.widget.PhotoView.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 图片展示器（可以缩放）适配器
 */
public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * This list is held by reference, and getCount reads its size on every call, so it must not be
     * null.
     */
    private ArrayList<String> imageUrls;
    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;
    private PhotoViewAttacher.PhotoTapListener photoListener;
    private boolean localFile;

    public PhotoPagerAdapter(ArrayList<String> urls) {
        imageUrls = urls;
        imageLoader = App.getInstance().getImageLoader();
        // Empty or failed URIs show black. Images are cached in memory and on disk, decoded at
        // ARGB_8888, scaled down by an integer sample factor and rotated according to EXIF data.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageForEmptyUri(R.color.black)
                .showImageOnFail(R.color.black)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page View itself as the key object, so an identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // This makes the pager discard and rebuild every page on notifyDataSetChanged, so a
        // changed list is always shown afresh.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Every call inflates a new page, because pages are not recycled between positions.
        View convertView = View.inflate(App.getContext(), R.layout.item_vp_photo, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        final ImageView loadingView = (ImageView) convertView.findViewById(R.id.iv_loading);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);

        // localFile 为 true 时不加 "file://" 前缀
        String prefix = localFile ? "" : "file://";
        if (photoListener != null) {
            attacher.setOnPhotoTapListener(photoListener);
        }
        try {
            imageLoader.displayImage(prefix + imageUrls.get(position),
                    imageView,
                    displayOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Only a successful load hides the loading view, so it stays visible
                            // after a failure or a cancel.
                            loadingView.setVisibility(View.GONE);
                            attacher.update();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The page must be added to the container before it is returned, or the pager has no view
        // to show for this position.
        container.addView(convertView);

        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setPhotoListener(PhotoViewAttacher.PhotoTapListener photoListener) {
        this.photoListener = photoListener;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }

}
