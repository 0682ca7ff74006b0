/*
 * A banner view plus the page holders that feed it. Each holder creates one center-cropped
 * ImageView in createView and fills it in UpdateUI, either from a Banner's image URL loaded
 * through Glide with a placeholder, or from a local resource id.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.Banner;

/**
 * 轮播器及其页面Holder：BannerHolder显示网络图片，ResourceBannerHolder显示本地图片资源。
 */
public class ConvenientBannerExt<T> extends ConvenientBanner<T> {

	public ConvenientBannerExt(Context context) {
		super(context);
	}

	public ConvenientBannerExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 网络图片页
	 */
	public static class BannerHolder implements Holder<Banner> {
		/**
		 * Set in createView and read in UpdateUI, so createView must run first.
		 */
		protected ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, Banner data) {
			Glide.with(context).load(data.getImgUrl()).centerCrop().placeholder(R.mipmap.bg_no_pic_h)
					.into(imageView);
		}
	}

	/**
	 * 活动详情页的轮播：第二页是起点的静态地图
	 */
	public static class EventBannerHolder extends BannerHolder {
		private View locationView;

		@Override
		public void UpdateUI(Context context, int position, Banner data) {
			super.UpdateUI(context, position, data);
			// Remembers the view bound for page index 1 as the location view.
			if (position == 1) {
				locationView = imageView;
			}
		}

		/**
		 * 最近一次绑定的地图页
		 */
		public View getLocationView() {
			// Falls back to this holder's own image view when page 1 has not been bound to it.
			return locationView != null ? locationView : imageView;
		}
	}

	/**
	 * 本地图片资源页
	 */
	public static class ResourceBannerHolder implements Holder<Integer> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, Integer data) {
			// data is unboxed here, so a null resource id throws.
			imageView.setImageResource(data);
		}
	}
}
