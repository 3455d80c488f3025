package com.rennovio.android.base.util;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with the activity that installed the handler, then hands it on to
 * the platform's handler, which ends the process. Every activity installs a new instance, so the
 * platform's handler is taken once, before the first instance replaces it.
 */
public class RampExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "RampExceptionHandler";
	private static Thread.UncaughtExceptionHandler platformHandler;

	private final Activity activity;
	private final Class<?> activityClass;

	public RampExceptionHandler(Activity activity, Class<?> activityClass) {
		synchronized (RampExceptionHandler.class) {
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			if (platformHandler == null && !(current instanceof RampExceptionHandler))
				platformHandler = current;
		}
		this.activity = activity;
		this.activityClass = activityClass;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in " + activity.getClass().getName() + " (" + activityClass.getSimpleName()
				+ ") on thread " + thread.getName(), ex);
		if (platformHandler != null)
			platformHandler.uncaughtException(thread, ex);
	}
}
