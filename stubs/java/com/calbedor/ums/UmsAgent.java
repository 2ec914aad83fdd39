/*
 * Stand-in for an outside library that can't be had here (the entry class of a usage-analytics
 * SDK whose event objects live in com.calbedor.ums.objects). Written from its callers
 * (friends/chat/MqttClientHelper.sendUserAction); only the members they call. Own code: the event
 * is built as the SDK's own PostObjEvent and written to the log; nothing is sent anywhere.
 */
package com.calbedor.ums;

import android.content.Context;
import android.util.Log;

import com.calbedor.ums.objects.PostObjEvent;

import java.util.HashMap;

public class UmsAgent {

	private static final String TAG = "UmsAgent";

	/**
	 * Records one event. params keys are "name#N" with N from 1 to 10 (see PostObjEvent); never
	 * blocks and never throws.
	 */
	public static void postEvent(Context context, String eventId, String activity, HashMap<String, String> params) {
		try {
			PostObjEvent event = new PostObjEvent(eventId, activity,
					params == null ? new HashMap<String, String>() : params, context);
			Log.d(TAG, "event " + event.getEventid() + " activity=" + event.getActivity() + " session="
					+ event.getSessionid() + " args=[" + event.getCustargv1() + ", " + event.getCustargv2() + ", "
					+ event.getCustargv3() + ", " + event.getCustargv4() + "]");
		} catch (Exception e) {
			Log.w(TAG, "event " + eventId + " not recorded", e);
		}
	}
}
