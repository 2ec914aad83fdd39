/*
 * Stand-in for an outside library that can't be had here (a hosted usage-analytics SDK). Written
 * from its callers (activity/OBWelcomeActivity); only the members they call. Own code: nothing is
 * sent anywhere, the calls only leave a log line.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}
}
