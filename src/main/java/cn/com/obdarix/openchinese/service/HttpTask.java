package cn.com.obdarix.openchinese.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.utils.HttpUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

import java.util.HashMap;

/**
 * One HTTP form request, run on its own thread: sends the request, parses the body into a new
 * responseClass and broadcasts it to the asking screen (action = the screen's class name, extras
 * "tasktype", "action", "response"). A transport failure is broadcast as Meos_Ex with code
 * "40001", a reply that can't be parsed as Meos_Ex with code "40002".
 */
public class HttpTask implements Runnable {

	/** code of a transport failure (the screens show the network dialog for it) */
	public static final String CODE_NETWORK_ERROR = "40001";
	/** code of a reply that could not be parsed */
	public static final String CODE_PARSE_ERROR = "40002";

	/** request method: 1 = GET, 2 = POST */
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	private Context mContext;
	private Class<? extends Context> mIntentAction;
	private TaskType mTaskType;
	private Class<? extends BusinessResponse> mResponseClass;
	private String mRequestUrl;
	private HashMap<String, String> mHeaders;
	private HashMap<String, String> mParams;
	private int mMethod;

	public HttpTask(Context context, Class<? extends Context> intentAction, TaskType taskType,
			Class<? extends BusinessResponse> responseClass, String requestUrl,
			HashMap<String, String> headers, HashMap<String, String> params, int method) {
		mContext = context;
		mIntentAction = intentAction;
		mTaskType = taskType;
		mResponseClass = responseClass;
		mRequestUrl = requestUrl;
		mHeaders = headers;
		mParams = params;
		mMethod = method;
	}

	@Override
	public void run() {
		String content;
		try {
			content = HttpUtil.getContent(mRequestUrl, mHeaders, mParams, mMethod == METHOD_GET);
		} catch (Exception e) {
			Log.e("HttpTask", "request failed " + mRequestUrl, e);
			sendResult(mContext, mIntentAction, TaskType.Meos_Ex, mRequestUrl,
					errorResponse(CODE_NETWORK_ERROR, e));
			return;
		}
		BusinessResponse response;
		try {
			response = mResponseClass.newInstance();
			response.parse(content);
		} catch (Exception e) {
			Log.e("HttpTask", "parse failed " + mRequestUrl + " : " + content, e);
			sendResult(mContext, mIntentAction, TaskType.Meos_Ex, mRequestUrl,
					errorResponse(CODE_PARSE_ERROR, e));
			return;
		}
		sendResult(mContext, mIntentAction, mTaskType, mRequestUrl, response);
	}

	static BusinessResponse errorResponse(String code, Exception e) {
		BusinessResponse response = new BusinessResponse();
		response.setStatus(false);
		response.setCode(code);
		response.setMessage(String.valueOf(e.getMessage()));
		return response;
	}

	/**
	 * Broadcasts the reply to the screen whose class name is the action.
	 */
	static void sendResult(Context context, Class<? extends Context> intentAction,
			TaskType taskType, String action, BusinessResponse response) {
		Intent intent = new Intent(intentAction.getName());
		intent.putExtra("tasktype", taskType.name());
		intent.putExtra("action", action);
		intent.putExtra("response", response);
		context.sendBroadcast(intent);
	}
}
