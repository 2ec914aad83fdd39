/*
 * Shows one download row and keeps it in step with the download database. The caller supplies a
 * file record, a handler and a user id, and setUserId then draws the row, preferring the stored
 * row whenever its status differs. While the stored status is 3, a background AsyncTask polls the
 * database and pushes progress, remaining size, time and rate into the row's widgets until the
 * status changes or the view leaves the window. Clicking the status icon writes a new status, may
 * ask OBDownloadService's pool to stop a task, and either notifies the caller's handler or redraws
 * through this view's own handler. setDownloadFile and setHandler must come before setUserId,
 * because initView reads the record and the click paths send to the caller's handler.
 */
package cn.com.obdarix.openchinese.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class OBDownloadItemView extends LinearLayout {
	
	private Context mContext;
	private ImageView mRresource_tag = null; 
	private ImageView mStatus_tag = null;
	private TextView mCourse_name = null;
	private TextView mResource_name = null;
	private ProgressBar mDownload_progress = null;
	private TextView mRemain_size = null;
	private TextView mRemain_time = null;
	private TextView mDownload_rate = null;
	
	private OBDataUtils mDb;
	private OBDownloadFile mItem;
	private String mUserId;
	private OBDownloadFile currentItem;
	/**
	 * Set on inflate and attach and cleared on detach; the polling loop in UpdateProgressTask
	 * checks it on every pass, so a detached row stops polling.
	 */
	private Boolean isUpdateView = false;
	
	/**
	 * Once the non-WiFi dialog has been shown this becomes true and later resume clicks skip the
	 * dialog; setNetChanged lets the caller reset it.
	 */
	private boolean mNetChangeState;
	
	Handler sendHandler;
	
	private static final String TAG = "OMDownloadItemView";
	
	/**
	 * Message codes for mHandler; all three end in the same initChangeView redraw.
	 */
	private static final int WHAT_WAIT = 10011;
	private static final int WHAT_STOP = 10012;
	private static final int WHAT_PAUSE = 10013;
	
	public OBDownloadItemView(Context context) {
		super(context);
		init(context);
	}

	public OBDownloadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		mDb = OBDataUtils.getInstance(context);
		mContext=context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		isUpdateView = true;
		// Child widgets exist only after inflation, so the lookups run here; before this point
		// initView would find null widgets.
		findView();
	}
	
	private void findView(){
		mRresource_tag = (ImageView) findViewById(R.id.download_recourse_img);
		mStatus_tag = (ImageView) findViewById(R.id.download_Status);
		mCourse_name = (TextView) findViewById(R.id.download_course_name);
		mResource_name = (TextView) findViewById(R.id.download_resource_name);
		mDownload_progress = (ProgressBar) findViewById(R.id.download_progress);
		mRemain_size = (TextView) findViewById(R.id.download_remain_size);
		mRemain_time = (TextView) findViewById(R.id.download_remain_time);
		mDownload_rate = (TextView) findViewById(R.id.download_rate);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isUpdateView = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isUpdateView = false;
	}
	
	public void setDownloadFile(OBDownloadFile fileItem){
		mItem = fileItem;
	}
	
	public void setHandler(Handler handler){
		sendHandler = handler;
	}

	public void setUserId(String userID){
		mUserId = userID;
		// Drawing happens here, so a record set after this call is not shown until initView runs
		// again; with no record initView draws nothing.
		initView();
	}
	
	public void setNetChanged(boolean netChangeState){
		mNetChangeState=netChangeState;
	}

	public void initView(){
		if(mItem!=null){
			mResource_name.setText(mItem.fileName);
			mCourse_name.setText(mItem.courseName);
			mRresource_tag.setBackgroundResource(getResourseIcon(mItem.fileType));
			
			if(mDb!=null&&mUserId!=null){
				// The stored row is matched on URL, user, student code, file id and file name. It
				// replaces the caller's record only when it exists and its status differs, so a
				// newer database status wins over a stale list entry.
				OBDownloadFile exceptItem = mDb.queryDownloadDocFileUrl(mItem.fileUrl,mUserId,mItem.studentCode,mItem.fileId,mItem.fileName);
				if(exceptItem.getId()!=null&&exceptItem.fileStatus!=mItem.fileStatus){
					mItem=exceptItem;
				}
			}
			mStatus_tag.setImageResource(getDownloadStatusIcon(mItem.fileStatus));
			
			// A maximum of 100 makes PrgogressRate a percentage.
			mDownload_progress.setMax(100);
			mDownload_progress.setProgress(mItem.PrgogressRate);
			mRemain_size.setText(getRemainSize(mItem));
			mDownload_rate.setText(getRateValue(mItem.fileStatus, mItem.RemainRate));
			
			// status 2: waiting, 3: downloading, 4: paused
			if(mItem.fileStatus==2){
				mRemain_time.setVisibility(View.INVISIBLE);
				mStatus_tag.setOnClickListener(waitDownload);
	        }else if(mItem.fileStatus==3){
	        	mRemain_time.setVisibility(View.VISIBLE);
	        	// For status 3 the icon resource is the frame animation
	        	// R.anim.anim_download_frame, hence the cast; stopping and starting again restarts
	        	// an animation left running by an earlier bind of this row.
	        	AnimationDrawable draw = (AnimationDrawable) mStatus_tag.getDrawable();
	        	if(!draw.isRunning()){
	        		draw.start();
	        	}else{
	        		draw.stop();
	        		draw.start();
	        	}
	        	mRemain_time.setText(getRemainTime(mItem));
	        	mStatus_tag.setOnClickListener(stopDownload);
	        	// The polling task is tied to the remaining-size view through its tag, so
	        	// rebinding the row to another file cancels the old task.
	        	loadTextTask(mItem.fileUrl,mUserId,mItem.studentCode,mItem.fileId,mItem.fileName,mRemain_size, mRemain_time, mDownload_rate,mStatus_tag,mDownload_progress);
	        }else if(mItem.fileStatus==4){
	        	mRemain_time.setVisibility(View.INVISIBLE);
	        	mStatus_tag.setOnClickListener(pauseDownload);
	        }
			
		}
	}
	
	/**
	 * Redraws from a given record without a database lookup and always hides the remaining time.
	 * Status 2 gets the dequeue listener; every other status gets the resume listener, so a row
	 * stopped to status 4 can be resumed with the next click.
	 */
	public void initChangeView(OBDownloadFile downloadFile){
		if(downloadFile!=null){
			mStatus_tag.setImageResource(getDownloadStatusIcon(downloadFile.fileStatus));
			
			mDownload_progress.setMax(100);
			mDownload_progress.setProgress(downloadFile.PrgogressRate);
			mRemain_time.setVisibility(View.INVISIBLE);
			mRemain_size.setText(getRemainSize(downloadFile));
			mDownload_rate.setText(getRateValue(downloadFile.fileStatus, downloadFile.RemainRate));
			
			if(downloadFile.fileStatus==2){
				mStatus_tag.setOnClickListener(waitDownload);
	        }else{
	        	mStatus_tag.setOnClickListener(pauseDownload);
	        }
		}
	}
	
	/**
	 * Type 1 is video; type 2 picks the picture icon when OBUtil.getFileTypeFromUrl returns 10012
	 * or 10010, otherwise the document icon. Any other type returns 0, which setBackgroundResource
	 * takes as no background.
	 */
	private int getResourseIcon(int resType){
		int iconRes = 0;
		switch (resType) {
		case 1:
			iconRes = R.drawable.img_course_video_icon;
			break;
		case 2:
			int type = OBUtil.getFileTypeFromUrl(mItem.fileUrl);
			iconRes = (type==10012||type==10010)?R.drawable.img_course_doc_pic:R.drawable.img_coures_doc_icon;
			break;
		}
		return iconRes;
	}
	
	/**
	 * Statuses 0 to 5 each map to an icon; anything else returns 0.
	 */
	private int getDownloadStatusIcon(int status){
		int iconRes = 0;
		switch (status) {
		case 0:
			iconRes = R.drawable.img_download_animation3;
			break;
		case 1:
			iconRes = R.drawable.img_download_animation1;
			break;
		case 2:
			iconRes = R.drawable.img_upload_wait;
			break;
		case 3:
			iconRes = R.anim.anim_download_frame;
			break;
		case 4:
			iconRes = R.drawable.img_upload_start;
			break;
		case 5:
			iconRes = R.drawable.img_upload_success;
			break;
		}
		return iconRes;
	}
	
	/**
	 * The rate is divided by 1024 with integer division, so 5000 shows as 4 followed by the rate
	 * unit string. Statuses other than 2, 3 and 4 give an empty string.
	 */
	private String getRateValue(int status,int rate){
		String textRate ="";
		if(status==3){
			int downloadRate = rate/1024;
			textRate = String.valueOf(downloadRate) + mContext.getResources().getString(R.string.ob_file_download_rate);
		}else if(status==4){
			textRate = mContext.getResources().getString(R.string.ob_file_download_pause);
		}else if(status==2){
			textRate = mContext.getResources().getString(R.string.ob_file_download_wait);
		}
		return textRate;
	}
	
	/**
	 * The first unit is used from 1,048,576 bytes up: 3,145,728 gives 3.0 with
	 * ob_download_value_unit. Integer division keeps 1,048,575 in the second branch (1023), where
	 * it shows as 1024.0 with ob_download_value_unit1 after rounding.
	 */
	private String getRemainSize(OBDownloadFile mItem){
		String textSize;
		
		if((mItem.RemainSize/1024)>=1024){
			double remainSizeM = mItem.RemainSize/(1024.0*1024);
			remainSizeM = changePoint(remainSizeM);
			textSize = String.valueOf(remainSizeM) + mContext.getResources().getString(R.string.ob_download_value_unit);
		}else{
			double remainSizeM = mItem.RemainSize/1024.0;
			remainSizeM = changePoint(remainSizeM);
			textSize = String.valueOf(remainSizeM) + mContext.getResources().getString(R.string.ob_download_value_unit1);
		}
		return textSize;
	}
	
	/**
	 * Same rules as getRemainSize, applied to the raw size carried in the progress bundle.
	 */
	private String getRemainSizeInt(int size){
		String textSize;
		
		if((size/1024)>=1024){
			double remainSizeM = size/(1024.0*1024);
			remainSizeM = changePoint(remainSizeM);
			textSize = String.valueOf(remainSizeM) + mContext.getResources().getString(R.string.ob_download_value_unit);
		}else{
			double remainSizeM = size/1024.0;
			remainSizeM = changePoint(remainSizeM);
			textSize = String.valueOf(remainSizeM) + mContext.getResources().getString(R.string.ob_download_value_unit1);
		}
		return textSize;
	}
	
	/**
	 * Rounds half up to two places on the exact binary value of the double: 1.23456 gives 1.23 and
	 * 0.125 gives 0.13. String.valueOf then prints 1.5 rather than 1.50.
	 */
	private double changePoint(double num){
		BigDecimal b = new BigDecimal(num);  
		double newNum = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		return newNum;
	}
	
	/**
	 * RemainTime is split into hours, minutes and seconds for the format string: 3725 gives 1, 2
	 * and 5. Zero or negative shows ob_file_download_showtime instead.
	 */
	private String getRemainTime(OBDownloadFile mItem){
		String textTime;
		if(mItem.RemainTime>0){
			String mTimerFormatFull = mContext.getResources().getString(R.string.ob_timer_format_full);
			textTime = String.format(mTimerFormatFull, (mItem.RemainTime/(60*60)),(int)(mItem.RemainTime/60 - (int)(mItem.RemainTime/(60*60))*60),(int)(mItem.RemainTime%60));
		}else{
			textTime = mContext.getResources().getString(R.string.ob_file_download_showtime);
		}
		return textTime;
	}
	
	private String getRemainTimeInt(int remaintime){
		String textTime;
		if(remaintime>0){
			String mTimerFormatFull = mContext.getResources().getString(R.string.ob_timer_format_full);
			textTime = String.format(mTimerFormatFull, (remaintime/(60*60)),(int)(remaintime/60 - (int)(remaintime/(60*60))*60),(int)(remaintime%60));
		}else{
			textTime = mContext.getResources().getString(R.string.ob_file_download_showtime);
		}
		return textTime;
	}
	
	/**
	 * Stops an active download. The stored row is re-read, and status 4 is written only if the
	 * pool reports that it stopped the task. Equal counts from the two status queries send message
	 * 300027 to the caller's handler; otherwise the row redraws locally.
	 */
	View.OnClickListener stopDownload = new View.OnClickListener() {
		public void onClick(View v) {
			currentItem = mDb.queryDownloadDocFileUrl(mItem.fileUrl,mUserId,mItem.studentCode,mItem.fileId,mItem.fileName);
			if(Integer.valueOf(mItem.getId())>0){
				boolean isBreakLoop = false;
				if(OBDownloadService.downloadPool!=null ){
					if(OBDownloadService.downloadPool.stopDownloadTask(currentItem)){
						isBreakLoop = true;
					}
				}
				
				if(isBreakLoop){
					long currentTime=System.currentTimeMillis();
		           mDb.updateDocFileStatus(4, currentTime, currentItem.fileUrl,mUserId,currentItem.studentCode,currentItem.fileId,currentItem.fileName);
					
		           int remainCount = mDb.querySecondStatusNum(2,mUserId);
					int pauseCount = mDb.queryFirstAndSecondNum(4,2,mUserId);
					if(remainCount==pauseCount){
						Message pauseAll = new Message();
						pauseAll.what=300027;
						sendHandler.sendMessage(pauseAll);
					}else{
						Message pauseItem = new Message();
						pauseItem.what=WHAT_STOP;
						// The in-memory status is set to 4 so initChangeView shows the status-4
						// icon and attaches the resume listener.
						currentItem.fileStatus=4;
						pauseItem.obj=currentItem;
						mHandler.sendMessage(pauseItem);
					}
				}
			}
		}
	};

	/**
	 * Resumes a stopped download; both branches behave the same. When OBNetUtil.TestNoWIFI returns
	 * true and the dialog has not been shown yet, the user must confirm first. Otherwise the row
	 * goes straight to status 2 and message 300020 reaches the caller's handler.
	 */
	View.OnClickListener pauseDownload = new View.OnClickListener() {
		public void onClick(View v) {
			   if(OBDownloadService.downloadPool==null){
					if(OBNetUtil.TestNoWIFI(mContext)){
						if(!mNetChangeState){
							AlertDialog.Builder builder=new AlertDialog.Builder(mContext).setTitle(R.string.ob_download_net_change)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setMessage(R.string.ob_download_net_context)
									.setPositiveButton(R.string.ob_download_cancel_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											transitionPause();
											netChangePause();
										}
									})
									.setNegativeButton(R.string.ob_download_cancel_cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
							// Set right after showing the dialog, not on confirm, so even after
							// Cancel the next click resumes without asking.
							mNetChangeState = true;
						}else{
							transitionPause();
							noNetChangePause();
						}
					}else{
						transitionPause();
						noNetChangePause();
					}	
				}else{
					if(OBNetUtil.TestNoWIFI(mContext)){
						if(!mNetChangeState){
							AlertDialog.Builder builder=new AlertDialog.Builder(mContext).setTitle(R.string.ob_download_net_change)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setMessage(R.string.ob_download_net_context)
									.setPositiveButton(R.string.ob_download_cancel_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											transitionPause();
											netChangePause();
										}
									})
									.setNegativeButton(R.string.ob_download_cancel_cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
							mNetChangeState = true;
						}else{
							transitionPause();
							noNetChangePause();
						}
					}else{
						transitionPause();
						noNetChangePause();
					}	
				}
			
		}
	};

	View.OnClickListener waitDownload = new View.OnClickListener() {
		public void onClick(View v) {
			// Drops a queued download. This lookup and the status update below match on four keys
			// without the file name. Status 4 is written only if the pool removed the waiting
			// task, followed by the same count check as stopDownload.
			currentItem = mDb.queryDownloadByFileUrl(mItem.fileUrl,mUserId,mItem.studentCode,mItem.fileId);
			if(currentItem.getId()!=null){
				boolean isBreakLoop = false;
				if(OBDownloadService.downloadPool!=null && OBDownloadService.downloadPool.stopWaitDownloadTask(currentItem)){
						isBreakLoop = true;
				}
				
				if(isBreakLoop){
					long currentTime=System.currentTimeMillis();
		            mDb.updateFileStatus(4, currentTime, mItem.fileUrl,mUserId,mItem.studentCode,mItem.fileId);
		            
		            int remainCount = mDb.querySecondStatusNum(2,mUserId);
					int pauseCount = mDb.queryFirstAndSecondNum(4,2,mUserId);
					if(remainCount==pauseCount){
						Message pauseAll = new Message();
						pauseAll.what=300027;
						sendHandler.sendMessage(pauseAll);
					}else{
						// The full row is re-read so the redraw shows the status just written.
						OBDownloadFile currentDownload = mDb.queryDownloadDocFileUrl(mItem.fileUrl,mUserId,mItem.studentCode,mItem.fileId,mItem.fileName);
						mHandler.sendMessage(mHandler.obtainMessage(WHAT_WAIT, currentDownload));
					}
				}
			}
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so
	 * redraws posted from the click paths run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_WAIT:
				OBDownloadFile clickFile = (OBDownloadFile) msg.obj;
				initChangeView(clickFile);
				break;
			case WHAT_STOP:
				OBDownloadFile clickFile1 = (OBDownloadFile) msg.obj;
				initChangeView(clickFile1);
				break;
			case WHAT_PAUSE:
				OBDownloadFile clickFile2 = (OBDownloadFile) msg.obj;
				initChangeView(clickFile2);
				break;
			}
		}
	};
	
	private void transitionPause(){
		// Status 2 is written only once the resume goes ahead, so a cancelled dialog leaves the
		// row paused.
		long currentTime=System.currentTimeMillis();
		mDb.updateDocFileStatus(2, currentTime,  mItem.fileUrl,mUserId,mItem.studentCode,mItem.fileId,mItem.fileName);
		// The re-read row is sent for the redraw and is also the payload that netChangePause and
		// noNetChangePause attach.
		currentItem = mDb.queryDownloadDocFileUrl(mItem.fileUrl,mUserId,mItem.studentCode,mItem.fileId,mItem.fileName);
		mHandler.sendMessage(mHandler.obtainMessage(WHAT_PAUSE, currentItem));
	}
	
	/**
	 * Sends message 300020 to the caller's handler, with arg1 telling the two pause kinds apart;
	 * obj is left empty when no row has been read yet.
	 */
	private void netChangePause(){
		Message pauseItem = new Message();
		pauseItem.what=300020;
		pauseItem.arg1=110101;//标识暂停网络切换下的暂停
		if(currentItem!=null){
			pauseItem.obj=currentItem;
		}
		sendHandler.sendMessage(pauseItem);
	}
	
	private void noNetChangePause(){
		Message pauseItem = new Message();
		pauseItem.what=300020;
		pauseItem.arg1=101010;//非网络切换下的暂停
		if(currentItem!=null){
			pauseItem.obj=currentItem;
		}
		sendHandler.sendMessage(pauseItem);
	}
	
	/**
	 * The tag holds the task only weakly, so this may return null once the task is collected.
	 * onPostExecute also replaces the tag with Integer 1, after which this finds no task.
	 */
	private static UpdateProgressTask getTextWorkerTask(TextView textView) {
        if (textView != null) {
            final Object textTag = textView.getTag();
            if (textTag instanceof AsyBindTag) {
                final AsyBindTag asynTextContent = (AsyBindTag) textTag;
                return asynTextContent.getUpdateProgressTask();
            }
        }
        return null;
    }
	
	/**
	 * Returns true when a new task should start: no task, a finished task, or a task for a
	 * different document, which is cancelled. A running task for the same URL, id and title is
	 * kept looping and the call returns false.
	 */
	public static boolean cancelPotentialWork(String docUrl,String docId,String docTitle,TextView textView){
   	 boolean result = true;
   	 final UpdateProgressTask updateProgressTask = getTextWorkerTask(textView);
        if (updateProgressTask != null && updateProgressTask.getStatus() != AsyncTask.Status.FINISHED) {
            final String textDocUrl = updateProgressTask.docUrl;
            final String textDocId = updateProgressTask.docId;
            final String textDocTitle = updateProgressTask.docTitle;
            if (!(textDocUrl.equals(docUrl)&&textDocId.equals(docId)&&textDocTitle.equals(docTitle))) {
           	 updateProgressTask.cancel(true);
				// Clearing the flag ends the loop on its next check even when the thread is not
				// sleeping, where the interrupt from cancel would not reach it.
				updateProgressTask.isLoopThread=false;
            }else{
           	 updateProgressTask.isLoopThread=true;
           	 result = false;
            }
        }
       return result;
   }
	
	/**
	 * Starts polling for one document unless a matching task already runs for this row.
	 */
	public void loadTextTask(String docUrl,String userId,String studentCode,String docId,String docTitle, TextView textView,TextView remainTimeView, TextView rateView,ImageView imageView,ProgressBar progressBar){
   	 if (cancelPotentialWork(docUrl,docId,docTitle,textView)) {
            final UpdateProgressTask task = new UpdateProgressTask(textView, remainTimeView,rateView,imageView,progressBar);
            task.docUrl = docUrl;
            task.docId = docId;
            task.docTitle = docTitle;
            final AsyBindTag asynTag = new AsyBindTag(task);
            textView.setTag(asynTag);
            // On API 14 and later, execute would use the serial executor, where one row's long
            // loop would hold back the other rows' tasks; the thread pool lets them run side by
            // side.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docUrl,userId,studentCode,docId,docTitle);
            } else {
                task.execute(docUrl,userId,studentCode,docId,docTitle);
            }
        }
   }
	
	 /**
	  * Keeps the task only weakly, so a view's tag does not hold a finished task in memory.
	  */
	 static class AsyBindTag {
		private final WeakReference<UpdateProgressTask> updateProgressTaskReference;
	   
		public AsyBindTag(UpdateProgressTask updateTask) {
			updateProgressTaskReference = new WeakReference<UpdateProgressTask>(updateTask);
	    }

		public UpdateProgressTask getUpdateProgressTask() {
	        return updateProgressTaskReference.get();
	    }
	  }
	 
	/**
	 * Polls one download and updates the row; as an inner class it reads mItem, mDb, isUpdateView
	 * and mStatus_tag of the view that started it. The widgets are held weakly so a running task
	 * does not keep them alive.
	 */
	public class UpdateProgressTask extends AsyncTask<String, Bundle, Bundle>{
		public boolean isLoopThread=true;
		private boolean isStartAnimation=false;;
		private String docUrl=null;
		private String docId=null;
		private String docTitle=null;
	    public OBDownloadFile currentFileItem;
		private final WeakReference<TextView> textViewReference;
		private final WeakReference<ImageView> imageView;
		private final WeakReference<TextView> remainTimeReference;
		private final WeakReference<TextView> rateReference;
		private final WeakReference<ProgressBar> progressBar;
        public UpdateProgressTask(TextView mTextView,TextView mRemainTimeView,TextView mRateView, ImageView mImageView,ProgressBar mProgressBar){
        	textViewReference = new WeakReference<TextView>(mTextView);
        	imageView=new WeakReference<ImageView>(mImageView);
		    remainTimeReference = new WeakReference<TextView>(mRemainTimeView);
		    rateReference = new WeakReference<TextView>(mRateView);
		    progressBar = new WeakReference<ProgressBar>(mProgressBar);
        }
        @Override
		protected void onPreExecute() {
        	super.onPreExecute();
        	isLoopThread=true;
        	// A snapshot of the row's record at start; its id decides on each pass whether the
        	// loop queries at all.
        	currentFileItem=mItem;
        	isStartAnimation=false;
		}
        @Override
		protected Bundle doInBackground(String... params) {
        	 Bundle stateBundle = new Bundle();
        	 docUrl=params[0];
        	 docId=params[3];
        	 docTitle=params[4];
        	// Polls the database (200 ms apart while status 3) until the row leaves status 3 or the view is
        	// detached. isUpdateView belongs to the enclosing view and onDetachedFromWindow clears
        	// it, so detaching ends the loop. Statuses 0, 1 and 2 keep looping without publishing
        	// anything.
        	while (isLoopThread && isUpdateView) {
        		// An id of 0 or less ends the loop with 300099. A cancelled task still finishes
        		// the current pass, so it may publish once more before stopping.
        		if (Integer.valueOf(currentFileItem.getId())>0) {
				if (isCancelled()) {
					isLoopThread = false;
				}

				OBDownloadFile downloadFile = mDb.queryDownloadDocFileUrl(
						params[0], params[1], params[2], params[3], params[4]);
				if (downloadFile != null) {
					int fileStatus = downloadFile.fileStatus;
					// Status 5 returns 300030, which onPostExecute turns into a success message.
					// Status 4 and a missing row return 300099, which onPostExecute ignores.
					if (fileStatus == 5) {
						stateBundle.clear();
						stateBundle.putInt("type", 300030);
						isLoopThread = false;
					} else if (fileStatus == 3) {
						stateBundle.clear();
						stateBundle.putInt("type", 300031);
						stateBundle.putInt("progress",
								downloadFile.PrgogressRate);
						stateBundle.putInt("remainsize",
								downloadFile.RemainSize);
						stateBundle.putInt("remaintime",
								downloadFile.RemainTime);
						stateBundle.putInt("remainRate",
								downloadFile.RemainRate);
						publishProgress(new Bundle(stateBundle)); // a copy: the next pass refills this one
						try {
							Thread.sleep(200); // a fifth of a second between updates, not a flood of them
						} catch (InterruptedException e) {
							isLoopThread = false;
						}
					} else if (fileStatus == 4) {
						stateBundle.clear();
						stateBundle.putInt("type", 300099);
						isLoopThread = false;
					}
				} else {
					// 已经移除
					stateBundle.clear();
					stateBundle.putInt("type", 300099);
					isLoopThread = false;
				}
			}else{//已经移除
				stateBundle.clear();
				stateBundle.putInt("type", 300099);
				isLoopThread = false;
			}
        	}
			return stateBundle;
        }
        @Override
		protected void onCancelled() {
        	super.onCancelled();
		}
        
        
        @Override
		protected void onCancelled(Bundle result) {
        	super.onCancelled(result);
		}
        @Override
		protected void onProgressUpdate(Bundle... values) {
        	super.onProgressUpdate(values);
        	 Bundle progress=values[0];
			 if(progress.getInt("type")==300031){
				 // The animation is restarted only once per task and only while the view's record
				 // says status 3.
				 if(!isStartAnimation&&mItem.fileStatus==3){
					 AnimationDrawable draw = (AnimationDrawable) mStatus_tag.getDrawable();
			        	if(!draw.isRunning()){
			        		draw.start();
			        	}else{
			        		draw.stop();
			        		draw.start();
			        	}
					 isStartAnimation=true;
				 }
				 // Every widget must still be reachable; if any has been collected, the update is
				 // skipped for that pass.
				 if(textViewReference!=null&&remainTimeReference!=null&&rateReference!=null&&imageView!=null&&progressBar!=null){
						final ProgressBar fProgressBar = progressBar.get();
						final TextView fTextView = textViewReference.get();
						final TextView fRemainTime=remainTimeReference.get();
						final TextView fRate=rateReference.get();
						final ImageView fImageView = imageView.get();
						if(fProgressBar!=null&&fTextView!=null&&fRemainTime!=null&&fRate!=null&&fImageView!=null){
							fProgressBar.setMax(100);
							fProgressBar.setProgress(progress.getInt("progress"));
							fTextView.setText(getRemainSizeInt(progress.getInt("remainsize")));
							
							fRemainTime.setVisibility(View.VISIBLE);
							fRemainTime.setText(getRemainTimeInt(progress.getInt("remaintime")));
							fRate.setText(getRateValue(3, progress.getInt("remainRate")));
							// The listener is set again on each update so the icon stays bound to
							// stop while data keeps arriving.
							fImageView.setOnClickListener(stopDownload);
						}
					}
			 }
		}
        
        @Override
		protected void onPostExecute(Bundle result) {
        	super.onPostExecute(result);
        	 // Only completion is handled. Tag 1 replaces the AsyBindTag so later lookups find no
        	 // task, and message 300021 goes to the caller's handler.
        	 if (result.getInt("type") == 300030) {
					if (textViewReference != null) {
						final TextView fTextView = textViewReference.get();
						fTextView.setTag(1);
						isLoopThread = false;
					}
						isLoopThread=false;
						Message successItem = new Message();
						successItem.what=300021;
						sendHandler.sendMessage(successItem);
			 }
		}
	}
}
