package com.pelmetro.app.utils;

import android.content.Context;

import com.pelmetro.app.core.App;

import java.io.File;

public class FileUtils {

	/**
	 * The text after the last dot of the name, "" when there is none: "a/b.jpg" gives "jpg".
	 */
	public static String getFileExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		if (dot < 0 || dot < fileName.lastIndexOf('/')) {
			return "";
		}
		return fileName.substring(dot + 1);
	}

	/**
	 * Deletes what is inside dir (recursively), keeping dir itself.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}

	/** 清除 /data/data/包名/cache */
	public static void clearInternalCache() {
		deleteContents(App.getContext().getCacheDir());
	}

	/** 清除 SD卡上 Android/data/包名/cache */
	public static void clearExternalCache() {
		deleteContents(App.getContext().getExternalCacheDir());
	}

	public static void clearWebViewDatabases(Context context) {
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}
}
