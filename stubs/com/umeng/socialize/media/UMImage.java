// Stand-in for the Umeng share SDK's UMImage: holds the image given (URL, file or bitmap).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
	private final Object source;

	public UMImage(Context context, String url) {
		source = url;
	}

	public UMImage(Context context, File file) {
		source = file;
	}

	public UMImage(Context context, Bitmap bitmap) {
		source = bitmap;
	}
}
