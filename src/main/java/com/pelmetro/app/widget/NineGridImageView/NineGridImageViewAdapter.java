/*
 * Hooks a NineGridImageView uses to create cells, show an item in a cell and react to taps. Only
 * displaying is required; clicks do nothing by default.
 */
package com.pelmetro.app.widget.NineGridImageView;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * 九宫格图片的显示与点击：子类负责加载图片，可改写格子的创建与点击。
 */
public abstract class NineGridImageViewAdapter<T> {

	/**
	 * 把item显示到imageView上
	 */
	protected abstract void onDisplayImage(Context context, ImageView imageView, T item);

	/**
	 * 点击第index张图片
	 */
	protected void onItemImageClick(Context context, ImageView imageView, int index, List<T> list) {
	}

	/**
	 * 创建一个格子
	 */
	protected ImageView generateImageView(Context context) {
		ImageView imageView = new ImageView(context);
		// Center-crop fills the square cell without distorting the image.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}
}
