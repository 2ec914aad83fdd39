package cn.com.obdarix.openchinese.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one course file into the download folder, going on from the bytes already on disk
 * (HTTP Range). The database row of the file carries the progress while it runs, which the lists
 * poll. Status: 3 running, 4 stopped or failed, 5 finished (second status 3).
 */
public class OBDownloadTask implements Runnable {
	private static final String TAG = "OBDownloadTask";
	private static final int BUFFER_SIZE = 8192;
	/** Least time between two progress writes. */
	private static final long UPDATE_INTERVAL = 500;

	private Context mContext;
	private String mDownPath;
	private OBDownloadFile mDownloadFile;
	private OBDataUtils mDb;
	/** true while the task may run; the pool clears it to stop the task. */
	private volatile boolean isPause = true;
	/** true once a worker of the pool has taken the task. */
	private volatile boolean isList = false;

	public OBDownloadTask(Context context, String downPath, OBDownloadFile downloadFile, OBDataUtils db) {
		this.mContext = context;
		this.mDownPath = downPath;
		this.mDownloadFile = downloadFile;
		this.mDb = db;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public boolean isList() {
		return isList;
	}

	public void setList(boolean isList) {
		this.isList = isList;
	}

	public OBDownloadFile getNewDownloadFile() {
		return mDownloadFile;
	}

	/**
	 * The file a course file is saved as: videos get the extension of their URL, documents keep a
	 * name that has one.
	 */
	public static File getTargetFile(String downPath, OBDownloadFile file) {
		String name = file.fileName;
		if (file.fileType != 2 || !name.contains(".")) {
			name = name + file.fileUrl.substring(file.fileUrl.lastIndexOf("."));
		}
		return new File(downPath, name);
	}

	@Override
	public void run() {
		if (!isPause) {
			return;
		}
		OBDownloadFile file = mDownloadFile;
		File target = getTargetFile(mDownPath, file);
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile out = null;
		long done = target.exists() ? target.length() : 0;
		long total = file.fileSize;
		file.fileStatus = 3;
		file.fileStartPos = (int) done;
		mDb.updateDownloadFile(file);
		mContext.sendBroadcast(new Intent("cn.com.obdarix.meos.logic.thread.start"));
		try {
			target.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(file.fileUrl).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				total = done + conn.getContentLength();
			} else if (code == HttpURLConnection.HTTP_OK) {
				// the server sends the whole file: start again
				done = 0;
				total = conn.getContentLength();
			} else if (code == 416 && done > 0 && done >= total) {
				total = done;
			} else {
				throw new IOException("HTTP " + code);
			}
			out = new RandomAccessFile(target, "rw");
			out.setLength(done);
			out.seek(done);
			boolean completed = total > 0 && done >= total;
			if (!completed) {
				in = conn.getInputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				long lastTime = System.currentTimeMillis();
				long lastDone = done;
				int read;
				while (isPause) {
					read = in.read(buffer);
					if (read == -1) {
						completed = true;
						break;
					}
					out.write(buffer, 0, read);
					done += read;
					long now = System.currentTimeMillis();
					if (now - lastTime >= UPDATE_INTERVAL) {
						int rate = (int) ((done - lastDone) * 1000 / (now - lastTime));
						setProgress(file, done, total, rate);
						mDb.updateDownloadFile(file);
						lastTime = now;
						lastDone = done;
					}
				}
			}
			if (completed) {
				setProgress(file, done, done, 0);
				file.fileStatus = 5;
				file.fileSecondStatus = 3;
				file.uploadData = System.currentTimeMillis();
				mDb.updateDownloadFile(file);
				mContext.sendBroadcast(new Intent("cn.com.obdarix.meos.logic.thread.success"));
			} else {
				// stopped by the pool
				setProgress(file, done, total, 0);
				file.fileStatus = 4;
				mDb.updateDownloadFile(file);
			}
		} catch (IOException e) {
			Log.e(TAG, "download " + file.fileUrl + " failed", e);
			setProgress(file, done, total, 0);
			file.fileStatus = 4;
			mDb.updateDownloadFile(file);
			mContext.sendBroadcast(new Intent("cn.com.obdarix.meos.logic.thread.error"));
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void setProgress(OBDownloadFile file, long done, long total, int rate) {
		file.fileStartPos = (int) done;
		file.fileSize = (int) total;
		file.DataSize = (int) total;
		file.RemainSize = (int) (total - done);
		file.PrgogressRate = total > 0 ? (int) (done * 100 / total) : 0;
		file.RemainRate = rate;
		file.RemainTime = rate > 0 ? (int) ((total - done) / rate) : 0;
	}
}
