/*
 * Adapts xUtils' string RequestCallBack to BusinessResponseCallBack. On success it creates a fresh
 * response object of the requested class by reflection and logs the raw body. It then lets that
 * object parse the body and hands it on. Failures are forwarded unchanged. The response class
 * needs an accessible no-argument constructor; otherwise onSuccess throws IllegalArgumentException
 * and neither business method is called.
 */
package cn.com.obdarix.android.http;

import cn.com.obdarix.android.common.LOGGER;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class DefaultBusinessResponseCallBack<RESPONSE extends BusinessResponse> extends RequestCallBack<String>{

	Class<RESPONSE> responseClass;
	
	BusinessResponseCallBack requstResponseCallBack;
	
	public  DefaultBusinessResponseCallBack(Class<RESPONSE> responseClass ,BusinessResponseCallBack requstResponseCallBack){
		this.responseClass = responseClass;
		this.requstResponseCallBack = requstResponseCallBack;
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> stringResponseInfo) {
		RESPONSE businessResponse = createResponse(responseClass ,stringResponseInfo);
		LOGGER.d("http response content :" + stringResponseInfo.result);
		// Parsing happens before the business callback runs, so the callback receives an already
		// filled response.
		businessResponse.parse(stringResponseInfo.result);
		requstResponseCallBack.onSuccess(businessResponse);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		requstResponseCallBack.onFailure(error,msg);
	}
	
	private static <RESPONSE extends BusinessResponse>  RESPONSE createResponse(Class<RESPONSE> responseClass, ResponseInfo<String> objectResponseInfo){
		try{
			RESPONSE response =  responseClass.newInstance();
			return response;
		}catch (Exception e){
			throw new IllegalArgumentException("create response fail" , e);
		}
	}
}
