package com.quanotra.baselivewallpaper.utils;

import android.content.Context;
import android.os.AsyncTask;

public class BaseTask {

	/**
	 * Runs doInBackground off the main thread and hands its result to the callback on the main
	 * thread.
	 */
	public static abstract class SimpleTask<Params, Result> extends AsyncTask<Params, Void, Result> {
		private final Context mContext;
		private TaskCallBack.SimpleTaskCallback<Result> mCallback;

		public SimpleTask(Context context) {
			mContext = context;
		}

		public Context getContext() {
			return mContext;
		}

		public SimpleTask<Params, Result> setCallback(TaskCallBack.SimpleTaskCallback<Result> callback) {
			mCallback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (mCallback != null) {
				mCallback.onSuccess(result);
			}
		}
	}
}
