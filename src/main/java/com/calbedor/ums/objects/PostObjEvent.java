/*
 * Builds one custom-event record carrying app, session and device identity plus up to ten custom
 * arguments. Arguments arrive as entries whose key is a name, a '#', then an index, and the index
 * picks the field. The first constructor reads those entries from a SharedPreferences file named
 * from the activity and event id, takes index 0 as the start time, then clears the file. The
 * second takes entries from a caller's map and handles only indexes 1 to 10.
 */
package com.calbedor.ums.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.ums.common.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PostObjEvent
{
	/**
	 * Each custargv field is filled only by a key with its matching index; any index never
	 * supplied leaves its field null.
	 */
	private String	activity, version, appkey, eventid, startTime, endTime,	channelid, sessionid, deviceid,
			custargv1, custargv2, custargv3, custargv4, custargv5,
			custargv6, custargv7, custargv8, custargv9, custargv10 ;
	private Context context;
	
	public String getActivity()
	{
		return activity;
	}

	public void setActivity(String activity)
	{
		this.activity = activity;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getAppkey()
	{
		return appkey;
	}

	public void setAppkey(String appkey)
	{
		this.appkey = appkey;
	}

	public String getEventid()
	{
		return eventid;
	}

	public void setEventid(String eventid)
	{
		this.eventid = eventid;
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

	public String getCustargv1()
	{
		return custargv1;
	}

	public String getCustargv2()
	{
		return custargv2;
	}

	public String getCustargv3()
	{
		return custargv3;
	}
	
	public String getCustargv4()
	{
		return custargv4;
	}
	
	public String getCustargv5()
	{
		return custargv5;
	}

	public String getCustargv6()
	{
		return custargv6;
	}

	public String getCustargv7()
	{
		return custargv7;
	}

	public String getCustargv8()
	{
		return custargv8;
	}
	
	public String getCustargv9()
	{
		return custargv9;
	}
	
	public String getCustargv10()
	{
		return custargv10;
	}
	
	public PostObjEvent(String event_id, String activity, Context context)
	{
		this.appkey = CommonUtil.getAppKey(context);
		this.version = CommonUtil.getVersion(context);
		this.channelid = CommonUtil.getChannelId(context);
		// This must be set before the preferences file name is built below, because that name
		// reads the eventid field.
		this.eventid = event_id;
		this.activity = activity;
		this.sessionid = CommonUtil.getSessionID(context);
		this.deviceid = CommonUtil.getDeviceID(context);
		
		// 取事件缓存数据
		SharedPreferences preferences = context.getSharedPreferences("UMS_" + activity + eventid, Context.MODE_PRIVATE);
		HashMap<String, String> map = new HashMap<String, String>();

		// Every value in the file is read as a String, so the file is expected to hold only string
		// entries.
		map = (HashMap<String, String>) preferences.getAll();
		
		Iterator<Map.Entry<String, String>> ite = map.entrySet().iterator();
		while (ite.hasNext())
		{
			Map.Entry<String, String> entry = ite.next();
			String key = entry.getKey();
			String val = entry.getValue();
			// 给事件赋值
			int pos = key.indexOf('#');
			// The check pos > 0 skips keys with no '#' (indexOf gives -1) and keys that start with
			// '#', so a key needs a name before the marker.
			if (pos > 0)
			{
				try
				{
					// For example, the key "click#3" gives pos 5 and the substring "3", so its
					// value goes to custargv3. Any index outside 0 to 10 matches no case and is
					// ignored.
					int argindex = Integer.parseInt(key.substring(pos + 1));

					// If two keys share an index, the one the map yields last wins, and HashMap
					// iteration order is not defined.
					switch (argindex)
					{
					case 0:
						startTime = val;
						// The end time is taken when this object is built, not read from the
						// cache.
						endTime = CommonUtil.getTime();
						break;
					case 1:
						custargv1 = val;
						break;
					case 2:
						custargv2 = val;
						break;
					case 3:
						custargv3 = val;
						break;
					case 4:
						custargv4 = val;
						break;
					case 5:
						custargv5 = val;
						break;
					case 6:
						custargv6 = val;
						break;
					case 7:
						custargv7 = val;
						break;
					case 8:
						custargv8 = val;
						break;
					case 9:
						custargv9 = val;
						break;
					case 10:
						custargv10 = val;
						break;
					}
				}
				catch (NumberFormatException e)
				{
					// A non-numeric suffix, as in "click#x", is only logged, and the loop goes on
					// with the next entry.
					CommonUtil.printLog("UMS_PostObjectEvent", "参数索引转换错误，#后存在非数字字符", e);
				}
				catch (Exception ce)
				{
					CommonUtil.printLog("UMS_PostObjectEvent_error", "未知错误", ce);
				}
			}
		}
		
		// Clearing after reading consumes the cached entries once, so a second object for the same
		// activity and event finds an empty file and leaves its arguments null.
		preferences.edit().clear().apply();
		
	}
	
	/**
	 * Same parsing as above, but over the caller's map, with no stored data read or cleared. Index
	 * 0 is not handled here, so the start and end times stay null.
	 */
	public PostObjEvent(String event_id, String activity,HashMap<String, String> map, Context context)
	{
		this.appkey = CommonUtil.getAppKey(context);
		this.version = CommonUtil.getVersion(context);
		this.channelid = CommonUtil.getChannelId(context);
		this.eventid = event_id;
		this.activity = activity;
		this.sessionid = CommonUtil.getSessionID(context);
		this.deviceid = CommonUtil.getDeviceID(context);
		
		Iterator<Map.Entry<String, String>> ite = map.entrySet().iterator();
		while (ite.hasNext())
		{
			Map.Entry<String, String> entry = ite.next();
			String key = entry.getKey();
			String val = entry.getValue();
			// 给事件赋值
			int pos = key.indexOf('#');
			if (pos > 0)
			{
				try
				{
					// A key ending in '#' gives an empty substring, which throws
					// NumberFormatException and is logged.
					int argindex = Integer.parseInt(key.substring(pos + 1));

					switch (argindex)
					{
					
					case 1:
						custargv1 = val;
						break;
					case 2:
						custargv2 = val;
						break;
					case 3:
						custargv3 = val;
						break;
					case 4:
						custargv4 = val;
						break;
					case 5:
						custargv5 = val;
						break;
					case 6:
						custargv6 = val;
						break;
					case 7:
						custargv7 = val;
						break;
					case 8:
						custargv8 = val;
						break;
					case 9:
						custargv9 = val;
						break;
					case 10:
						custargv10 = val;
						break;
					}
				}
				catch (NumberFormatException e)
				{
					CommonUtil.printLog("UMS_PostObjectEvent", "参数索引转换错误，#后存在非数字字符", e);
				}
				catch (Exception ce)
				{
					CommonUtil.printLog("UMS_PostObjectEvent_error", "未知错误", ce);
				}
			}
		}

	}

}
