/*
 * Course detail screen with four action-bar tabs: video, documents, homework and notices. Each tab
 * listener adds its own fragment to R.id.fragmentView when selected, removes it when unselected,
 * and then calls requestCourseCategory. That method looks at which tab is selected and sends one
 * service request. receiveResponse passes the returned list to the fragment registered through
 * setIFragmentDataloadLisenter, but only if that fragment's type matches the task. Course id and
 * name come from the launching intent's extras. Notices are paged 15 at a time. While the screen
 * is in the foreground, a receiver logs connectivity changes and passes background-task broadcasts
 * to the registered update-view listener.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseDocListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseExamTaskListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseNoticePdfListResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseVideoListResponse;
import cn.com.obdarix.openchinese.inteface.IFragmentDataLoadListener;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

/**
 * 课程 分类 activity class
 * 
 *
 */
public class OBCourseCategoryActivity extends OBServiceMainActivity {
	/**
	 * The tag text is the base class name, so this screen's log lines appear under that tag.
	 */
	private final static String TAG = "OBServiceMainActivity";
	public int mCourseID;
	private String mCourseName;
	//开始索引标志变量
	private int mNoticeStartIndex = 1;
	private ActionBar.Tab mVideoTab, mDocTab, mHomeworkTab, mNoticeTab;
	private Fragment mVideoFragment, mDocFragment, mHomeworkFragment,mNoticeFragment;
	/**
	 * Holds only the last fragment that registered itself. receiveResponse checks its type before
	 * passing data on.
	 */
	private IFragmentDataLoadListener  mLoadListener;
	private ISUpdateViewListener mUpdateViewListener;
	/**
	 * Set only from notice responses, to the server's total record count, and read through
	 * getmTotalCount.
	 */
	private int mTotalCount;
	/**
	 * The wifi-connected branch of the receiver clears this flag; in this class it becomes true
	 * only through the setter.
	 */
	private boolean netChangeState = false;
	

	public boolean isNetChangeState() {
		return netChangeState;
	}


