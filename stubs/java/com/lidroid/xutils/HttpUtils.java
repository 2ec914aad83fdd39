/*
 * Stand-in for an outside library that can't be had here (the xUtils 2 HTTP helper the push SDK was
 * written against; no registry here serves it). Written from its callers in
 * cn/com/obdarix/android/http; only the members they call. Own code: a small HTTP client over
 * java.net.HttpURLConnection.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends requests on a thread of their own and tells the callback on the main thread. Replies are
 * read as UTF-8 text; there is no response cache.
 */
public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** No response cache is kept, so every expiry means "always ask the server". */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		// In this stub the expiry is ignored and every request reaches the server, unlike xUtils
		// 2, which keeps GET replies in a cache until that expiry runs out.
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Every call starts a thread of its own and this method returns nothing, unlike xUtils 2,
	 * which runs requests on a shared pool and returns a handler that can cancel them.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpException error = null;
				String body = null;
				int status = 0;
				try {
					HttpURLConnection conn = open(method, url, params);
					status = conn.getResponseCode();
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					body = in == null ? "" : readAll(in);
					conn.disconnect();
					if (status < 200 || status >= 300) {
						error = new HttpException(status, conn.getResponseMessage());
					}
				} catch (IOException e) {
					error = new HttpException(e);
				}
				final HttpException fError = error;
				final String fBody = body;
				final int fStatus = status;
				if (callBack == null) {
					return;
				}
				mainHandler.post(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (fError == null) {
							callBack.onSuccess(new ResponseInfo<T>((T) fBody, fStatus));
						} else {
							// In this stub msg is the reply body when one came and the exception
							// text otherwise, whereas xUtils 2 passes the exception's message
							// here.
							callBack.onFailure(fError, fBody != null && fBody.length() > 0 ? fBody : fError.getMessage());
						}
					}
				});
			}
		}, "HttpUtils").start();
	}

	private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		StringBuilder target = new StringBuilder(url);
		if (params != null && !params.getQueryStringParams().isEmpty()) {
			target.append(url.indexOf('?') < 0 ? '?' : '&').append(encode(params.getQueryStringParams()));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target.toString()).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestMethod(method.name());
		if (params != null) {
			for (String[] header : params.getHeaders()) {
				conn.setRequestProperty(header[0], header[1]);
			}
		}
		boolean hasBody = method != HttpRequest.HttpMethod.GET && method != HttpRequest.HttpMethod.HEAD
				&& params != null;
		if (hasBody && !params.getFileParams().isEmpty()) {
			writeMultipart(conn, params);
		} else if (hasBody && !params.getBodyParams().isEmpty()) {
			byte[] data = encode(params.getBodyParams()).getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
		} else if (hasBody && params.getBodyEntity() != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", params.getBodyEntity().getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			params.getBodyEntity().writeTo(out);
			out.close();
		}
		return conn;
	}

	private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		conn.setDoOutput(true);
		conn.setChunkedStreamingMode(8192);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (String[] field : params.getBodyParams()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write((field[1] == null ? "" : field[1]).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
			File file = entry.getValue();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String encode(List<String[]> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
