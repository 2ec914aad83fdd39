/*
 * Builds the two request bodies the chat server accepts: multipart in post and URL-encoded form in
 * sendPOSTRequest. Both use connections set up by open, and the answer becomes a MessageHandler
 * event. Both go through readReply, which throws for any non-2xx status, so sendSuccess runs only
 * after the server accepted the request. HttpMultipartPost reuses writeFields for its text parts.
 */
package cn.com.obdarix.openchinese.friends.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.com.obdarix.openchinese.datastart.OBDataUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * 聊天服务器请求：form and multipart POSTs to the chat server. Called off the main thread; the
 * outcome goes to the MessageHandler:
 * a send (params hold "id") that the server took marks the row sent (state 2) and posts 20131120
 * {id, isSuccess=true}; a fetch posts 20131102 with the reply text; a rejected token (HTTP 401)
 * posts 20140101. Any failure throws, and the caller marks the row failed.
 */
public class SocketHttpRequester {

	private static final String TAG = "SocketHttpRequester";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** writes one multipart text part (UTF-8) per param */
	static void writeFields(OutputStream out, String boundary, Map<String, String> params) throws IOException {
		// Each part ends with CRLF, so the next part or the closing line can start directly with
		// --boundary. A null value is sent as an empty part.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
	}

	/**
	 * multipart/form-data POST: one text part per param (UTF-8) and the file part.
	 */
	public static void post(String path, Map<String, String> params, FormFile file, MessageHandler handler,
			Context context) throws Exception {
		String boundary = "---------" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = open(path);
		conn.setChunkedStreamingMode(8192);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
			OutputStream out = conn.getOutputStream();
			writeFields(out, boundary, params);
			// Without a file, the body holds only the text parts and the closing line.
			if (file != null) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
						+ "\"; filename=\"" + file.getFilname() + "\"\r\nContent-Type: " + file.getContentType()
						+ "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file.getFile());
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				// Ends the file part with CRLF, so the closing boundary below needs no leading
				// line break.
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}
		String reply = readReply(conn, handler);
		// Unlike sendPOSTRequest, a request without an id posts no event here; the reply is only
		// logged.
		if (params.containsKey("id")) {
			sendSuccess(params.get("id"), handler, context);
		}
		Log.d(TAG, "post " + path + " -> " + reply);
	}

	/**
	 * application/x-www-form-urlencoded POST, values encoded with encoding.
	 */
	public static void sendPOSTRequest(String path, Map<String, String> params, String encoding,
			MessageHandler handler, Context context) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Only values are URL-encoded; keys go as they are. For example, {a="x y", b=null}
			// with UTF-8 gives a=x+y&b=, with pairs in map iteration order.
			form.append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encoding));
		}
		byte[] data = form.toString().getBytes(encoding);
		HttpURLConnection conn = open(path);
		// The encoded length is known up front, so the body streams with a fixed Content-Length.
		conn.setFixedLengthStreamingMode(data.length);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		String reply = readReply(conn, handler);
		if (params.containsKey("id")) {
			sendSuccess(params.get("id"), handler, context);
		} else {
			// Hands the reply text to the main-thread handler as 20131102. There either the
			// registered screen or MessageHandler's own parsing takes it.
			Message msg = handler.obtainMessage();
			msg.what = 20131102;
			msg.obj = reply;
			handler.sendMessage(msg);
		}
	}

	private static HttpURLConnection open(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// Allows 15 s to connect and 30 s per read, so a stalled server ends in an exception
		// instead of a hanging thread.
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	/** The reply text of a 2xx answer; throws for any other. */
	private static String readReply(HttpURLConnection conn, MessageHandler handler) throws Exception {
		int code = conn.getResponseCode();
		// A 401 first posts 20140101 so the app learns the token was rejected, then still throws
		// so the caller treats the request as failed.
		if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
			conn.disconnect();
			handler.sendEmptyMessage(20140101);
			throw new IOException("token rejected by " + conn.getURL());
		}
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		}
		// The whole reply is buffered in memory and decoded as UTF-8.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		return bytes.toString("UTF-8");
	}

	private static void sendSuccess(String id, MessageHandler handler, Context context) {
		// Without a context, the database row keeps its state, but the 20131120 event is still
		// posted.
		if (context != null) {
			OBDataUtils.getInstance(context).updateSpecityItem(id, 2);
		}
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putBoolean("isSuccess", true);
		Message msg = handler.obtainMessage();
		msg.what = 20131120;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
