/*
 * Thin static wrapper over android.util.Log that writes each message at verbose, debug, info, warn
 * or error level under the one tag in LOG_TAG. It returns Log's own result, so every message from
 * these methods can be filtered in logcat by that single tag.
 */
package cn.com.obdarix.android.common;

import android.util.Log;

public class LOGGER {

	public static final String LOG_TAG = "cn.com.obdarix.android";

	public static int v(String msg) {
		return Log.v(LOG_TAG, msg);
	}

	public static int v(String msg, Throwable tr) {
		return Log.v(LOG_TAG, msg, tr);
	}

	public static int d(String msg) {
		return Log.d(LOG_TAG, msg);
	}

	public static int d(String msg, Throwable tr) {
		return Log.d(LOG_TAG, msg, tr);
	}
	
	public static int i(String msg) {
		return Log.i(LOG_TAG, msg);
	}

	public static int i(String msg, Throwable tr) {
		return Log.i(LOG_TAG, msg, tr);
	}

	public static int w(String msg) {
		return Log.w(LOG_TAG, msg);
	}

	public static int w(String msg, Throwable tr) {
		return Log.w(LOG_TAG, msg, tr);
	}

	public static int w(Throwable tr) {
		return Log.w(LOG_TAG, tr);
	}

	public static int e(String msg) {
		return Log.e(LOG_TAG, msg);
	}

	public static int e(String msg, Throwable tr) {
		return Log.e(LOG_TAG, msg, tr);
	}
}
