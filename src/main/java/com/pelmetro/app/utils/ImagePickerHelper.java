/*
 * Starts the system album, camera and crop screens for the wrapped activity and turns their
 * results into file paths. takePhoto and cropImageWithRatio create a timestamped jpg under
 * AppStorage.cropDir and keep its path in a field. So the same helper instance must receive the
 * matching onActivityResult. The album path comes from the returned Uri instead.
 */
package com.pelmetro.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelmetro.app.core.AppStorage;

import java.io.File;

/**
 * Album, camera and crop for an activity: the activity forwards its onActivityResult here, and
 * each step reports its image path to the listener.
 */
public class ImagePickerHelper {

	/**
	 * These codes tell the three flows apart in onActivityResult, so they must differ from any
	 * other request code the activity uses.
	 */
	private static final int REQUEST_ALBUM = 7001;
	private static final int REQUEST_CAMERA = 7002;
	private static final int REQUEST_CROP = 7003;

	private Activity activity;
	/**
	 * Set just before the camera is launched and read when its result comes back; a later launch
	 * overwrites it.
	 */
	private String cameraPath;
	private String cropPath;

	public interface OnImageResultListener {
		void onCameraResult(String path);

		void onAlbumResult(String path);

		void onCropResult(String path);
	}

	public ImagePickerHelper(Activity activity) {
		this.activity = activity;
	}

	private static File newImageFile(String prefix) {
		File dir = new File(AppStorage.cropDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}

	public void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_ALBUM);
	}

	public void takePhoto() {
		File file = newImageFile("wd_camera_");
		cameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** 自由比例剪裁 */
	public void cropImage(String path) {
		cropImageWithRatio(path, 0, 0);
	}

	/** 按 aspectX:aspectY 剪裁；0 表示不限比例 */
	public void cropImageWithRatio(String path, int aspectX, int aspectY) {
		File out = newImageFile("wd_crop_");
		cropPath = out.getAbsolutePath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		// The ratio is set only when both parts are positive; cropImage passes 0, 0 for a free
		// crop.
		if (aspectX > 0 && aspectY > 0) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// With return-data false and EXTRA_OUTPUT set, the crop screen writes the image to the
		// file rather than putting a bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * Ignores other request codes and cancelled results.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, OnImageResultListener listener) {
		if (resultCode != Activity.RESULT_OK || listener == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ALBUM: {
			Uri uri = data == null ? null : data.getData();
			if (uri == null) {
				return;
			}
			// A file Uri already holds the path. Other Uris are resolved by
			// ImageUtils.getMediaFilePath, and a blank path is dropped.
			String path = "file".equals(uri.getScheme()) ? uri.getPath() : ImageUtils.getMediaFilePath(activity, uri);
			if (!StringUtils.isBlank(path)) {
				listener.onAlbumResult(path);
			}
			break;
		}
		case REQUEST_CAMERA:
			// The camera returns no usable data, so success is judged by whether a file exists at
			// the remembered path.
			if (cameraPath != null && new File(cameraPath).exists()) {
				listener.onCameraResult(cameraPath);
			}
			break;
		case REQUEST_CROP:
			if (cropPath != null && new File(cropPath).exists()) {
				listener.onCropResult(cropPath);
			}
			break;
		default:
			break;
		}
	}
}
