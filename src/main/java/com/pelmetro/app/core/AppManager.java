/*
 * Holds one single-thread executor shared by the app, so submitted tasks run one at a time in
 * submission order.
 */
package com.pelmetro.app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用共用的后台线程，任务按提交顺序执行
 */
public class AppManager {

	private static AppManager instance = new AppManager();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static AppManager getInstance() {
		return instance;
	}

	public ExecutorService getExecutor() {
		return executor;
	}
}