	public void setNetChangeState(boolean netChangeState) {
		this.netChangeState = netChangeState;
	}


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


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setContentView(R.layout.loadinglist_layout);
		// Must run before setActionBarTitle, because the title is the course name read here.
		// findView then builds the tabs, whose selection listeners trigger the first request.
		getIntentData();
		findView();
		setActionBarTitle(mCourseName);
		setActionBarBg(OBUtil.getDrawable(this,R.drawable.img_actionbar_background));
	}
	
	/**
	 * 获取传递过来的 课程id数据
	 */
	private void getIntentData(){
		// The activity must be started with extras; getExtras() returning null would throw here.
		// The key "couserId" must be spelled exactly as the sender wrote it, and a missing id
		// reads as 0.
		Bundle bundle = getIntent().getExtras();
		mCourseID    = bundle.getInt("couserId");
		mCourseName	 = bundle.getString("courseName");
	}
	
	@Override
	public void initLoadData() {
		super.initLoadData();
		// Repeats the request for the currently selected tab. This matters when the tab's first
		// selection ran while mService was still null and so sent nothing.
		requestCourseCategory();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		//reset notice page index
		mNoticeStartIndex = 1;
	}

	@Override
	public void receiveResponse(Intent paramIntent, TaskType paramTaskType,
			String paramString, BusinessResponse paramBusinessResponse) {
		// The task checks are independent ifs. cancelLoadingProgress at the end runs for every
		// response, including task types not handled here.
		super.receiveResponse(paramIntent, paramTaskType, paramString, paramBusinessResponse);

		//获取相应数据
		if(paramTaskType == TaskType.Get_Course_Video_List){
			GetCourseVideoListResponse response = (GetCourseVideoListResponse) paramBusinessResponse;
			// If the user switched tabs before this response arrived, the registered listener is
			// another fragment type and the list is dropped.
			if(mLoadListener instanceof OBVideoListFragment)
				mLoadListener.onFragmentDataLoad(response.getCoursesList());
		}
		if(paramTaskType == TaskType.Get_Course_Doc_PDF_List){
			GetCourseDocListResponse response2 = (GetCourseDocListResponse) paramBusinessResponse;
			if(mLoadListener instanceof OBDocListFragment)
				mLoadListener.onFragmentDataLoad(response2.getDocCorrectList());
		}
		if(paramTaskType == TaskType.Get_Course_Exam_Task_List){
			GetCourseExamTaskListResponse response3 = (GetCourseExamTaskListResponse)paramBusinessResponse;
			if(mLoadListener instanceof OBHomeWorkListFragment)
				mLoadListener.onFragmentDataLoad(response3.getExamTaskList());
		}
		if(paramTaskType == TaskType.Get_Course_Notice_PDF_List){
			GetCourseNoticePdfListResponse response4 = (GetCourseNoticePdfListResponse)paramBusinessResponse;
			// The total is stored even when the notice fragment is not the registered listener.
			mTotalCount = response4.getTotalRecords();
			if(mLoadListener instanceof OBNoticeListFragment)
				mLoadListener.onFragmentDataLoad(response4.getNoticeList());
		}
		cancelLoadingProgress();
		
	}
	
	
	/**
	 * 获取标签 tab
	 * 
	 * @param title 标签标题
	 * @return ActionBar.Tab
	 */
	private ActionBar.Tab getActionBarTab(String title){
		ActionBar.Tab tab = mActionBar.newTab();
		tab.setText(title);
		return tab;
	}
	
	/**
	 * 初始化
	 */
	private void findView() {
		// Tab indices follow the addTab order below: 0 video, 1 documents, 2 homework, 3 notices.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		mVideoTab     = getActionBarTab(getResources().getString(R.string.ob_course_navigation_video));
		mDocTab       = getActionBarTab(getResources().getString(R.string.ob_course_navigation_doc));
		mHomeworkTab  = getActionBarTab(getResources().getString(R.string.ob_course_navigation_test));
		mNoticeTab	   = getActionBarTab(getResources().getString(R.string.ob_course_navigation_notice));
		
		// Each fragment is created once and held by its listener, so switching tabs reuses the
		// same instance instead of building a new one.
		mVideoFragment    = new OBVideoListFragment();
		mDocFragment      = new OBDocListFragment();
		mHomeworkFragment = new OBHomeWorkListFragment();
		mNoticeFragment   = new OBNoticeListFragment();
		
		mVideoTab.setTabListener(new TabVideoListener(mVideoFragment));
		mDocTab.setTabListener(new TabDocListener(mDocFragment));
		mHomeworkTab.setTabListener(new TabHomeWorkListener(mHomeworkFragment));
		mNoticeTab.setTabListener(new TabNoticeListener(mNoticeFragment));
		
		mActionBar.addTab(mVideoTab);
		mActionBar.addTab(mDocTab);
		mActionBar.addTab(mHomeworkTab);
		mActionBar.addTab(mNoticeTab);
		
		mActionBar.setSelectedNavigationItem(0);
		
	}

	
	/**
	 *  添加video doc 列表 fragment
	 *  TabVideoListener 类 主要监听处理点击 tab 事件
	 *
	 */
	private class TabVideoListener implements ActionBar.TabListener {
        private Fragment mFragment;
        
        private TabVideoListener(Fragment fragment) {
            mFragment = fragment;
        }
      

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			 // Adding on select and removing on unselect keeps one tab fragment in the container.
			 // Reselecting does nothing, so it sends no second request.
			 ft.add(R.id.fragmentView, mFragment);
			requestCourseCategory();
			
		}
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(mFragment);	
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}
		
		
	}
	
	/**
	 * TabDocListener 类 主要监听处理 doc列表 tab事件
	 * @see TabVideoListener
	 *
	 */
	private class TabDocListener implements ActionBar.TabListener {
		private Fragment mFragment;
		private TabDocListener(Fragment fragment){
			mFragment = fragment;
		}
		
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			 ft.add(R.id.fragmentView, mFragment);
			 requestCourseCategory();
		}
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(mFragment);
			
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}
		
	}
	
	
	/**
	 * 作业列表tab 事件
	 *
	 */
	private class TabHomeWorkListener implements ActionBar.TabListener {
		private Fragment mFragment;
		private TabHomeWorkListener(Fragment fragment){
			mFragment = fragment;
		}
		
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			 ft.add(R.id.fragmentView, mFragment);
			 // Selecting homework also restarts notice paging, so the next notice request asks for
			 // page 1 unless the index is advanced first.
			 mNoticeStartIndex = 1;
			 requestCourseCategory();
		}
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(mFragment);
		
			
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}
		
	}
	
	
	/**
	 * 课程公告列表tab事件监听器
	 * 
	 *
	 */
	private class TabNoticeListener implements ActionBar.TabListener{
		private Fragment mFragment;
		private TabNoticeListener(Fragment fragment){
			mFragment = fragment;
		}
		
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			 ft.add(R.id.fragmentView, mFragment);
			requestCourseCategory();
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(mFragment);
			
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}
		
	}
	
	/**
	 * 发起网络请求
	 */
	public void requestCourseCategory(){
		// The profession item is passed on without a check, and each request method reads its
		// jStudentCode field.
		OBUserProfessionItem userProfessionItem = getCurrentProfession();
		
		//Tab active
		ActionBar.Tab mActiveTab = mActionBar.getSelectedTab();
		// With no service yet, nothing is sent and no progress dialog appears; initLoadData sends
		// the request later.
		if(mService != null){
			showLoadingProgress(this, R.string.ob_loading_tips);
			// The active tab equals only one of the four tab objects, so at most one request is
			// sent per call.
			if(mActiveTab == mVideoTab){
				requestVideoList(userProfessionItem);
			}
			if(mActiveTab == mDocTab){
				requestDocList(userProfessionItem);
			}
			if(mActiveTab == mHomeworkTab){
				requestHomeworkList(userProfessionItem);
			}
			if(mActiveTab == mNoticeTab)
				requestNoticeList(userProfessionItem);
		}
	}
	
	/**
	 * request video correct list
	 * @param userProfessionItem 
	 */
	public void requestVideoList(OBUserProfessionItem userProfessionItem){
		// Asks for page 1 with 1000 items, sorted ascending, so the whole list arrives in one
		// response. The empty string is passed unchanged.
		mService.getCourseVideoList(OBCourseCategoryActivity.class,
				userProfessionItem.jStudentCode,  // 学号
				String.valueOf(mCourseID),        // 课程id
				"", 
				"ASC",                            // 排序顺序: ASC: 升序DESC: 降序
				 "1",                             // 页码
				"1000");                          // 每页数据量
	}

	/**
	 * request doc correct list
	 * @param userProfessionItem
	 */
	public void requestDocList(OBUserProfessionItem userProfessionItem){
		mService.getCourseDocPDFList(OBCourseCategoryActivity.class, userProfessionItem.jStudentCode, String.valueOf(mCourseID), "", "ASC", "1","1000");
	}
	
	/**
	 * request homework task list
	 * @param userProfessionItem
	 */
	public void requestHomeworkList(OBUserProfessionItem userProfessionItem){
		// Uses the same single page of 1000 as video and documents, but passes an empty sort order
		// instead of "ASC".
		mService.getCourseExamTaskList(OBCourseCategoryActivity.class, userProfessionItem.jStudentCode, String.valueOf(mCourseID), "", "", "1","1000");
	}
	/**
	 * request notice list
	 * @param userProfessionItem
	 */
	public void requestNoticeList(OBUserProfessionItem userProfessionItem){
		// Requests page mNoticeStartIndex of size 15. For example, after two calls to
		// autoIncreaseNoticePageIndex the page is 3, which covers records 31 to 45.
		mService.getCourseNoticePDFList(OBCourseCategoryActivity.class,userProfessionItem.jStudentCode,String.valueOf(mCourseID),	 	"",    "", String.valueOf(mNoticeStartIndex),	String.valueOf(15)); 
	}
	
	/**
	 * 设置 listener 实际为设置 自定义 listener
	 * @param dataLoadListener
	 */
	public void setIFragmentDataloadLisenter(IFragmentDataLoadListener dataLoadListener){
		// Each call replaces the previous listener; only the latest fragment receives responses.
		mLoadListener = dataLoadListener;
	}
	
	
	public void setISUpdateViewListenener(ISUpdateViewListener updateViewListenener){
		this.mUpdateViewListener = updateViewListenener;
	}
	
	/**
	 * for Scroll load more data,the start index wo definite, the function default
	 * automatic increase by one
	 */
	public void autoIncreaseNoticePageIndex(){
		// Only moves the counter; the caller then has to call requestNoticeList to fetch the next
		// page.
		mNoticeStartIndex++;  
	}
	
	public int getmTotalCount() {
		return mTotalCount;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so broadcasts are handled only while
		// this screen is in the foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 检测网络切换的广播
		filter.addAction("cn.com.obdarix.meos.logic.thread.start");
		filter.addAction("cn.com.obdarix.meos.logic.thread.error");
		filter.addAction("cn.com.obdarix.meos.logic.thread.success");
		this.registerReceiver(netReceiver, filter);
	}

	@Override
	protected void onPause() {
		if (netReceiver != null) {
			this.unregisterReceiver(netReceiver);
		}
		super.onPause();
	}
	
	protected BroadcastReceiver netReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 检测网络切换的广播
			if (ConnectivityManager.CONNECTIVITY_ACTION
					.equals(intent.getAction())) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				// The connectivity branch only logs. Its one effect on state is clearing
				// netChangeState when wifi is connected.
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					NetworkInfo mobNetInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

					if (mobNetInfo != null && NetworkInfo.State.CONNECTED == mobNetInfo.getState()) {
						Log.d(TAG, "当前连接网络为MOBILE网络");
					}

					NetworkInfo wifiNetInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					if (NetworkInfo.State.CONNECTED == wifiNetInfo.getState()) {
						Log.d(TAG, "当前连接网络为wifi网络");
						if(netChangeState){
							netChangeState = false;
							Log.d(TAG, "当前网络重新切换为Wifi网络");
						}
					}
				}
			}
			
			// 后台任务状态广播,刷新界面
			if ("cn.com.obdarix.meos.logic.thread.start".equals(intent.getAction())) {
				Log.d(TAG, "The service is send broadcast");
				mUpdateViewListener.onUpdateViewListener();
			}
			if ("cn.com.obdarix.meos.logic.thread.error".equals(intent.getAction())) {
				mUpdateViewListener.onUpdateViewListener();
			}
			if ("cn.com.obdarix.meos.logic.thread.success".equals(intent.getAction())) {
				mUpdateViewListener.onUpdateViewListener();
			}
		}
	};
	
}
