/*
 * Stand-in for an outside library that can't be had here (the xUtils 2 HTTP helper the push SDK was
 * written against; no registry here serves it). Written from its callers in
 * cn/com/obdarix/android/http; only the members they call. Own code: a small HTTP client over
 * java.net.HttpURLConnection.
 */
package com.lidroid.xutils.exception;

/** A failed request: a transport error, or a reply whose status is not 2xx. */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/** HTTP status of the reply, 0 when none came. */
	private int exceptionCode;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
