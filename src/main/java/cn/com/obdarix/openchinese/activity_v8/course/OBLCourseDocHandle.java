/*
 * Builds and drives the course document list and decides, for each tapped item, how to open it.
 * The constructor inflates the layout and sets up the handler, progress dialog and stop flag, and
 * fillDocData then attaches an adapter to the list. onItemClick sorts each tap by a type code read
 * from the file URL. Two codes go straight to OBLNoticeImageActivity. The 10011 code goes through
 * the download-record checks, which either start a temporary download thread or post a message to
 * SuccessHandler. SuccessHandler runs on the main thread; it updates the progress dialog, opens
 * OBLPdfSmallPicsActivity, records study status and forwards start or pause requests to
 * OBDownloadService.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.course.OBCourseCategoryActivity;
import cn.com.obdarix.openchinese.bean.DocCorrectFormat;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.service.OBTempPDFThreads;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBCircleDialog;
import cn.com.obdarix.openchinese.views.adapter_v8.OBLCourseDocAdapter;

import java.io.File;
import java.util.ArrayList;

public class OBLCourseDocHandle implements AdapterView.OnItemClickListener,ISUpdateViewListener,DialogInterface.OnKeyListener,AbsListView.OnScrollListener{

	private static final String TAG = "OBDocListFragment";

	/**
	 * Request code passed to startActivityForResult when the image viewer is opened from
	 * onItemClick.
	 */
	private static final int REQUST_RESULT_CODE = 10001;

	private View mView;

	private OBLCourseCategoryActivity mActivity;

	private ArrayList<DocCorrectFormat> mDocFormat;

	private ListView mListView;

	private OBLCourseDocAdapter mAdapter;

	SuccessHandler dealHandler = null;

	String courseName = null;

	String courseId = null;

	String userId = null;

	String studentCode = null;

	String docId = null;

	String docname = null;

	OBDataUtils dbUtil = null;

	OBSDCardFileUtil sdCardUtil = null;

	/**
	 * Total byte count from the last 1001 message; 1002 progress is divided by it.
	 */
	int mFileSize;

	/**
	 * Running sum of 1002 chunk sizes, reset to zero by each 1001 message.
	 */
	int mDownloadSize;

	private OBCircleDialog mCircleDilaog;

	/**
	 * Mirrors the activity's net-change state and is passed to the adapter; the 300023 and 300024
	 * messages rewrite it.
	 */
	boolean netStatusChange = false;

	boolean isExistNet = true;

	//状态标识
	private SynsynchronizeTemp stopTag = null;

	/**
	 * The cast needs an OBLCourseCategoryActivity. initView runs initData, so the handler, dialog
	 * and stop flag exist before any list data or click arrives.
	 */
	public OBLCourseDocHandle(Activity activity){
		mActivity = (OBLCourseCategoryActivity) activity;
		mView = mActivity.getLayoutInflater().inflate(R.layout.course_doc_list, null);
		initView();
	}

	public View findView(){
		return mView;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		boolean flag = false;

		if (keyCode ==KeyEvent.KEYCODE_BACK)
		{
			Log.d(TAG, "@@@@@@The onKey is stop");

			// The dialog is created in initData, so this check only guards against it never having
			// been built.
			if(mCircleDilaog!=null){
				dismissAlertProgress();
				// Locks on the same object that startTempThread hands to the download runnable, so
				// the flag change and the thread's reads are ordered.
				synchronized(stopTag){
					stopTag.setStopDownload(false);
				}
			}
			flag = true;
		}

		return flag;

	}

	public void startDownloadPDF(){
		showAlertProgress();
	}

	public void showAlertProgress(){
		mCircleDilaog.show();
	}

	public void dismissAlertProgress(){
		mCircleDilaog.cancel();
	}

	public void updateCircleLoadingProgress(float progress){
		mCircleDilaog.setProgress(progress);
	}


	/**
	 * Must run before any item click, because onItemClick indexes into mDocFormat.
	 */
	public void fillDocData(ArrayList<DocCorrectFormat> ob){
		mDocFormat = ob;

		setDocData();
	}


	/**
	 * Registers this object as the activity's view-update listener and snapshots the activity's
	 * current network flags for the new adapter.
	 */
	public void setDocData(){
		mActivity.setISUpdateViewListenener(this);

		netStatusChange = mActivity.isNetChangeState();
		isExistNet = mActivity.isExistNet();
		// A new adapter is built only when every field set in initData is present. Otherwise the
		// previous mAdapter, which may be null, is attached again.
		if(dealHandler!=null && courseName!=null &&courseId!=null && userId!=null && studentCode!=null){
			mAdapter = new OBLCourseDocAdapter(mActivity, mDocFormat, dealHandler, courseId, courseName, studentCode, userId,netStatusChange, isExistNet);
		}

		Log.d(TAG, "the initial adapter netStatus=="+netStatusChange);
		mListView.setAdapter(mAdapter);
		mListView.setTextFilterEnabled(true);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void initView(){
		mListView = (ListView) mView.findViewById(R.id.course_doc_list);

		initData();
	}

	private void initData(){

		dealHandler = new SuccessHandler();

		courseName=mActivity.getmCourseName();
		courseId=String.valueOf(mActivity.getmCourseID());
		userId=mActivity.getUserID();
		studentCode=mActivity.getStudentCode();
		isExistNet = mActivity.isExistNet();

		dbUtil = OBDataUtils.getInstance(mActivity);

		sdCardUtil = new OBSDCardFileUtil();

		// 提示dialog
		mCircleDilaog = new OBCircleDialog(mActivity);
		mCircleDilaog.setOnKeyListener(this);
		mCircleDilaog.setCanceledOnTouchOutside(false);

		stopTag = new SynsynchronizeTemp();
		stopTag.setStopDownload(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Records the click for course scoring before anything else, so even unsupported types are
		// counted.
		CountCourseScore.perClickUpdate(dbUtil, mActivity, courseId);

		DocCorrectFormat mCurrentItem = mDocFormat.get(position);

		mActivity.addUserActionCount(mCurrentItem.docID, 2);
		if (null != mCurrentItem) {

			int type = OBUtil.getFileTypeFromUrl(mCurrentItem.docFileUrl);
			// Codes 10012 and 10010 go to the image viewer below, 10011 goes to the
			// download-record path, and any other code only shows the unsupported-type toast.
			if (type != 10012 && type != 10010)
			{
				if (type != 10011)
				{
					UIUtils.getInstance().showToast(mActivity, R.string.ob_doc_unsupport_type_tips2);
				}
				else {
					//判断sd卡
					if(Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())){
						// 判断网络
						if (OBNetUtil.checkNet(mActivity)) {
							// Both helpers resolve the tap themselves, so returning here and
							// falling through end the method the same way.
							if(clickResource(mCurrentItem)){
								return;
							}
						}else {
							if(clickResourceNotNet(mCurrentItem)){
								return;
							}
						}
					}
					else {
						UIUtils.getInstance().showToast(mActivity,R.string.ob_device_no_sdcard);
					}
				}
			}
			else { 
				OBDownloadFile startFile = dbUtil.queryDownloadDocFileUrl(mCurrentItem.docFileUrl, userId, studentCode, String.valueOf(mCurrentItem.docID),mCurrentItem.docTitle);

				// A record with no id means there is no download row, and it is treated the same
				// as no record.
				if (startFile.getId() == null) {
					startFile = null;
				}
				if (!OBNetUtil.checkNet(mActivity)) {
					if (null != startFile) {
						String filePath = null;
						// Status 5 is the finished-download state (see clickResource), so the
						// courseware path is checked; any other status falls back to an attachment
						// looked up by title.
						if (startFile.fileStatus == 5) {
							filePath = new OBSDCardFileUtil().checkDocCourseware(startFile.fileName, startFile.fileType, startFile.fileUrl);
						}else {
							filePath = OBFileUtil.getInstance(mActivity).checkAdjunctFile(mCurrentItem.docTitle);
						}
						if (filePath == null) {
							UIUtils.getInstance().showToast(mActivity, R.string.downloading_not_pdf_view);
							return;  //不让放图片
						}
					}else {
						String filePath = null;
						filePath = OBFileUtil.getInstance(mActivity).checkAdjunctFile(mCurrentItem.docTitle);
						if (filePath == null) {
							UIUtils.getInstance().showToast(mActivity, R.string.downloading_not_pdf_view);
							return;  //不让放图片
						}
					}

				}else {
					if (null != startFile) {
						//正在下载
						if (startFile.fileStatus == 3 || startFile.fileStatus == 2) {
							UIUtils.getInstance().showToast(mActivity, R.string.ob_download_video_downloading);
							return;
						}
					}
				}

				Intent i = new Intent(mActivity,OBLNoticeImageActivity.class);

				Bundle bundle = new Bundle();

				bundle.putString("FileName", mCurrentItem.docTitle);//文档名字
				bundle.putString("FilePath", mCurrentItem.docFileUrl);//文档的Url
				bundle.putString("studentCode", mActivity.getCurrentProfession().jStudentCode);//学号
				bundle.putInt("courseId", (Integer) (mActivity.mCourseID));//课程id
				bundle.putInt("coursewareId", (Integer)mCurrentItem.docID);//coursewareId
				bundle.putInt("status",(Integer)mCurrentItem.docStudyStatus);//点击进入前的学习状态
				bundle.putInt("type", 1);//文档类型
				// sortType repeats the type code, limited to 10012 or 10010 because only those
				// reach this branch.
				if (type == 10012) {
					bundle.putInt("sortType", 10012);//文档扩展名
				}
				else {
					bundle.putInt("sortType", 10010);//文档扩展名
				}
				i.putExtras(bundle);
				mActivity.startActivityForResult(i, REQUST_RESULT_CODE);
			}
		}
	}

	/**
	 * Returns true on every branch. With no record, or with status 1 or 4, it reuses a cached temp
	 * file or starts a temp download. Status 5 opens the saved copy with a 90001 message. Any
	 * other status shows the downloading toast.
	 */
	private boolean clickResource(DocCorrectFormat resource){
		boolean flag = false;
		OBDownloadFile clickPDF = dbUtil.queryDownloadByFileUrl(resource.docFileUrl,userId,studentCode, String.valueOf(resource.docID));
		if(clickPDF.getId()==null){

			//点击数据库不存在的文档，启动临时下载

			File tempFile = recourcePath(resource);
			if(tempFile!=null){
				if(tempFile.exists()){
					//如果存在直接发送消息打开,不需要重新下载

					successSend(resource);
				}else{

					//如果不存在，需要执行以下线程下载

					startTempThread(resource);
				}
			}
			flag=true;
		}else{
			//如果文档已经下载，不需要启动线程，直接发消息打开PDF即可
			if(clickPDF.fileStatus == 5){
				String filePath = null;
				// A title without an extension takes one from the URL's last dot. For example,
				// title "Lesson1" and URL ".../x.pdf" give downloadPath + "Lesson1.pdf".
				if (resource.docTitle.contains(".")) {
					filePath = sdCardUtil.getDownloadPath()+resource.docTitle;
				}
				else {
					filePath = sdCardUtil.getDownloadPath()+resource.docTitle+resource.docFileUrl.substring(resource.docFileUrl.lastIndexOf("."),resource.docFileUrl.length());
				}
				Message message=dealHandler.obtainMessage(300016);
				message.arg1=90001;
				Bundle messageBundle=new Bundle();
				messageBundle.putInt("docid", resource.docID);
				messageBundle.putString("filepath", filePath);
				messageBundle.putString("docname", resource.docTitle);
				Log.e("test", " resource.docName = "+resource.docTitle);
				message.obj = messageBundle;
				dealHandler.sendMessage(message);
				flag=true;

			}
			//其余状态启动临时下载
			else if(clickPDF.fileStatus == 1||clickPDF.fileStatus == 4){
				File tempFile = recourcePath(resource);
				if(tempFile!=null){
					if(tempFile.exists()){
						//如果存在直接发送消息打开,不需要重新下载

						successSend(resource);
					}else{

						//如果不存在，需要执行以下线程下载

						startTempThread(resource);
					}
				}
				flag=true;
			}else{
				UIUtils.getInstance().showToast(mActivity, R.string.ob_download_video_downloading);
				flag=true;
			}
		}

		return flag;
	}

	/**
	 * The URL tail is taken from its last "/" inclusive, so ".../a/b.pdf" gives "/b.pdf", and File
	 * resolves that under the parent as temp/b.pdf. A URL without "/" makes substring throw.
	 * Without mounted storage, the download cache directory is used instead.
	 */
	public File recourcePath(DocCorrectFormat resource){
		File tempFileParent;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			String sonDirectory = sdCardUtil.getDownloadPath()+"temp"+"/";
			tempFileParent =new File(sonDirectory);

			if(!tempFileParent.exists()){
				tempFileParent.mkdirs();
			}
		}else{
			tempFileParent = Environment.getDownloadCacheDirectory();
		}

		String sonPath = resource.docFileUrl.substring(resource.docFileUrl.lastIndexOf("/"),resource.docFileUrl.length());

		File tempFile = new File(tempFileParent, sonPath);

		return tempFile;
	}
	/**
	 * Rebuilds the same temp path as a string, so it names the file recourcePath checked. For
	 * example, downloadPath + "temp" + "/b.pdf". The 90001 tag makes the handler also mark the
	 * study status.
	 */
	public void successSend(DocCorrectFormat resource){
		String filePath2=null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			String tempFilePath2 = sdCardUtil.getDownloadPath()+"temp";
			filePath2 = tempFilePath2+resource.docFileUrl.substring(resource.docFileUrl.lastIndexOf("/"),resource.docFileUrl.length());
		}else{
			String tempFilePath2 = Environment.getDownloadCacheDirectory()+"";
			filePath2 = tempFilePath2+resource.docFileUrl.substring(resource.docFileUrl.lastIndexOf("/"),resource.docFileUrl.length());
		}
		Message message=dealHandler.obtainMessage(300016);
		message.arg1=90001;
		Bundle messageBundle=new Bundle();
		messageBundle.putInt("docid", resource.docID);
		messageBundle.putString("filepath", filePath2);
		messageBundle.putString("docname", resource.docTitle);
		message.obj = messageBundle;
		dealHandler.sendMessage(message);
	}

	/**
	 * Shows the progress dialog before the thread starts, so the first progress messages find it
	 * showing.
	 */
	public void startTempThread(DocCorrectFormat resource){
		// Each thread gets its own stopTag, so a BACK from an earlier download does not carry into
		// this one and that download stays stopped.
		stopTag = new SynsynchronizeTemp();
		stopTag.setStopDownload(true);
		Runnable tempRunnable = new OBTempPDFThreads(dealHandler, sdCardUtil.getDownloadPath(), resource.docFileUrl, resource.docID, resource.docTitle,stopTag);
		startDownloadPDF();
		new Thread(tempRunnable).start();
	}

	/**
	 * The offline path only opens a finished (status 5) download, tagged 90002 so the handler
	 * opens it without updating study status. It returns false only in that case.
	 */
	private boolean clickResourceNotNet(DocCorrectFormat resource){

		boolean flag=false;
		Log.d(TAG, "resource click start!");

		OBDownloadFile clickPDF = dbUtil.queryDownloadByFileUrl(resource.docFileUrl,userId,studentCode, String.valueOf(resource.docID));


		if(clickPDF.getId()==null){//文档不存在直接退出
			UIUtils.getInstance().showToast(mActivity, R.string.downloading_not_pdf_view);
			flag=true;
		}
		else{
			String filePath =null;
			//如果文档已经下载，不需要启动线程，直接发消息打开PDF即可
			if(clickPDF.fileStatus == 5){
				if (resource.docTitle.contains(".")) {
					filePath = sdCardUtil.getDownloadPath() + resource.docTitle;
				}else {
					filePath = sdCardUtil.getDownloadPath() + resource.docTitle + resource.docFileUrl.substring(resource.docFileUrl.lastIndexOf("."),resource.docFileUrl.length());
				}
				Message message=dealHandler.obtainMessage(300016);
				message.arg1=90002;
				Bundle messageBundle=new Bundle();
				messageBundle.putInt("docid", resource.docID);
				messageBundle.putString("filepath", filePath);
				messageBundle.putString("docname", resource.docTitle);
				message.obj = messageBundle;
				dealHandler.sendMessage(message);
			}else{//文档未下载完成直接退出
				UIUtils.getInstance().showToast(mActivity, R.string.downloading_not_pdf_view);
				flag=true;
			}
		}
		Log.d(TAG, "resource click end!");
		return flag;
	}


	@Override
	public void onUpdateViewListener() {

		// Before fillDocData, or if no adapter could be built, mAdapter is null and the refresh is
		// skipped.
		if (mAdapter != null) {
			mAdapter.setmIsExistNet(mActivity.isExistNet());
			mAdapter.setmNetStatusChange(netStatusChange);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public final class SuccessHandler extends Handler{

		String filePath = null;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A new download starts here: both counters reset, then the total size arrives in
			// msg.obj as an Integer.
			case 1001:
				mFileSize = 0;
				mDownloadSize = 0;
				Object obj = msg.obj;
				mFileSize = (Integer)obj;
				break;

			case 1002:
				int size = (Integer)msg.obj;
				mDownloadSize += size;
				// Float division gives a fraction. For example, a total of 2000 with chunks of 300
				// and 200 gives 500/2000 = 0.25.
				float progress = (float)mDownloadSize/mFileSize;
				updateCircleLoadingProgress(progress);

				break;

			case 1004:

				dismissAlertProgress();

				UIUtils.getInstance().showToast(mActivity, R.string.ob_device_no_sdcard);
				break;

			case 1005:
				dismissAlertProgress();
				UIUtils.getInstance().showToast(mActivity, R.string.ob_sdcard_no_size);
				break;

			case 300016:
				// This arg2 tag is checked before arg1, so a message carrying it opens the file
				// and records study status 2 whatever its arg1. It also closes the progress
				// dialog, which the two arg1 branches do not.
				if (msg.arg2 == 90004) {
					dismissAlertProgress();
					Bundle receiveBundle = new Bundle();
					if(msg.obj!=null){
						receiveBundle = (Bundle)msg.obj;
					}
					// String.valueOf turns a missing name into the text "null" rather than a null
					// reference.
					docname =String.valueOf(receiveBundle.getString("docname"));
					docId=String.valueOf(receiveBundle.getInt("docid"));
					filePath = receiveBundle.getString("filepath");
					Intent intent = new Intent();
					intent.setClass(mActivity, OBLPdfSmallPicsActivity.class);
					intent.putExtra("filepath", filePath);
					intent.putExtra("docname", docname);
					intent.putExtra("courseid", courseId);
					mActivity.startActivity(intent);
					mActivity.mService.setCoursewareStudyStatus(OBLCourseCategoryActivity.class, studentCode,courseId,docId,String.valueOf(2));
				}
				else if (msg.arg1 == 90001) {
					if(msg.obj!=null){

						Bundle receiveBundle = new Bundle();
						receiveBundle = (Bundle)msg.obj;
						docId = String.valueOf(receiveBundle.getInt("docid"));
						docname =String.valueOf( receiveBundle.getString("docname"));
						filePath = receiveBundle.getString("filepath");
						Intent intent = new Intent();
						intent.setClass(mActivity, OBLPdfSmallPicsActivity.class);
						intent.putExtra("filepath", filePath);
						intent.putExtra("docname", docname);
						intent.putExtra("courseid", courseId);
						mActivity.startActivity(intent);
						//PDF已经打开，改变状态为2
						mActivity.mService.setCoursewareStudyStatus(OBLCourseCategoryActivity.class, studentCode,courseId,docId,String.valueOf(2));
					}
				}
				else if (msg.arg1 == 90002) {
					if (msg.obj != null) {
						Bundle receiveBundle = new Bundle();
						receiveBundle = (Bundle)msg.obj;
						docname =String.valueOf( receiveBundle.getString("docname"));
						filePath = receiveBundle.getString("filepath");
						Intent intent = new Intent();
						intent.setClass(mActivity, OBLPdfSmallPicsActivity.class);
						intent.putExtra("filepath", filePath);
						intent.putExtra("docname", docname);
						intent.putExtra("courseid", courseId);
						mActivity.startActivity(intent);
					}
				}

				break;

			// Closes the dialog and reports that the document cannot be viewed.
			case 300017:

				dismissAlertProgress();
				UIUtils.getInstance().showToast(mActivity, R.string.downloading_not_pdf_view);
				break;

			case 300023:

				OBDownloadFile startloadFile = (OBDownloadFile) (msg.obj);

				// Only 110101 sets the net-change state to true; every other arg1 sets it to
				// false. The state is pushed to the activity here, unlike in the 300024 case.
				if (msg.arg1 == 110101) {
					netStatusChange = true;
					mActivity.setNetChangeState(netStatusChange);
				}else if (msg.arg1 == 101010) {
					netStatusChange = false;
					mActivity.setNetChangeState(netStatusChange);
				}else {
					netStatusChange = false;
					mActivity.setNetChangeState(netStatusChange);
				}
				Log.d(TAG, "The download is start is begin netStatus=="+netStatusChange);
				// mAdapter is used without a null check, so these messages assume setDocData has
				// built an adapter.
				mAdapter.setmIsExistNet(mActivity.isExistNet());
				mAdapter.setmNetStatusChange(netStatusChange);
				
				mAdapter.notifyDataSetChanged();	
				
				// Start and pause both reach OBDownloadService with the same "downloadTask" type.
				// Only the serialized download record in msg.obj differs.
				Intent startDownload = new Intent(mActivity,OBDownloadService.class);

				startDownload.putExtra("tasktype", "downloadTask");

				Bundle objectBundle = new Bundle();

				objectBundle.putSerializable("downloadObject", startloadFile);

				startDownload.putExtra("taskobject", objectBundle);

				mActivity.startService(startDownload);

				break;

			case 300024:

				OBDownloadFile pauseloadFile = (OBDownloadFile) (msg.obj);
				// Same arg1 rule as 300023, but the flag stays local and is not written back to
				// the activity.
				if (msg.arg1 == 110101) {
					netStatusChange = true;
				}else if (msg.arg1 == 101010) {
					netStatusChange = false;
				}else {
					netStatusChange = false;
				}

				mAdapter.setmIsExistNet(mActivity.isExistNet());
				mAdapter.setmNetStatusChange(netStatusChange);
				mAdapter.notifyDataSetChanged();

				Intent pauseDownload = new Intent(mActivity,OBDownloadService.class);

				pauseDownload.putExtra("tasktype", "downloadTask");

				Bundle objectBundleP = new Bundle();

				objectBundleP.putSerializable("downloadObject", pauseloadFile);

				pauseDownload.putExtra("taskobject", objectBundleP);

				mActivity.startService(pauseDownload);

				break;

			default:
				break;
			}
		}
	}

}
