/*
 * Android Service that feeds file downloads into a single-worker OBDownloadListManager held in a
 * static field. onStartCommand reads an OBDownloadFile from the intent's bundle. A file at start
 * position 0 goes to OBInitDownload on a new thread. A resumed file is checked against external
 * storage and then either queued as an OBDownloadTask or reported to MainHandler. MainHandler
 * marks failed files paused in the database, broadcasts an error and shows a toast; message 300015
 * queues a task. A receiver registered in onCreate stops all tasks when the network is lost, and
 * closes the pool on a stop request.
 */
package cn.com.obdarix.openchinese.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.Configuration;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.io.File;

public class OBDownloadService extends Service {
	private static final String TAG = "UploadAudioService";
	// 初始化线程池
	public static OBDownloadListManager downloadPool; //定义线程管理
	MainHandler mainHandler;
	OBDataUtils dbUtil;
	private OBSDCardFileUtil sdCardFileUtil; //SD卡文件管理

	private String downPath;
	/**
	 * Set true in onCreate; the first download command clears it and creates the pool.
	 */
	private Boolean isFirstStart = false; //判断是否第一次开启服务
	private String userId=null;
	/**
	 * Counts download commands; the second branch of onStartCommand creates a pool only when this
	 * reaches 1 and no pool exists.
	 */
	private int startDownloadNum = 0;

	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String actionStr = intent.getAction();
			Log.d(TAG, "action is: " + actionStr);

			// Actions are matched by suffix, not equality.
			if (actionStr.endsWith("meos.closeapp")) {
				OBDownloadService.this.unregisterReceiver(msgReceiver);
				msgReceiver = null;
			} else if (actionStr.endsWith("cn.com.obdarix.meos.ui.act.apps.UploadManager")) {
                                
				Log.d(TAG,"the broadcast message is from  activity uploadManager");
				handleMsg(intent);
			}

			// 网络状态改变的广播
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
	                
