/*
 * Stand-in for an outside library that can't be had here (the xUtils 2 HTTP helper the push SDK was
 * written against; no registry here serves it). Written from its callers in
 * cn/com/obdarix/android/http; only the members they call. Own code: a small HTTP client over
 * java.net.HttpURLConnection.
 */
package com.lidroid.xutils.http;

/** A successful reply: its status and its body. */
public class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
