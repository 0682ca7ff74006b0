/*
 * Runs each ApiRequest as a task on a fixed pool of five threads through one ApiClient shared by
 * all tasks. The request's isLocalOnly flag decides whether the client sends it with sendPost or
 * sendGet. Exceptions are printed and logged, not thrown, and shutdown stops the pool from
 * accepting new requests.
 */
package com.pelmetro.app.api;

import com.pelmetro.app.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDispatcher {

	private ExecutorService executor;
	private ApiClient worker;

	public HttpDispatcher() {
		executor = Executors.newFixedThreadPool(5);
		worker = new ApiClient();
	}

	public ApiClient getWorker() {
		return worker;
	}

	/**
	 * A null request is ignored; otherwise the call returns at once and the HTTP work happens on a
	 * pool thread.
	 */
	public void send(final ApiRequest request) {
		if (request != null) {
			Runnable task = new Runnable() {

				@Override
				public void run() {
					try {
						// A request with isLocalOnly true goes through sendPost; every other
						// request goes through sendGet.
						if (request.isLocalOnly()) {
							LogUtils.logErrorText("sendHttpReq", "post");
							worker.sendPost(request);
						} else {
							LogUtils.logErrorText("sendHttpReq", "get");
							worker.sendGet(request);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						LogUtils.logError(ApiClient.class.getSimpleName(),
								ex.getMessage(), ex);
					}
				}
			};
			executor.execute(task);
		}
	}

	public void shutdown() {
		executor.shutdown();
	}
}
