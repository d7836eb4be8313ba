package com.quanotra.baselivewallpaper.utils;

/**
 * What a BaseTask.SimpleTask hands its result to.
 */
public interface TaskCallBack {

	interface SimpleTaskCallback<T> {
		void onSuccess(T t);

		void onFail(Throwable exception);
	}

	/**
	 * A callback that only takes the result.
	 */
	abstract class SimplestTaskCallback<T> implements SimpleTaskCallback<T> {
		@Override
		public void onFail(Throwable exception) {
		}
	}
}
