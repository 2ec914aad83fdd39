/*
 * Downloads one course PDF over HTTP into a temp/ subfolder of the given directory on a worker
 * thread, and reports to the main thread through its Handler. run() checks external storage, opens
 * a GET connection and posts a start message with the content length. It then copies the body in
 * 1024-byte chunks, posting a progress message per chunk. A shared stop tag is checked under its
 * lock before each chunk; when it reports false, the copy ends and the partial file is deleted. A
 * finished download that was not stopped posts a bundle with the document id, saved path and name.
 */
package cn.com.obdarix.openchinese.service;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import cn.com.obdarix.openchinese.activity_v8.course.SynsynchronizeTemp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步课程PDF
 * mainHandler:主线程,directory:文件路径前缀值,name:文档名称
 */
public class OBTempPDFThreads implements Runnable {
	private final static String TAG = "tempPDFThread";
	private String downUrl;
	private String directory;
	private String name;
	private int docId;
	Handler mainHandler;
	/**
	 * Shared with the caller: isStopDownload() returning true lets the download proceed and false
	 * cancels it. This class sets it false itself when storage is missing or too small.
	 */
	private SynsynchronizeTemp mStopTag;
	
	/**
	 * 同步课程PDF
	 * mainHandler:主线程,directory:文件路径前缀值,name:文档名称
	 */
	public OBTempPDFThreads(Handler mainHandler,
							String directory,
							String downurl,
							int docId,
							String name,
							SynsynchronizeTemp stopTag) {
		super();
		this.downUrl = downurl;
		this.mainHandler = mainHandler;
		this.directory = directory;
		this.docId = docId;
		this.name = name;
		mStopTag = stopTag;
	}

	/**
	 * Message codes sent to mainHandler; DOWNLOAD_START carries the total length in msg.obj and
	 * DOWNLOAD_PROGRESS carries the byte count of one chunk, not a running total.
	 */
	public final static int DOWNLOAD_START = 1001;
	public final static int DOWNLOAD_PROGRESS = 1002;
	public final static int DOWNLOAD_END = 1003;
	public final static int DOWNLOAD_NO_SDCARD = 1004;
	public final static int DOWNLOAD_NO_ENOUGH_SIZE = 1005;
	@Override
	public void run() {

		InputStream inStream = null;
		FileOutputStream os = null;
		Log.d(TAG, "The tempPdfthread is run");
		//检查SD卡是否存在并且可以读写
		HttpURLConnection conn = null;
		File saveFile = new File("");
		File saveDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = directory + "temp/";
			saveDir = new File(path);
			if (!saveDir.exists()){
				saveDir.mkdirs();
			}
		} else {
			// Without mounted storage, report it and clear the stop tag so the caller sees the
			// download as stopped; nothing is fetched.
			sendHandlerMessage(DOWNLOAD_NO_SDCARD, "");
			mStopTag.setStopDownload(false);
			return;
		}
		// Keeps the leading slash: for .../files/a.pdf this gives "/a.pdf", which File(saveDir,
		// saveName) still resolves inside saveDir.
		String saveName = downUrl.substring(downUrl.lastIndexOf("/"),
				downUrl.length());
		try {
			// 新建一个URL对象
			URL url = new URL(downUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty(
					"Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", downUrl.toString());
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("RANGE", "bytes=");
			
			conn.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			int code = conn.getResponseCode();
			if (code == 200) {
				int size = conn.getContentLength();
				// A missing or zero Content-Length is treated as failure: the exception lands in
				// the catch, which posts 300017.
				if (size <= 0) {
					throw new RuntimeException("无法获知文件大小 ");
				}
				// Compared against free bytes on external storage; this branch clears the stop
				// tag, so the copy loop below stops at its first chunk and deletes the file.
				if (size > getAvailableExternalMemorySize()){
					sendHandlerMessage(DOWNLOAD_NO_ENOUGH_SIZE, "");
					mStopTag.setStopDownload(false);
				} else { 
					//联网成功发送开始下载
					sendHandlerMessage(DOWNLOAD_START, conn.getContentLength());
				}
			}
			inStream = conn.getInputStream();
			saveFile = new File(saveDir, saveName);
			Log.d(TAG, "线程 " + downUrl + "开始下载 ");
			boolean tag = true;
			os = new FileOutputStream(saveFile);
			byte[] bytes = new byte[1024];
			int temp;
			while ((temp = inStream.read(bytes, 0, bytes.length)) != -1) {
				// 判断是否应该停止，如果停止的话，删除文件并结束下载
				synchronized (mStopTag) {
					if (mStopTag.isStopDownload()) {
						// 在循环内进行下载操作
						os.write(bytes, 0, temp);
						sendHandlerMessage(DOWNLOAD_PROGRESS, temp);
					} else {
						os.close();
						if (saveFile.exists()) {
							saveFile.delete();
						}
						
						tag = false;
						break;
					}
				}
			}
			
			// 下载完成且未被停止时通知主线程
			if (mStopTag.isStopDownload() && tag) {
				os.close();
				Message msg = mainHandler.obtainMessage(300016);
				msg.arg1 = 90001;
				msg.arg2 = 90004;
				
				final Bundle data = new Bundle();

				data.putInt("docid",docId);
				
				data.putString("filepath", saveFile.getAbsolutePath());
				data.putString("docname", name);
				msg.obj = data;

				mainHandler.sendMessage(msg);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			sendHandlerMessage(300017,null);
			
			if (saveFile.exists()) {
				saveFile.delete();
			}
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (inStream != null) {
					inStream.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendHandlerMessage(int handlerMsg, Object arg) {
		Message msg = null;
		msg = mainHandler.obtainMessage(handlerMsg);
		msg.obj = arg;
		mainHandler.sendMessage(msg);
	}
	/**
	 * Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000; it returns
	 * -1 otherwise, so any positive size counts as not fitting.
	 */
	public long getAvailableExternalMemorySize() {  
	      if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {
	          File dir = Environment.getExternalStorageDirectory();
	          StatFs sf = new StatFs(dir.getPath());
	          long blockSize = sf.getBlockSize();
	          long availCount = sf.getAvailableBlocks();
	          return blockSize * availCount;
	      } else {
	          return -1;
	      }
	  }
	
}
