/*
 * Wraps one private SharedPreferences file in a shared instance; every put uses commit, which
 * blocks the calling thread until the value is on disk.
 */
package cn.com.obdarix.openchinese.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 封装（单例，一个文件）
 */
public class OBSharedPreferences {

	private static final String PREFS_NAME = "openlearningbar";

	private static OBSharedPreferences mInstance;

	private Context mAppContext;
	private SharedPreferences mPreferences;

	private OBSharedPreferences(Context context) {
		mAppContext = context.getApplicationContext();
		mPreferences = mAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized OBSharedPreferences getInstance(Context context) {
		// A different application context replaces the instance, so the file is reopened through
		// that context.
		if (mInstance == null || mInstance.mAppContext != context.getApplicationContext()) {
			mInstance = new OBSharedPreferences(context);
		}
		return mInstance;
	}

	public boolean getBooleanValue(String key) {
		// A missing key reads as false here but as true in getSettingBooleanValue, so one absent
		// key gives opposite answers in the two methods.
		return mPreferences.getBoolean(key, false);
	}

	public void putBooleanValue(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/** 设置项，默认打开 */
	public boolean getSettingBooleanValue(String key) {
		return mPreferences.getBoolean(key, true);
	}

	public int getIntValue(String key) {
		return mPreferences.getInt(key, 0);
	}

	public void putIntValue(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public long getLongValue(String key) {
		return mPreferences.getLong(key, 0);
	}

	public void putLongValue(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public String getStringDefaultValue(String key) {
		return mPreferences.getString(key, "");
	}

	public void putStringValue(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void clearSharedPreferences() {
		// Removes every key, including settings, which then read as true again through
		// getSettingBooleanValue.
		mPreferences.edit().clear().commit();
	}
}
