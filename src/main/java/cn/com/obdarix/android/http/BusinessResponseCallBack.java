/*
 * Business-level result handler: a parsed response on success, or the HTTP error and message on
 * failure.
 */
package cn.com.obdarix.android.http;

import com.lidroid.xutils.exception.HttpException;

public interface BusinessResponseCallBack<RESPONSE extends BusinessResponse> {

	public void onSuccess(RESPONSE businessResponse);
	
	public void onFailure(HttpException error, String msg);
}
