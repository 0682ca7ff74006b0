package com.pelmetro.app.utils;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks (doInBackground / onPostExecute of AsyncTask).
 */
public abstract class WDAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Runs a plain job on the shared thread pool, so it does not wait behind queued tasks.
	 */
	public static void execute(Runnable runnable) {
		THREAD_POOL_EXECUTOR.execute(runnable);
	}
}
