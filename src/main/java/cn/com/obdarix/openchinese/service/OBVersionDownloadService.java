/*
 * Started service that downloads an app package on a background thread and announces where it
 * saved it. onStart hands the intent to startDownload, which reads the "filePath" extra as the
 * URL, derives a file name and starts a thread running this service's run(). run() fetches the
 * file through OBFileUtil and broadcasts an "android.action.version_download" intent whose
 * "installPath" extra holds the returned path.
 */
package cn.com.obdarix.openchinese.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;

public class OBVersionDownloadService extends Service implements Runnable{

	/**
	 * Written by startDownload on the calling thread and read by the worker thread in run().
	 */
	private String mDownloadUrl;
	private String mFileName;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startDownload(intent);
	}
	
	private void startDownload(Intent intent) {
		if (intent != null) {
			mDownloadUrl=intent.getStringExtra("filePath");
			mFileName=OBUtil.getFileName(mDownloadUrl);
			new Thread(this).start();
		}
	}
	
	@Override
	public void run() {
		String apkPath=OBFileUtil.getInstance(this).getAPKFromHttp(mDownloadUrl, mFileName);
		Intent installIntent=new Intent("android.action.version_download");
		installIntent.putExtra("installPath", apkPath);
		OBVersionDownloadService.this.sendBroadcast(installIntent);
	}

}
