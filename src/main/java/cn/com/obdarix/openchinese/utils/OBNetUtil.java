/*
 * Answers two questions about the active network from ConnectivityManager: whether it is
 * connected, and whether it is something other than WIFI.
 */
package cn.com.obdarix.openchinese.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class OBNetUtil {

	/** 当前有可用网络 */
	public static boolean checkNet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前网络不是 WIFI（或没有网络） */
	public static boolean TestNoWIFI(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// No active network counts as not WIFI, while a WIFI network that is not yet connected
		// still gives false.
		return info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
