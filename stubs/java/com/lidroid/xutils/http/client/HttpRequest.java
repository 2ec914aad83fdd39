/*
 * Stand-in for an outside library that can't be had here (the xUtils 2 HTTP helper the push SDK was
 * written against; no registry here serves it). Written from its callers in
 * cn/com/obdarix/android/http; only the members they call. Own code: a small HTTP client over
 * java.net.HttpURLConnection.
 */
package com.lidroid.xutils.http.client;

/** Holds the request methods the helper knows. */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD
	}
}
