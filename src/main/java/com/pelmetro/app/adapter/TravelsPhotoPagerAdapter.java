/*
 * Serves ViewPager pages that each show one entry's photo through Universal Image Loader, with a
 * PhotoViewAttacher on the image for tap handling. The display options decode as RGB_565, show
 * black for empty or failed URIs, cache in memory and on disk, and honour EXIF. Each page's
 * loading indicator hides once the image finishes loading, and the attacher is then updated.
 * getItemPosition returns POSITION_NONE, so the pager rebuilds every page when the data set
 * changes.
 */
package com.pelmetro.app.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.widget.PhotoView.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/** 
 * 文件描述：寻游图片
 * 
 */
public class TravelsPhotoPagerAdapter extends PagerAdapter {

	/**
	 * Starts empty; the constructor swaps in the caller's list when it is non-null, so later
	 * changes to that list are what the pager sees.
	 */
	protected List<TravelsContent> contents = new ArrayList<>();
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private PhotoViewAttacher.PhotoTapListener photoTapListener;

	public TravelsPhotoPagerAdapter(List<TravelsContent> contents) {
		if (contents != null) this.contents = contents;

		this.imageLoader = App.getInstance().getImageLoader();
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.color.black)
				.showImageOnFail(R.color.black)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.build();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
		// which keeps pages in step with edits to the list.
		return POSITION_NONE;
	}

	public TravelsContent getContent(int position) {
		// Returns null when position is at or past the end; for example, with 3 items position 3
		// gives null.
		return contents.size() > position ? contents.get(position) : null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = View.inflate(App.getContext(), R.layout.item_vp_photo, null);

		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView);
		final ImageView loadingView = (ImageView) imageLayout.findViewById(R.id.iv_loading);

		// The tap listener is attached only if it was set before this page was created.
		final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
		if (photoTapListener != null) {
			attacher.setOnPhotoTapListener(photoTapListener);
		}

		try {
			// A null content throws on getUrl and is caught, and the page is still added with its
			// loading indicator showing.
			TravelsContent content = getContent(position);

			imageLoader.displayImage(content.getUrl(), imageView, displayOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Runs only on success, so after a failure or a cancel the loading indicator
					// stays visible over the fail image.
					loadingView.setVisibility(View.GONE);
					attacher.update();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The inflated layout is both the page's child view and its key; isViewFromObject compares
		// the two by identity.
		container.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned.
		container.removeView((View) object);
	}

	public void setPhotoTapListener(PhotoViewAttacher.PhotoTapListener photoTapListener) {
		this.photoTapListener = photoTapListener;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return contents.size();
	}
}
