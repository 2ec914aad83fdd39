/*
 * Stand-in for an outside library that can't be had here (the xUtils 2 HTTP helper the push SDK was
 * written against; no registry here serves it). Written from its callers in
 * cn/com/obdarix/android/http; only the members they call. Own code: a small HTTP client over
 * java.net.HttpURLConnection.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Told the outcome of one request, on the main thread. */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
