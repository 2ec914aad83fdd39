/*
 * Stand-in for an outside library that can't be had here (the helper class of a usage-analytics
 * SDK whose event objects live in com.calbedor.ums.objects). Written from its callers
 * (PostObjEvent, PostObjActivity); only the members they call. Own code: values are read from
 * the app's own package info and kept on the device; nothing is sent anywhere.
 */
package com.calbedor.ums.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class CommonUtil {

	private static final String PREFS = "UMS_agent_state";
	private static String sSessionId;

	/** Manifest meta-data "UMS_APPKEY", else "". */
	public static String getAppKey(Context context) {
		return getMetaData(context, "UMS_APPKEY");
	}

	/** versionName of the app, else "". */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** Manifest meta-data "UMS_CHANNEL", else "". */
	public static String getChannelId(Context context) {
		return getMetaData(context, "UMS_CHANNEL");
	}

	/** One id per run of the app. */
	public static synchronized String getSessionID(Context context) {
		if (sSessionId == null) {
			sSessionId = UUID.randomUUID().toString().replace("-", "");
		}
		return sSessionId;
	}

	/** An id made on first use and kept in the app's preferences. */
	public static synchronized String getDeviceID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("deviceid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("deviceid", id).apply();
		}
		return id;
	}

	/** The time now, "yyyy-MM-dd HH:mm:ss". */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static void printLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void printLog(String tag, String msg, Throwable e) {
		Log.d(tag, String.valueOf(msg), e);
	}

	private static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(key) != null) {
				return String.valueOf(meta.get(key));
			}
		} catch (Exception e) {
			// no meta-data
		}
		return "";
	}
}
