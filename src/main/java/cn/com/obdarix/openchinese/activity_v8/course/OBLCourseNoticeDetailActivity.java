/*
 * Shows one course notice taken from the intent (title, formatted date, content with its HTML
 * markup reduced to text) and lets the user open its attachment. The attachment button opens a
 * dialog list. A document is downloaded on a worker thread while mHandler messages drive a
 * circular progress dialog, and the finished file opens in a PDF viewer. An image opens in an
 * image activity whose result clears its cached bitmap and temp file. stopTag is shared by
 * startDownloadPdf, the worker and onKey, and clicks, screen on/off and Home presses feed the
 * course score counters.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.NoticeItem;
import cn.com.obdarix.openchinese.bean.OBNoticeAccessory;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.IDownloadPictureListener;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBCircleDialog;
import cn.com.obdarix.openchinese.views.adapter.OBCourseAdjunctAdapter;

import java.io.File;
import java.util.ArrayList;

public class OBLCourseNoticeDetailActivity extends OBLServiceMainActivity implements View.OnClickListener, IDownloadPictureListener,DialogInterface.OnKeyListener {

	private TextView mTitleText;
	private TextView mDateText;
	private TextView mAdjunctCountText;

	private TextView mContentText;
	private Button mAdjunctBtn;

	private NoticeItem mNoticeItem;
	private int mCourseId;
	private String mStudentCode;
	private OBCourseAdjunctAdapter mAdapter;
	private ArrayList<OBNoticeAccessory> mNoticeAccessoryList;
	
	/**
	 * Lets onActivityResult pick out the result of the image activity started in
	 * startImageActivity.
	 */
	private static final int REQUEST_CODE = 100011;
	
	/** 下载进度对话框 */
	private OBCircleDialog mCircleDialog;
	/** 已经下载的文件大小*/
	private float mDownloadSize;
	/**要下载文件的文件大小 */
	private long mFileSize;
	
	private OBDataUtils mDb;
	
	
	private ListView mListView;
	
	/** 标志是否可以下载 */
	private SynsynchronizeTemp stopTag = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.course_notice_item_detail);
		setActionBarBg(getResources().getDrawable(R.drawable.img_actionbar_bg));
		setActionBarTitle(R.string.ob_course_notice);
		getIntentDate();
		
		findView();
		// Set to false before the checks, so the screen on/off receiver is registered whenever it
		// exists; onDestroy tests the same condition to remove exactly that registration.
		isCountIntegral = false;
        mDb = OBDataUtils.getInstance(this);
        if (!isCountIntegral && observeScreenOnOff != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(observeScreenOnOff, intentFilter);
        }

	}

	private void findView() {
		// Without a notice item the views, mCircleDialog and stopTag stay null, so the later code
		// assumes the intent always carries "noticeItem".
		if (null == mNoticeItem) return;

		mTitleText = (TextView) findViewById(R.id.noticeDetailName);
		mDateText = (TextView) findViewById(R.id.noticeDetailDate);
		mAdjunctCountText = (TextView) findViewById(R.id.adjunctCount);
		mContentText = (TextView) findViewById(R.id.noticeDetailContent);
		mAdjunctBtn= (Button) findViewById(R.id.adjunctBtn);
		mAdjunctBtn.setOnClickListener(this);
		//填充相关数据
		mTitleText.setText(mNoticeItem.getNoticeTitle());
		mDateText.setText(OBUtil.getDateFormatHourString(mNoticeItem.getNoticeDate()));

		String content = Html.fromHtml(OBUtil.getFormatNoticeContent(mNoticeItem.getNoticeContent())).toString();
		mContentText.setText(OBUtil.getFormatNotice(content));
		
		// Only a non-empty URL counts as an attachment, and it is always exactly one, so the count
		// shows "1". With no URL, mNoticeAccessoryList stays null, and onClick tests the same
		// condition before opening the dialog.
		if (mNoticeItem.mFileUrl != null && mNoticeItem.mFileUrl.equals("")== false) {
			mAdjunctCountText.setText("1");
			paresNoticeAccessory(mNoticeItem.mFileUrl);
		}
		
		mCircleDialog = new OBCircleDialog(this);
		mCircleDialog.setOnKeyListener(this);
		
		// Starts armed, so the first download can run without any back press having happened.
		stopTag= new SynsynchronizeTemp();
		stopTag.setStopDownload(true);
		
	}
	
	/**
	 * Wraps the single URL in a one-element list, with the name and type derived from the path, so
	 * the adapter can show it like any list.
	 */
	private void paresNoticeAccessory(String filePath){
		mNoticeAccessoryList = new ArrayList<OBNoticeAccessory>();
		OBNoticeAccessory accessory = new OBNoticeAccessory();
		accessory.setmFileName(OBUtil.getFileName(filePath));
		accessory.setmFilePath(filePath);
		accessory.setmType(OBUtil.getFileType(filePath));
		mNoticeAccessoryList.add(accessory);
	}

	@Override
	public void initLoadData() {
		super.initLoadData();
		// The study status goes to the service only while the notice is still at 0, so reopening
		// it does not repeat the call; the user action below is counted on every open.
		if (mNoticeItem.noticeStudyStatus==0) {
			mService.setCoursewareStudyStatus(OBLCourseNoticeDetailActivity.class, mStudentCode,
					String.valueOf(mCourseId), String.valueOf(mNoticeItem.noticeId), String.valueOf(3));
		}
		addUserActionCount(String.valueOf(mCourseId),String.valueOf(mNoticeItem.noticeId),String.valueOf(1));
		
	}

	public void getIntentDate() {

		// The keys must match those put by OBLCourseNoticeHandle.startNoticeDetail; a missing
		// "courseId" reads as 0.
		Bundle bundle = getIntent().getExtras();
		mNoticeItem = (NoticeItem) bundle.getSerializable("noticeItem");
		mCourseId = bundle.getInt("courseId");
		mStudentCode = bundle.getString("studentCode");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adjunctBtn:
			/** 附件点击次数来统计积分 */
			if(mDb!=null && String.valueOf(mCourseId)!=null){
				CountCourseScore.perClickUpdate(mDb, this, String.valueOf(mCourseId));
			}
			
			if (mNoticeItem.mFileUrl !=null &&  mNoticeItem.mFileUrl.equals("") == false)
				showAdjunctDialog();
			break;
		default:
			break;
		}
	}

	public void showAdjunctDialog() {

		// Shown before the list layout is set, because an AlertDialog installs its own content
		// when it is first shown and would replace a view set earlier.
		final Dialog adjunctDialog = new AlertDialog.Builder(this).create();
		adjunctDialog.setCanceledOnTouchOutside(true);
		adjunctDialog.show();

		OBCourseAdjunctAdapter adapter = new OBCourseAdjunctAdapter(this);
		adapter.setNoticeAdjunctList(mNoticeAccessoryList);
		View view = LayoutInflater.from(this).inflate(R.layout.course_notice_adjunct_list, null);
		ListView listView = (ListView) view.findViewById(R.id.course_adjunct_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				/**附件点击次数来统计积分 */
				if(mDb!=null && String.valueOf(mCourseId)!=null){
					CountCourseScore.perClickUpdate(mDb, OBLCourseNoticeDetailActivity.this, String.valueOf(mCourseId));
				}
				
				// Each item tap also counts as a click for the score, in addition to the button
				// tap that opened the dialog.
				OBNoticeAccessory accessory = (OBNoticeAccessory) (parent.getAdapter()).getItem(position);
				int type = OBUtil.getFileTypeFromStr(accessory.getmType());
				
				// 10011: 文档; 10010 / 10012: 以图片页面打开
				if (type == 10011) {
					// Downloads only when checkSaveURL reports usable storage; otherwise the tap
					// does nothing.
					boolean isSdcard = OBFileUtil.getInstance(OBLCourseNoticeDetailActivity.this).checkSaveURL();
					if (isSdcard) {
						/** 开始下载 pdf */
						startDownloadPdf(accessory);
					}
				}else if (type == 10010 || type == 10012) {
					startImageActivity(accessory, type);
				}else
					UIUtils.getInstance().showToast(OBLCourseNoticeDetailActivity.this, "暂不支持文件类型");

			}
		});

		adjunctDialog.getWindow().setBackgroundDrawableResource(R.drawable.ob_course_notice_adjunct_dialog_transparent);
		listView.setAdapter(adapter);
		adjunctDialog.setContentView(view);
	}
	
	private void startImageActivity(OBNoticeAccessory accessory, int fileType){
		
		Intent intent = new Intent(OBLCourseNoticeDetailActivity.this, OBLNoticeImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("accessory", accessory);
		bundle.putString("FileName", accessory.getmFileName());
		bundle.putString("FilePath", accessory.getmFilePath());
		bundle.putInt("type", 2);
		intent.putExtras(bundle);
		// Started for a result, so the "key" it returns lets onActivityResult free the bitmap and
		// temp file.
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	   @Override
	   public void onFinishImageDownload(Bitmap imgBitmap) {
			/** 实现接口 但不需要做任何操作*/
		}

	private void startPDFActivity( String rawPath ,OBNoticeAccessory accessory) {

		Intent intent = new Intent();
		intent.setClass(OBLCourseNoticeDetailActivity.this, OBLPdfViewerActivity.class);
		// Opens the downloaded local file in the viewer, starting at page 0.
		intent.setData(Uri.fromFile(new File(rawPath)));
		intent.putExtra("gotopage", 0);
		intent.putExtra("docname", accessory.getmFileName());
		startActivity(intent);
	}
	
	public void startDownloadPdf(final OBNoticeAccessory accessory){
		// Reset so each new download's progress counts from zero.
		mDownloadSize = 0f;
		// Re-arms the flag under the same lock onKey uses, before the worker runs, so an earlier
		// cancel does not abort this new download and a back press on this one is not undone.
		synchronized (stopTag) {
			if (!stopTag.isStopDownload()) {
				stopTag.setStopDownload(true);
			}
		}
		// Outside touches cannot close it; only the back key, through onKey, dismisses it and
		// cancels.
		mCircleDialog.show();
		mCircleDialog.setCanceledOnTouchOutside(false);
		new Thread() {
			@Override
			public void run() {	
				// A blocking call on the worker thread; it gets mHandler for progress messages and
				// stopTag to check for a cancel.
				String path = OBFileUtil.getInstance(OBLCourseNoticeDetailActivity.this).getPDFFromHttpV8(
						accessory.getmFilePath(), 
						accessory.getmFileName(),
						mHandler,
						stopTag);
				
				// Null while stopTag is still true is a failure; null after a cancel sends
				// nothing, since onKey already dismissed the dialog. An empty string means the
				// storage is full and is sent with obj -1; any other value is the local file path.
				if (path == null) {
					if (stopTag.isStopDownload())
						mHandler.sendMessage(mHandler.obtainMessage(10002));
				} else if("".equals(path)){
					//sdcard空间不足
					mHandler.sendMessage(mHandler.obtainMessage(10002,
							-1 ));
				} else {
					startPDFActivity(path,accessory);
				}
			}
		}.start();
			
		}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so every dialog update here
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10002:
				// A null obj becomes 0 and gives the generic failure toast, while -1 gives the
				// storage-full toast.
				int flag = msg.obj == null ? 0 : (Integer)msg.obj;
				mCircleDialog.cancel();//下载失败时关闭对话框
				if(flag==-1){
					UIUtils.getInstance().showToast(OBLCourseNoticeDetailActivity.this, R.string.ob_download_sdcard_nospace);//提示sdcard空间不足 
				}else{
					UIUtils.getInstance().showToast(OBLCourseNoticeDetailActivity.this, R.string.ob_download_courseware_failed);
				}
				break;
			case 10003:
				mDownloadSize += (Integer)msg.obj;
				// For example, two chunks of 512 against a size of 4096 give 1024 / 4096 = 0.25.
				// The ratio is only meaningful after a 10004 message has set mFileSize.
				float d= mDownloadSize / mFileSize;
				mCircleDialog.setProgress(d);
				break;
			case 10004:
				// The code casts this obj to Long and the 10003 obj to Integer, so the sender must
				// box them that way.
				mFileSize = (Long)msg.obj; 
				break;
			case 10001:
				mCircleDialog.dismiss();//关闭对话框
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			// Null when the image activity finishes without setting a result, so there is no key
			// to clear.
			if (data == null) return;
			String keyUrl = data.getStringExtra("key");
			clearBitmapSoftReference(keyUrl);
			OBFileUtil.getInstance(this).clearDownloadTempFile(keyUrl);
			
		}
	}
	
    /**
     * 下载时按返回键取消下载
     */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("OBLCourseNoticeDetailActivity","@@@@@@The onKey is stop");
			if (null != mCircleDialog) {
				// Cleared under the same lock that startDownloadPdf uses to re-arm the flag.
				// Returning true consumes the back key so the dialog does not handle it again.
				synchronized (stopTag) {
					stopTag.setStopDownload(false);
					mDownloadSize=0f;
				}
				mCircleDialog.dismiss();
			}
			return true;
		}
		return false;
	}
	
		@Override
		protected void onResume() {
			super.onResume();
			// Registered on every resume and removed on every pause under the same condition, so
			// the registrations stay paired.
			if (!isCountIntegral && observeHomeClick != null) {
	            IntentFilter intentFilter = new IntentFilter();
	            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	            registerReceiver(observeHomeClick, intentFilter);
	        }
		}
		
	    @Override
	    protected void onPause() {
	        super.onPause();
	        if (!isCountIntegral && observeHomeClick != null) {
	            unregisterReceiver(observeHomeClick);
	        }
	    }
	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        if (!isCountIntegral && observeScreenOnOff != null) {
	            unregisterReceiver(observeScreenOnOff);
	        }
	    }
	    
	    @Override
	    public void offScreenSave() {
	        super.offScreenSave();
	        // Saves the counting point when the screen turns off, so time with the screen off can
	        // be told apart.
	        CountCourseScore.offScreenSavePoint(mDb, this, String.valueOf(mCourseId));
	    }
	
	    @Override
	    public void onScreenSave() {
	        super.onScreenSave();
	        int totalCountPoint = CountCourseScore.onCountCoursePoint(mDb, this, String.valueOf(mCourseId));
	        // Uploads only a positive total and only with a network, then restarts the counter so
	        // the next total starts from now. Without a network the counter is not restarted.
	        if (totalCountPoint > 0 && OBNetUtil.checkNet(this)) {
	            mService.AddOBUserCourseTotalTime(OBLCourseNoticeDetailActivity.class, String.valueOf(mCourseId),String.valueOf(totalCountPoint));
	            CountCourseScore.startCountCoursePoint(mDb, this, String.valueOf(mCourseId));
	        }
	    }
	    
	    @Override
	    public void onHomeClicked() {
	        super.onHomeClicked();
	        // Same upload-and-restart rule as onScreenSave, using the total ended by the Home
	        // press.
	        int countCoureseCountPoint = CountCourseScore.endCourseCountPoint(mDb, this, String.valueOf(mCourseId));
	        if (countCoureseCountPoint > 0 && OBNetUtil.checkNet(this)) {
	            mService.AddOBUserCourseTotalTime(OBLCourseNoticeDetailActivity.class, String.valueOf(mCourseId), String.valueOf(countCoureseCountPoint));
	            CountCourseScore.startCountCoursePoint(mDb, this, String.valueOf(mCourseId));
	        }
	    }
}
