/*
 * Deletes each file in ResponseCache's response directory; a missing directory leaves nothing to
 * do.
 */
package com.pelmetro.app.component.cache;

import android.content.Context;

import java.io.File;

/**
 * 清除 ResponseCache 保存的接口缓存
 */
public class CacheCleaner {

	public static void clearAll(Context context) {
		File[] files = ResponseCache.getCacheDir(context).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
