/*
 * Builds a fixed record of one activity visit for upload. The constructor does all the work: it
 * reads the start time saved under the activity's name, takes the app key, version, channel,
 * session and device ids from CommonUtil, and stamps the end time as the current moment. The
 * getters only return these values.
 */
package com.calbedor.ums.objects;

import android.content.Context;

import com.calbedor.ums.common.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PostObjActivity
{
	private String	activity, version, appkey,	channelid, sessionid, deviceid, startTime, endTime;
	private Context context;
	
	public String getActivity()
	{
		return activity;
	}
	public String getVersion()
	{
		return version;
	}
	public String getAppkey()
	{
		return appkey;
	}
	public String getDeviceid()
	{
		return deviceid;
	}
	public String getChannelid()
	{
		return channelid;
	}
	public String getSessionid()
	{
		return sessionid;
	}
	public String getStarttime()
	{
		return startTime;
	}
	public String getEndtime()
	{
		return endTime;
	}

	public PostObjActivity(String activity, Context context)
	{
		// If no start time was saved under this activity name, the start time becomes the string
		// "0".
		this.startTime = context.getSharedPreferences("UMS_session_ID_savetime", Context.MODE_PRIVATE).getString(activity, "0");
		this.appkey = CommonUtil.getAppKey(context);
		this.version = CommonUtil.getVersion(context);
		this.channelid = CommonUtil.getChannelId(context);
		this.activity = activity;
		this.sessionid = CommonUtil.getSessionID(context);
		this.deviceid = CommonUtil.getDeviceID(context);
		this.context = context;
		// The pattern gives year-month-day and hour:minute:second on a 24-hour clock, to whole
		// seconds.
		SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		this.endTime=sm.format(new Date());
		CommonUtil.printLog("UMS_PostObjActivity_endTime", endTime);	
	}
}
