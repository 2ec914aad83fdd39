/*
 * Course detail screen with video, document, homework and notice tabs. Each tab has a handle
 * object that builds its list view and shows data in it. Selecting a tab puts that handle's view
 * into the fragmentView container, stores the tab in mFlag and calls requestCourseCategory, which
 * sends the matching service request. receiveResponse passes each result to the right handle by
 * task type. Video and document results are cached so aboutNoNetUpdate can show them again when
 * the network is lost. CountCourseScore tracks study points across screen-off, screen-on and home
 * presses, and the total is uploaded when it is positive and the device is online.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.DocCorrectFormat;
import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;
import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseDocListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseExamTaskListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseNoticePdfListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseVideoListResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.inteface.OnTabClickListener;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.views.OBLTab;
import cn.com.obdarix.openchinese.views.OBLTabView;

public class OBLCourseCategoryActivity extends OBLServiceMainActivity implements OnTabClickListener {

	/**
	 * Request code for the viewer screens; onActivityResult clears temporary files only for
	 * results that carry this code.
	 */
	public static final int REQUST_RESULT_CODE = 10001;
	private static final String TAG = "OBLCourseCategoryActivity";
	/**
	 * Tab ids stored in mFlag. requestCourseCategory, initLoadData and aboutNoNetUpdate choose
	 * their work by these values.
	 */
	private static final int VIDEO_FLAG = 100011;
	private static final int DOC_FLAG = 100012;
	private static final int HOMEWORK_FLAG = 100013;
	private static final int NOTICE_FLAG = 100014;

	private OBLTabView mTabView;
	private OBLTab mVideoTab;
	private OBLTab mDocTab;
	private OBLTab mHomeworkTab;
	private OBLTab mNoticeTab;
	/**
	 * Set only by changeDisplayView. findView selects the video tab during onCreate, so mFlag
	 * holds VIDEO_FLAG from then on.
	 */
	private int mFlag;

	private View mVideoListView;
	private View mDocListView;
	private View mHomeworkListView;
	private View mNoticeListView;
	private ViewGroup mParentGroup;
	private int mTotalCount;
	public int mCourseID;
	private String mCourseName;

	private OBLCourseVideoHandle mVideoHandle;
	private OBLCourseDocHandle mDocHandle;
	private OBLCourseHomeworkHandle mHomeworkHandle;
	private OBLCourseNoticeHandle mNoticeHandle;
	private OBDataUtils mDb;
	/**
	 * One-based page index for notices. It goes back to 1 each time the notice tab is shown and
	 * changes otherwise only through autoIncreaseNoticePageIndex.
	 */
	private int mNoticeStartIndex = 1;
	/**
	 * The last video and document lists received, kept so aboutNoNetUpdate can show them again
	 * while offline.
	 */
	private ExtArrayList<VideoItem> coursesList;
	private ExtArrayList<DocCorrectFormat> docCorrectList;

	public boolean isNetChangeState() {
		return netChangeState;
	}

	public void setNetChangeState(boolean netChangeState) {
		this.netChangeState = netChangeState;
	}

	/**
	 * Set from outside through the setter. The receiver only ever clears it, when Wi-Fi connects.
	 */
	private boolean netChangeState = false;

	public boolean isExistNet() {
		return isExistNet;
	}

	public void setExistNet(boolean isExistNet) {
		this.isExistNet = isExistNet;
	}

	/**
	 * Starts true and is updated in onResume and on each connectivity broadcast.
	 */
	private boolean isExistNet = true;
	private ISUpdateViewListener mUpdateViewListener;

	public int getmCourseID() {
		return mCourseID;
	}

	public void setmCourseID(int mCourseID) {
		this.mCourseID = mCourseID;
	}

	public String getmCourseName() {
		return mCourseName;
	}

	public void setmCourseName(String mCourseName) {
		this.mCourseName = mCourseName;
	}

	public OBDataUtils getmDb() {
		return mDb;
	}

	public void setmDb(OBDataUtils mDb) {
		this.mDb = mDb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		// Set to false before any receiver is registered. Because of that, the screen and home
		// receivers are registered here and in onResume, and removed in onDestroy and onPause,
		// whenever they are non-null.
		isCountIntegral = false;
		setTitleBarContentView(R.layout.loadinglist_layout_v8);

		// Must run before findView and setActionBarTitle, because the first tab selection uses
		// mCourseID and the title uses mCourseName.
		getIntentData();
		mDb = OBDataUtils.getInstance(this);
		title = "learnbar_course_pv";
		// The video tab is selected here, which already calls requestCourseCategory; that call
		// sends nothing while mService is null.
		findView();
		setActionBarTitle(mCourseName);
		setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_background));
		if (!isCountIntegral && observeScreenOnOff != null) {
			IntentFilter currentFilter = new IntentFilter();
			currentFilter.addAction(Intent.ACTION_SCREEN_ON);
			currentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(observeScreenOnOff, currentFilter);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isCountIntegral && observeScreenOnOff != null) {
			unregisterReceiver(observeScreenOnOff);
		}
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		// The starting Intent must carry extras under these exact keys; a missing id gives 0 from
		// Bundle.getInt.
		mCourseID = bundle.getInt("couserId");
		mCourseName = bundle.getString("courseName");
	}

	@Override
	public void initLoadData() {
		super.initLoadData();
		// With the notice tab current, no request is made here; the notice list is loaded only
		// through changeDisplayView.
		if(mFlag != NOTICE_FLAG)
			requestCourseCategory();
	} 

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void receiveResponse(Intent it, TaskType type, String action, BusinessResponse res) {
		super.receiveResponse(it, type, action, res);
		// Each branch casts res to the response class that matches its task type. Any other type
		// only ends the progress dialog.
		if (type == TaskType.Get_Course_Video_List) {
			GetCourseVideoListResponse response = (GetCourseVideoListResponse) res;
			mVideoHandle.fillVideoData(response.getCoursesList());
			// Kept for the offline refill in aboutNoNetUpdate.
			coursesList = response.getCoursesList();
		}

		if (type == TaskType.Get_Course_Doc_PDF_List) {
			GetCourseDocListResponse response = (GetCourseDocListResponse) res;
			mDocHandle.fillDocData(response.getDocCorrectList());
			docCorrectList = response.getDocCorrectList();
		}

		if (type == TaskType.Get_Course_Exam_Task_List) {
			GetCourseExamTaskListResponse response = (GetCourseExamTaskListResponse) res;
			mHomeworkHandle.fillHomeworkData(response.getExamTaskList());
		}
		
		if(type == TaskType.Get_Course_Notice_PDF_List) {
			GetCourseNoticePdfListResponse response = (GetCourseNoticePdfListResponse) res;
			// The handle receives the page of notices together with the total record count.
			mNoticeHandle.fillNoticeData(response.getNoticeList(),response.getTotalRecords());
		}

		// Runs for every response type, so the dialog shown by requestCourseCategory is always
		// closed.
		cancelLoadingProgress();
	}

	@SuppressLint("NewApi")
	private void findView() {
		mVideoHandle = new OBLCourseVideoHandle(this);
		mDocHandle = new OBLCourseDocHandle(this);
		mHomeworkHandle = new OBLCourseHomeworkHandle(this);
		mNoticeHandle = new OBLCourseNoticeHandle(this);
		mTabView = (OBLTabView) findViewById(R.id.tabGroup);
		mVideoTab = new OBLTab(this);
		mDocTab = new OBLTab(this);
		mHomeworkTab = new OBLTab(this);
		mNoticeTab = new OBLTab(this);

		mVideoTab.setTabTitle(R.string.ob_course_navigation_video);
		mDocTab.setTabTitle(R.string.ob_course_navigation_doc);
		mHomeworkTab.setTabTitle(R.string.ob_course_navigation_test);
		mNoticeTab.setTabTitle(R.string.ob_course_navigation_notice);

		mTabView.addTab(mVideoTab);
		mTabView.addTab(mDocTab);
		mTabView.addTab(mHomeworkTab);
		mTabView.addTab(mNoticeTab);

		mVideoTab.setOnTabClickListener(this);
		mDocTab.setOnTabClickListener(this);
		mHomeworkTab.setOnTabClickListener(this);
		mNoticeTab.setOnTabClickListener(this);

		// setDisplayTabIndex(0) and the changeDisplayView call at the end both choose the video
		// tab, so the highlighted tab and the shown list match.
		mTabView.setDisplayTabIndex(0);

		// Each list view is built once here; changeDisplayView only detaches and re-adds these
		// instances.
		mVideoListView = mVideoHandle.findView();
		mDocListView = mDocHandle.findView();
		mHomeworkListView = mHomeworkHandle.findView();
		mNoticeListView = mNoticeHandle.findView();
		mParentGroup = (ViewGroup) findViewById(R.id.fragmentView);
		changeDisplayView(mVideoTab.findView());
	}

	/**
	 * 按当前标签请求对应列表
	 */
	public void requestCourseCategory() {
		OBUserProfessionItem currentProfession = getCurrentProfession();
		// Without a service there is no progress dialog and no request, so receiveResponse has
		// nothing to close.
		if (mService != null) {
			showLoadingProgress(this, R.string.ob_loading_tips);
			switch (mFlag) {
			case VIDEO_FLAG:
				// Every tab records a click with CountCourseScore before its list is requested.
				CountCourseScore.perClickUpdate(mDb, this, String.valueOf(mCourseID));
				requestVideoList(currentProfession);
				break;

			case DOC_FLAG:
				CountCourseScore.perClickUpdate(mDb, this, String.valueOf(mCourseID));
				requestDocList(currentProfession);
				break;
			case HOMEWORK_FLAG:
				CountCourseScore.perClickUpdate(mDb, this, String.valueOf(mCourseID));
				requestHomeworkList(currentProfession);
				break;
			case NOTICE_FLAG:
				CountCourseScore.perClickUpdate(mDb, this, String.valueOf(mCourseID));
				requestNoticeList(currentProfession);
				break;
			}
		} 
	}

	public void requestVideoList(OBUserProfessionItem currentProfession) {
		// The last two arguments here are fixed at "1" and "1000". The notice list instead uses
		// mNoticeStartIndex and 15 per request.
		mService.getCourseVideoList(OBLCourseCategoryActivity.class, currentProfession.jStudentCode, String.valueOf(mCourseID), String.valueOf(2), "ASC",
				"1", "1000");
	}

	public void requestDocList(OBUserProfessionItem currentProfession) {
		mService.getCourseDocPDFList(OBLCourseCategoryActivity.class, currentProfession.jStudentCode, String.valueOf(mCourseID), "", "", "1", "1000");
	}

	/**
	 * 统计答疑/文档/测试/视频 点击量
	 * 
	 * @param typeID
	 * @param actionType
	 */
	public void addUserActionCount(int typeID, int actionType) {
		addUserActionCount(String.valueOf(mCourseID), String.valueOf(typeID), String.valueOf(actionType));
	}

	public void requestHomeworkList(OBUserProfessionItem currentProfession) {
		mService.getCourseExamTaskList(OBLCourseCategoryActivity.class, currentProfession.jStudentCode, String.valueOf(mCourseID), "", "", "1", "1000");
	}

	public void requestNoticeList(OBUserProfessionItem currentProfession) {
		// Uses the current mNoticeStartIndex, so moving to the next page needs
		// autoIncreaseNoticePageIndex to be called before this.
		mService.getCourseNoticePDFList(OBLCourseCategoryActivity.class, currentProfession.jStudentCode, String.valueOf(mCourseID), "", "", String.valueOf(mNoticeStartIndex), String.valueOf(15));
	}
	/**
	 * 设置课件学习状态
	 * @param typeid
	 */
	public void requestNoticeListStatus(int typeid) {
		// Unlike the list requests, this uses getStudentCode() rather than the profession's
		// jStudentCode, and it always sends status "3".
		mService.setCoursewareStudyStatus(OBLCourseCategoryActivity.class, getStudentCode(), String.valueOf(mCourseID), String.valueOf(typeid), String.valueOf(3));
	}
	
	public void setISUpdateViewListenener(ISUpdateViewListener listener){
		mUpdateViewListener = listener;
	}
	/**
	 * 通知列表页码加一。
	 */
	public void autoIncreaseNoticePageIndex() {
		mNoticeStartIndex++;
	}

	public int getmTotalCount() {
		return mTotalCount;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the device is offline on resume, the cached list for the current tab is shown again
		// straight away.
		if(OBNetUtil.checkNet(this)){
			isExistNet = true;
		}else{
			isExistNet = false;
			aboutNoNetUpdate();
		}
		
		// Registered here and removed in onPause, so the receiver only runs while the screen is in
		// the foreground.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("cn.com.obdarix.meos.logic.thread.start");
		intentFilter.addAction("cn.com.obdarix.meos.logic.thread.error");
		intentFilter.addAction("cn.com.obdarix.meos.logic.thread.success");
		registerReceiver(netReceiver, intentFilter); 
		
		if (!isCountIntegral && observeHomeClick != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(observeHomeClick, filter);
		}
	}
	
	protected BroadcastReceiver netReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 监测网络变化
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				// With no active network, or one that is not available, the offline path runs and
				// isExistNet becomes false.
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// When there is no mobile network info, state is null, which never equals
					// CONNECTED, so nothing is logged.
					State state = mobileInfo != null ? mobileInfo.getState() : null;
					if (State.CONNECTED == state) {
						// 接上移动网连接
						Log.d(TAG, "当前连接网络为MOBILE网络");
					}
					// Only a Wi-Fi connection clears netChangeState; a mobile connection is just
					// logged.
					state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
					if (State.CONNECTED == state) {
						// 接上WIF连接
						Log.d(TAG, "当前连接网络为wifi网络");
						if (netChangeState) {
							// 修改网络连接标示状态为正常
							netChangeState = false;
						}
					}
					// Any available active network sets isExistNet to true, whatever its type.
					isExistNet = true;
				}else{
					isExistNet = false;
					aboutNoNetUpdate();
				}
			}
			
			// 课程多媒体刷新
			if("cn.com.obdarix.meos.logic.thread.start".equals(intent.getAction())){
				mUpdateViewListener.onUpdateViewListener();
			}
			if("cn.com.obdarix.meos.logic.thread.error".equals(intent.getAction())){
				mUpdateViewListener.onUpdateViewListener();
			}
			if("cn.com.obdarix.meos.logic.thread.success".equals(intent.getAction())){
				mUpdateViewListener.onUpdateViewListener();
			}
		}
	};

	/**
	 * Only the video and document tabs have cached data, and a list is shown again only if it has
	 * at least one item; the homework and notice tabs are left as they are.
	 */
	private void aboutNoNetUpdate() {
		if(mFlag == VIDEO_FLAG){
			if(coursesList != null && coursesList.size() > 0)
				mVideoHandle.fillVideoData(coursesList);
		}else if(mFlag == DOC_FLAG){
			if(docCorrectList != null && docCorrectList.size() > 0)
				mDocHandle.fillDocData(docCorrectList);
		}
	}
	
	@Override
	protected void onPause() {
		// netReceiver is created when the field is declared, so this removes the same receiver
		// that onResume registered.
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
		if (!isCountIntegral && observeHomeClick != null) {
			unregisterReceiver(observeHomeClick);
		}
		super.onPause();
		
	}
	
	@Override
	public void onTabClick(View v) {
		handTabClick(v);
	}

	private void handTabClick(View v) {
		changeDisplayView(v);
	}

	private void changeDisplayView(View v) {
		// The container is emptied first, so only one tab's list is attached at any time.
		mParentGroup.removeAllViews();
		if (v == mVideoTab.findView()) {
			mParentGroup.addView(mVideoListView);
			mFlag = VIDEO_FLAG;
			// The third value in args is the tab's position: 1 for video, 2 for documents, 3 for
			// homework, 4 for notices.
			args = new String[]{"10200",String.valueOf(mCourseID),"1"};
			sendUserAction(title,args);
		} else if (v == mDocTab.findView()) {
			mParentGroup.addView(mDocListView);
			mFlag = DOC_FLAG;
			args = new String[]{"10200",String.valueOf(mCourseID),"2"};
			sendUserAction(title,args);
		} else if (v == mHomeworkTab.findView()) {
			mParentGroup.addView(mHomeworkListView);
			mFlag = HOMEWORK_FLAG;
			args = new String[]{"10200",String.valueOf(mCourseID),"3"};
			sendUserAction(title,args);
		} else if (v == mNoticeTab.findView()) {
			// Opening the notice tab clears its data and sets the page index back to 1, so the
			// request below starts from the first page.
			mNoticeHandle.initNoticeData();
			mNoticeStartIndex = 1;
			mParentGroup.addView(mNoticeListView);
			mFlag = NOTICE_FLAG;
			args = new String[]{"10200",String.valueOf(mCourseID),"4"};
			sendUserAction(title,args);
		}
		// Every tab switch reloads that tab's list from the service, even when the same tab is
		// chosen again.
		requestCourseCategory();
	}
	
	/**
	 * 浏览返回后清除临时下载文件
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data Intent, or any other request code, leaves the files in place.
		if(requestCode == REQUST_RESULT_CODE && null != data){
			int fileType = data.getIntExtra("keyType", -1);
			String fileName = data.getStringExtra("key");
			// Type 10012 clears only the temporary download file. Any other type, including the -1
			// default, also drops the cached bitmap for that file.
			if(fileType == 10012){ //仅仅清除下载缓存文件
				OBFileUtil.getInstance(this).clearDownloadTempGifFile(fileName);
			}else{
				clearBitmapSoftReference(fileName); //仅仅清除该图片浏览时临时缓存的对象和下载文件
				OBFileUtil.getInstance(this).clearDownloadTempFile(fileName);
			}
		}
		
	}
	
	@Override
	public void offScreenSave() {
		super.offScreenSave();
		// Study points for this course are saved when the screen turns off.
		CountCourseScore.offScreenSavePoint(mDb, this, String.valueOf(mCourseID));
	}

	@Override
	public void onScreenSave() {
		super.onScreenSave();
		 // After the screen turns back on, a positive total is uploaded only while online, and
		 // then counting starts again. If the total is zero or the device is offline, nothing is
		 // uploaded and counting is not restarted.
		 int totalScore = CountCourseScore.onCountCoursePoint(mDb, this, String.valueOf(mCourseID));
		 if(totalScore>0&&OBNetUtil.checkNet(this)){
			 mService.AddOBUserCourseTotalTime(OBLCourseCategoryActivity.class, String.valueOf(mCourseID),String.valueOf(totalScore));
			 CountCourseScore.startCountCoursePoint(mDb, this, String.valueOf(mCourseID));
		 }
	}

	@Override
	public void onHomeClicked() {
		super.onHomeClicked();
		// A home press ends the count and uploads it under the same conditions as onScreenSave.
		int totalScore = CountCourseScore.endCourseCountPoint(mDb, this, String.valueOf(mCourseID));
		if(totalScore>0&&OBNetUtil.checkNet(this)){
			 mService.AddOBUserCourseTotalTime(OBLCourseCategoryActivity.class, String.valueOf(mCourseID),String.valueOf(totalScore));
			 CountCourseScore.startCountCoursePoint(mDb, this, String.valueOf(mCourseID));
		 }
	}

	
}
