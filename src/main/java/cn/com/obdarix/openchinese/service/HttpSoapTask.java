/*
 * Makes one SOAP call per run and sends one broadcast through HttpTask.sendResult, keyed by the
 * SOAP method name rather than the URL. The broadcast carries either the parsed reply under the
 * requested task type or a Meos_Ex error response.
 */
package cn.com.obdarix.openchinese.service;

import android.content.Context;
import android.util.Log;

import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.utils.TaskType;

import java.util.HashMap;

/**
 * One SOAP call, run on its own thread: posts the envelope through LearnbarServiceApi, parses the
 * reply (the response class unwraps the {method}Result JSON) and broadcasts it like HttpTask, with
 * the method name as "action".
 */
public class HttpSoapTask implements Runnable {

	private Context mContext;
	private Class<? extends Context> mIntentAction;
	private TaskType mTaskType;
	private String mSoapUrl;
	private Class<? extends BusinessResponse> mResponseClass;
	private String mSoapMethod;
	private String mSoapNameSpace;
	private String mSoapHeaderName;
	private HashMap<String, String> mSoapHeaderItem;
	private HashMap<String, String> mParams;

	public HttpSoapTask(Context context, Class<? extends Context> intentAction, TaskType taskType,
			String soapUrl, Class<? extends BusinessResponse> responseClass, String soapMethod,
			String soapNameSpace, String soapHeaderName, HashMap<String, String> soapHeaderItem,
			HashMap<String, String> params) {
		mContext = context;
		mIntentAction = intentAction;
		mTaskType = taskType;
		mSoapUrl = soapUrl;
		mResponseClass = responseClass;
		mSoapMethod = soapMethod;
		mSoapNameSpace = soapNameSpace;
		mSoapHeaderName = soapHeaderName;
		mSoapHeaderItem = soapHeaderItem;
		mParams = params;
	}

	@Override
	public void run() {
		String content;
		try {
			// LearnbarServiceApi returns the body even for an error status, so a SOAP fault
			// reaches the parse step. Only I/O failures land here, as code 40001.
			content = new LearnbarServiceApi().call(mSoapUrl, mSoapMethod, mSoapNameSpace,
					mSoapHeaderName, mSoapHeaderItem, mParams);
		} catch (Exception e) {
			Log.e("HttpSoapTask", "request failed " + mSoapUrl + " " + mSoapMethod, e);
			HttpTask.sendResult(mContext, mIntentAction, TaskType.Meos_Ex, mSoapMethod,
					HttpTask.errorResponse(HttpTask.CODE_NETWORK_ERROR, e));
			return;
		}
		BusinessResponse response;
		try {
			// The response class needs a public no-argument constructor. A failure to create it is
			// reported like a bad reply (40002), the same as any parse exception.
			response = mResponseClass.newInstance();
			response.parse(content);
		} catch (Exception e) {
			Log.e("HttpSoapTask", "parse failed " + mSoapMethod + " : " + content, e);
			HttpTask.sendResult(mContext, mIntentAction, TaskType.Meos_Ex, mSoapMethod,
					HttpTask.errorResponse(HttpTask.CODE_PARSE_ERROR, e));
			return;
		}
		// Reached only when both the call and the parse succeeded, so the screen gets the task
		// type it asked for.
		HttpTask.sendResult(mContext, mIntentAction, mTaskType, mSoapMethod, response);
	}
}
