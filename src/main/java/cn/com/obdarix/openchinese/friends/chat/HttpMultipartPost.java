/*
 * Runs one multipart upload in the background and shows its progress. onPreExecute creates and
 * shows the dialog on the main thread. doInBackground writes the text parts through
 * SocketHttpRequester.writeFields, then streams the file and publishes a percentage after each
 * buffer. onPostExecute dismisses the dialog. The dialog field pd is shared by all three steps, so
 * it must exist before any progress arrives.
 */
package cn.com.obdarix.openchinese.friends.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 带进度的文件上传：posts the form fields, then one file as the multipart part "uploadFile", to
 * serverUrl while a progress dialog shows the share sent. The result is the reply text, or null
 * on failure.
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	private static final String TAG = "HttpMultipartPost";

	private Context context;
	private String filePath;
	private String serverUrl;
	private Map<String, String> fields;
	private ProgressDialog pd;

	public HttpMultipartPost(Context context, String filePath, String serverUrl, Map<String, String> fields) {
		this.context = context;
		this.filePath = filePath;
		this.serverUrl = serverUrl;
		this.fields = fields;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMax(100);
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			long total = file.length();
			// The random 32-hex-digit tail makes it unlikely that the boundary occurs in the file
			// bytes by chance. The same string must frame every part and the closing line.
			String boundary = "---------" + UUID.randomUUID().toString().replace("-", "");
			conn = (HttpURLConnection) new URL(serverUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Chunked streaming sends the body as it is written instead of buffering all of it to
			// learn its length, so a large file never sits in memory whole.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			SocketHttpRequester.writeFields(out, boundary, fields);
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			long sent = 0;
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sent += len;
					// Percent of the file length sent so far. For a 20000-byte file, 8192 bytes
					// gives 40, 16384 gives 81 and 20000 gives 100. A length of 0 reports 100
					// instead of dividing by zero.
					publishProgress(total > 0 ? (int) (sent * 100 / total) : 100);
				}
			} finally {
				in.close();
			}
			// The file bytes end without a line break, so the closing boundary must start with
			// CRLF.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			// Blocks until the server answers. Any non-2xx status yields null, as does any
			// exception caught below.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.w(TAG, "upload of " + filePath + " answered HTTP " + code);
				conn.disconnect();
				return null;
			}
			InputStream reply = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((len = reply.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			reply.close();
			conn.disconnect();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "upload of " + filePath + " failed", e);
			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// Closes the dialog whether the upload returned reply text or null.
		pd.dismiss();
	}
}
