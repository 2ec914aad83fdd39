package cn.com.obdarix.openchinese.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * First step of a new download: asks the server for the size of the file, checks the storage,
 * stores the size in the database row and creates the empty file. The outcome goes to the
 * service's handler: 300012 too little space, 300013 no storage, 300014 network error, 300015
 * ready to queue (obj is always the file).
 */
public class OBInitDownload implements Runnable {
	private static final String TAG = "OBInitDownload";
	private OBDownloadFile mItem;
	private Handler mMainHandler;
	private String mDownPath;
	private OBSDCardFileUtil mSdCardUtil;
	private OBDataUtils mDb;

	public OBInitDownload(OBDownloadFile item, Handler mainHandler, String downPath,
			OBSDCardFileUtil sdCardUtil, OBDataUtils db) {
		this.mItem = item;
		this.mMainHandler = mainHandler;
		this.mDownPath = downPath;
		this.mSdCardUtil = sdCardUtil;
		this.mDb = db;
	}

	@Override
	public void run() {
		long freeSize = mSdCardUtil.getAvailableExternalMemorySize();
		if (freeSize < 0) {
			sendMessage(300013);
			return;
		}
		int length;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mItem.fileUrl).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			length = conn.getContentLength();
		} catch (IOException e) {
			Log.e(TAG, "size of " + mItem.fileUrl, e);
			sendMessage(300014);
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (length > freeSize) {
			sendMessage(300012);
			return;
		}
		if (length > 0) {
			mItem.fileSize = length;
			mItem.DataSize = length;
			mItem.RemainSize = length;
		}
		mItem.fileStartPos = 0;
		mItem.PrgogressRate = 0;
		try {
			File target = OBDownloadTask.getTargetFile(mDownPath, mItem);
			target.getParentFile().mkdirs();
			if (target.exists()) {
				target.delete();
			}
			target.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "create file", e);
			sendMessage(300013);
			return;
		}
		mDb.updateDownloadFile(mItem);
		sendMessage(300015);
	}

	private void sendMessage(int what) {
		Message msg = mMainHandler.obtainMessage(what);
		msg.obj = mItem;
		mMainHandler.sendMessage(msg);
	}
}