	                // When there is no active network or it is unavailable, every queued task is
	                // stopped; the return only ends this callback.
	                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	                if ((activeNetInfo == null || !activeNetInfo.isAvailable())) {
	                	 if (downloadPool != null ) {
	 							downloadPool.stopAllDownloadTask();
	 						}
	                    return;
	                }
	         }
		}

	};
	 /*
	  *   将下载文件在数据库中标记为暂停状态
	  * */
	private void setFilePause(OBDownloadFile downloadFile){
		 // Writes the given status constants and the current time for the row matched by url, user
		 // id, student code and file id.
		 long currentTime = System.currentTimeMillis();
		  dbUtil.updateFileWait(4,
				  2, currentTime ,downloadFile.fileUrl ,downloadFile.userId,
				  downloadFile.studentCode,downloadFile.fileId);
	}
	
	/*
	 * run on the ui thread
	 */
	@Override
	public void onCreate() {
       
		// Resources are handed to Configuration before anything else in the service runs.
		Configuration.setResources(getResources());

		this.isFirstStart = true;
		dbUtil = OBDataUtils.getInstance(this);
		if(((OBMainApp)this.getApplicationContext())!=null){
			OBMainApp	mainApplicaion=(OBMainApp)this.getApplicationContext();
			// userId is cached only when a current user exists on the application class.
			if(OBMainApp.currentUser!=null){
				OBMainApp	mainUser=(OBMainApp)this.getApplicationContext();
				userId=OBMainApp.currentUser.getId();
			}
		}
		
			
		// Created here, so the handler is bound to the main thread's Looper.
		mainHandler = new MainHandler();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("cn.com.obdarix.meos.ui.act.apps.UploadManager");
		intentFilter.addAction("meos.closeapp");

		registerReceiver(msgReceiver, intentFilter);

		this.startDownloadNum = 0;

		// Resolves the download directory once and creates it if it is missing.
		if (sdCardFileUtil == null) {
			sdCardFileUtil = new OBSDCardFileUtil();
			if (downPath == null) {
				downPath =sdCardFileUtil.getDownloadPath();  //获取下载目录
		
				File downloadDirectoty=new File(downPath);
				if(!downloadDirectoty.exists()){	
					downloadDirectoty.mkdirs();    //文件目录不存在，创建一个文件目录
				}
			}
	}
   }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent, such as a sticky restart, or any other tasktype is ignored.
		if (intent != null && intent.getStringExtra("tasktype") != null) {  //判断是下载服务
			if (intent.getStringExtra("tasktype").endsWith("downloadTask")) {
				if(this.isFirstStart)   //如果这个下载服务第一次开启
				{
					this.isFirstStart = false;
					this.startDownloadNum++;
					// One worker thread, so queued downloads run one at a time.
					this.downloadPool = new OBDownloadListManager(1);  //初始化线程池
					OBDownloadFile newDownloadFile = (OBDownloadFile)intent.getBundleExtra("taskobject").getSerializable("downloadObject");   //下载文件的对象
					// Position 0 starts a fresh download via the init thread, a positive position
					// resumes it, and a negative position is ignored.
					if (newDownloadFile.fileStartPos == 0)
					{
						initStartThread(newDownloadFile);
					}
					else if (newDownloadFile.fileStartPos > 0)
					{
						// A negative free size leads to 300013, the no-SD-card toast. Otherwise,
						// the whole fileSize (not the remaining bytes) is compared with free
						// space: 50 MB against 20 MB free posts 300012.
						if (this.sdCardFileUtil.getAvailableExternalMemorySize() >= 0) {
						  
							if (newDownloadFile.fileSize > this.sdCardFileUtil.getAvailableExternalMemorySize()) {
								Message message = mainHandler.obtainMessage(300012);
								message.obj = newDownloadFile;
								mainHandler.sendMessage(message);
							} else {
								OBDownloadTask downloadTask = new OBDownloadTask(
										this, downPath,
										newDownloadFile,dbUtil);
								downloadPool.execute(downloadTask);  //将下载任务添加到线程池中
							}
						} else {
							Message message = mainHandler.obtainMessage(300013);
							message.obj = newDownloadFile;
							mainHandler.sendMessage(message);
						}
						
					}
				}
				else
				{
					this.startDownloadNum++;
					if(this.startDownloadNum == 1)
					{
						if( this.downloadPool == null)
						{
							this.downloadPool = new OBDownloadListManager(1);
						}
					}
					Log.d(TAG, "The file is download");
					OBDownloadFile newDownloadFile = (OBDownloadFile)intent.getBundleExtra("taskobject").getSerializable("downloadObject");
					if (newDownloadFile.fileStartPos == 0)
					{
						this.initStartThread(newDownloadFile);
					}
					else if (newDownloadFile.fileStartPos > 0)
					{
						if (this.sdCardFileUtil.getAvailableExternalMemorySize() >= 0) {
							if (newDownloadFile.fileSize > this.sdCardFileUtil
									.getAvailableExternalMemorySize()) {
								Message message = mainHandler
										.obtainMessage(300012);
								message.obj = newDownloadFile;
								mainHandler.sendMessage(message);
							} else {
								OBDownloadTask downloadTask = new OBDownloadTask(this, downPath, newDownloadFile,dbUtil);
								downloadPool.execute(downloadTask);
							}
						} else {
							Message message = mainHandler.obtainMessage(300013);
							message.obj = newDownloadFile;
							mainHandler.sendMessage(message);
						}
						
					}
				}
				
			}
	
		}
		// START_STICKY lets the system restart the service with a null intent, which the first
		// check skips.
		return START_STICKY;
	}
	
	/**
	 * Runs OBInitDownload on its own thread, passing mainHandler so it can report back to the main
	 * thread.
	 */
	public void initStartThread(OBDownloadFile downloadItem)
	{
		
		OBInitDownload initDownload = new OBInitDownload(downloadItem, mainHandler
				, this.downPath, this.sdCardFileUtil,dbUtil);
		Thread initThread = new Thread(initDownload);
		initThread.start();
	}

	@Override
	public void onDestroy() {      	
		if (msgReceiver != null)
		{
			// Still registered: "meos.closeapp" clears the field when it unregisters.
			unregisterReceiver(msgReceiver);
		}

		if (downloadPool != null)
		{
			   // closePool is guarded by isClosed, so a second call after handleMsg has already
			   // closed the pool does nothing.
			   downloadPool.closePool();
		}
		
		this.startDownloadNum = 0;
		this.isFirstStart = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private final  class MainHandler extends Handler{
		
		public MainHandler(){
			
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each error case marks the file paused before notifying the user, so the database
			// reflects the stopped download.
			switch(msg.what){
		    case 300012 :
		    {
		    	OBDownloadFile newLoadFile = (OBDownloadFile)msg.obj;
		    	OBDownloadService.this.setFilePause(newLoadFile);
		    	Intent errorIntent = new Intent("cn.com.obdarix.meos.logic.thread.error");
				sendBroadcast(errorIntent);
				UIUtils.getInstance().showToast(OBDownloadService.this, R.string.ob_sdcard_no_size);
		    }
		    break;
		    case 300013 :
		    {
		    	OBDownloadFile newLoadFile = (OBDownloadFile)msg.obj;
		    	
		    	OBDownloadService.this.setFilePause(newLoadFile);
		    	Intent errorIntent = new Intent("cn.com.obdarix.meos.logic.thread.error");
				sendBroadcast(errorIntent);
				UIUtils.getInstance().showToast(OBDownloadService.this, R.string.ob_device_no_sdcard);
		    }
		    break;
		    // Network error: the file is paused and a toast is shown, but no error broadcast is
		    // sent.
		    case 300014 :
		    {
		    	OBDownloadFile newLoadFile = (OBDownloadFile)msg.obj;
		    	OBDownloadService.this.setFilePause(newLoadFile);
				UIUtils.getInstance().showToast(OBDownloadService.this, R.string.ob_downloading_errow_net);
		    }
		    break;
		    case 300015 :
		    {
		    	OBDownloadFile newLoadFileS = (OBDownloadFile)msg.obj;
		    	// Builds the task on the main thread and queues it on the static pool, where the
		    	// worker picks it up.
		    	OBDownloadTask downloadTask = new OBDownloadTask(
		    			OBDownloadService.this, OBDownloadService.this.downPath, newLoadFileS,OBDownloadService.this.dbUtil);
                OBDownloadService.downloadPool.execute(downloadTask);
               
		    }
		    break;
		    
		    default:
		    	break;
			}
		}
	}
	
	
	/**
	 * A "upload_service_stop" status closes the pool and then stops the service; onDestroy then
	 * unregisters the receiver and calls closePool again.
	 */
	public void handleMsg(Intent intent) {

		if (intent != null
				&& intent.getStringExtra("upload_activity_status").equals("upload_service_stop")) {
			Log.d(TAG, "The service is stop");
			if (downloadPool != null) {
				downloadPool.closePool();
			}
			this.stopSelf();
		}
		
	}
}
