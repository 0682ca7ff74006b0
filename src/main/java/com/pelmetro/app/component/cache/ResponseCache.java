/*
 * Stores JSON objects as UTF-8 files named by the cache key in a response folder under the app
 * cache directory. isCacheExpired judges age by the file's last-modified time, and saveCache
 * writes to a temporary file that is then renamed to the key.
 */
package com.pelmetro.app.component.cache;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.core.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

/**
 * 接口返回JSON的磁盘缓存，每个缓存key一个文件，放在应用cache目录的response下
 */
public class ResponseCache {

	/** 缓存有效期：30分钟 */
	private static final long EXPIRY = 30 * 60 * 1000L;

	/** context 为空时用应用的 context */
	static File getCacheDir(Context context) {
		return new File((context != null ? context : App.getContext()).getCacheDir(), "response");
	}

	private static File getCacheFile(Context context, String key) {
		return new File(getCacheDir(context), key);
	}

	public static boolean hasCache(Context context, String key) {
		return key != null && getCacheFile(context, key).isFile();
	}

	/** 没有缓存也算过期 */
	public static boolean isCacheExpired(Context context, String key) {
		if (key == null) {
			return true;
		}
		File file = getCacheFile(context, key);
		// The limit is 30 × 60 × 1000 = 1,800,000 ms, so a file last written 31 minutes ago counts
		// as expired.
		return !file.isFile() || System.currentTimeMillis() - file.lastModified() > EXPIRY;
	}

	/** 读取失败返回null */
	public static JSONObject readCache(Context context, String key) {
		if (key == null) {
			return null;
		}
		File file = getCacheFile(context, key);
		// A missing file gives length 0 and makes FileInputStream throw, which returns null just
		// like a parse failure.
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int n = 0;
			// read may return fewer bytes than asked for, so the loop goes on until the buffer is
			// full or the stream ends.
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) break;
				n += r;
			}
			return JSONObject.parseObject(new String(data, 0, n, "utf-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/** 同步写入，先写临时文件再改名，读的一方不会读到写了一半的文件 */
	public static void saveCache(Context context, JSONObject json, String key) {
		File dir = getCacheDir(context);
		dir.mkdirs();
		File tmp = new File(dir, key + ".tmp");
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write(json.toJSONString().getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return;
		}
		tmp.renameTo(new File(dir, key));
	}

	/** 在 executor 上写入 */
	public static void saveCache(Executor executor, final JSONObject json, final String key) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A null context makes getCacheDir fall back to the application context.
				saveCache((Context) null, json, key);
			}
		});
	}
}
