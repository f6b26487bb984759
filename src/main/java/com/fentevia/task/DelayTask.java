package com.fentevia.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back on the UI thread after a delay. execute(type, ms): after ms milliseconds the
 * listener's onDelayComplte gets type.
 */
public class DelayTask {

	private OnDelayTaskListener mOnDelayTaskListener;

	public interface OnDelayTaskListener {
		public void onDelayComplte(int nType);
	}

	public DelayTask(OnDelayTaskListener listener) {
		mOnDelayTaskListener = listener;
	}

	public void execute(final int nType, int nDelay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mOnDelayTaskListener != null)
					mOnDelayTaskListener.onDelayComplte(nType);
			}
		}, nDelay);
	}
}
