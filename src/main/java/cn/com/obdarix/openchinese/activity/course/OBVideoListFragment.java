/*
 * Shows a course's videos and turns start and pause requests from the list adapter into calls to
 * OBDownloadService. onAttach registers the fragment with the host OBCourseCategoryActivity as its
 * update listener. onActivityCreated finds the views and reads the course and user identifiers,
 * and setVideoData builds the adapter, handing it dealHandler. netChangeState is shared by the
 * fragment, the host and the adapter: SuccessHandler rewrites the copies from each message, and
 * onUpdateViewListener pushes the fragment's value into the adapter. setVideoData needs
 * onActivityCreated to have run first, since it uses mListView.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBBaseFragment;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.adapter.OBCourseVideoListAdapter;

import java.util.ArrayList;

public class OBVideoListFragment extends OBBaseFragment implements
		ISUpdateViewListener {

	
	private static final String TAG="OBVideoListFragment";
	SuccessHandler dealHandler = null;							//下载请求后的回调函数
	private OBCourseVideoListAdapter mAdapter;
	private ListView mListView;
	private TextView mTipTextView;								//空视频时提示文字
	public  ArrayList<VideoItem> mVideoList;					//视频数据源
	private OBCourseCategoryActivity mActivity;					//上下文
	UIUtils mUIUtils;
	String courseName = null;									//课程名称
	String courseId = null;										//课程编号
	String userId = null;										//用户id
	String studentCode = null;									//学生编号
	OBDataUtils dbUtil = null;									//数据库util类
	OBSDCardFileUtil sdCardUtil = null;							//sd卡util类
	boolean netChangeState = false;								//网络改变时的状态
	

	@Override
	public void onAttach(Activity aty) {
		super.onAttach(aty);
		mActivity = (OBCourseCategoryActivity) getActivity();
		mActivity.setISUpdateViewListenener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.course_video_list, container, false);
	}

	// 页面加载完成后执行：初始化View及所需的数据
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();																  // 初始化view

		// Created on the main thread here, so its messages are handled on the main thread. It must
		// exist before setVideoData runs, or no adapter is built.
		dealHandler = new SuccessHandler();							        	// 初始化handler
		courseName = ((OBCourseCategoryActivity) this.getActivity()).getmCourseName();
		courseId = String.valueOf(((OBCourseCategoryActivity) this.getActivity()).getmCourseID());
		userId = this.mActivity.getUserID();
		studentCode = this.mActivity.getStudentCode();
		dbUtil = OBDataUtils.getInstance(this.getActivity());
		mUIUtils = UIUtils.getInstance();
		sdCardUtil = new OBSDCardFileUtil();
		netChangeState = ((OBCourseCategoryActivity) this.getActivity()).isNetChangeState();
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void findView() {
		mListView = (ListView) getView().findViewById(R.id.course_video_list);
		mTipTextView = (TextView) getView().findViewById(R.id.novideotip);
	}

	@Override
	public void onFragmentDataLoad(Object obj) {
		super.onFragmentDataLoad(obj);
		ArrayList<VideoItem> videoItems = (ArrayList<VideoItem>) obj;
		this.setVideoData(videoItems);
	}


	public void setVideoData(ArrayList<VideoItem> items) {
		mVideoList = items;
		// Re-read from the host so the new adapter starts with the host's latest flag rather than
		// the value seen in onActivityCreated.
		netChangeState = ((OBCourseCategoryActivity) getActivity()).isNetChangeState();

		// 如果请求后的回调函数，课编号，课名,userID,studentCode不为空,初始化适配器
		if (dealHandler != null && courseId != null && courseName != null
				&& userId != null &&  studentCode != null) {
			mAdapter = new OBCourseVideoListAdapter(getActivity(), items,
					dealHandler, courseId, courseName, studentCode, userId,netChangeState);
		}
		mListView.setEmptyView(mTipTextView);											//设置空时以什么提示

		// If the adapter was not rebuilt, this sets whatever mAdapter held before, possibly null.
		// With a null or empty adapter the tip text is shown instead.
		mListView.setAdapter(mAdapter);
		mListView.setTextFilterEnabled(true);
		// The scroll callbacks below have empty bodies.
		mListView.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	

	private void printLog(String logMsg) {}
	/**   
	 * @category 处理下载的handler
	 */
	public final class SuccessHandler extends Handler {
		String filePath;

		/**
		 * msg.obj must be an OBDownloadFile, and the fragment must be attached, since
		 * getActivity() is dereferenced.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 300023: // 下载视频

					OBDownloadFile startloadFile = (OBDownloadFile) msg.obj;
					// arg1 110101 sets the flag true; 101010 and every other value set it false.
					// The result is written back to the host so later setVideoData calls read the
					// same value.
					if (msg.arg1 == 110101) {
						netChangeState = true;
						((OBCourseCategoryActivity)getActivity()).setNetChangeState(netChangeState);
						
					}else if(msg.arg1 == 101010){
						netChangeState = false;
						((OBCourseCategoryActivity)getActivity()).setNetChangeState(netChangeState);
					}else{
						netChangeState = false;
						((OBCourseCategoryActivity)getActivity()).setNetChangeState(netChangeState);
					}
					mAdapter.setmNetChangeState(netChangeState);
					mAdapter.notifyDataSetChanged();
					// The service gets tasktype downloadTask and a Bundle under taskobject that
					// holds the file under downloadObject.
					Intent startDownload = new Intent(getActivity(), OBDownloadService.class);
					startDownload.putExtra("tasktype", "downloadTask");
					Bundle objectBundle = new Bundle();
					objectBundle.putSerializable("downloadObject", startloadFile);
					startDownload.putExtra("taskobject", objectBundle);

					getActivity().startService(startDownload);
				 		
 					break;

				case 300024:	// 暂停下载

					OBDownloadFile pauseloadFile = (OBDownloadFile) msg.obj;			
					// Unlike the download case, this branch updates only the fragment's and the
					// adapter's copies of the flag, not the host's.
					if (msg.arg1 == 110101) {
						netChangeState = true;
					}else if(msg.arg1 == 101010){
						netChangeState = false;
					}else{
						netChangeState = false;
					}
					
					mAdapter.setmNetChangeState(netChangeState);
					mAdapter.notifyDataSetChanged();
					// The intent has the same extras layout as the download case, including
					// tasktype downloadTask.
					Intent pauseDownload = new Intent(getActivity(), OBDownloadService.class);
					pauseDownload.putExtra("tasktype", "downloadTask");
					Bundle objectBundleP = new Bundle();
					objectBundleP.putSerializable("downloadObject", pauseloadFile);
					pauseDownload.putExtra("taskobject", objectBundleP);
					getActivity().startService(pauseDownload);

					break;
				}// swtich
		}
	}
	public void onUpdateViewListener() { // 网络改变时,通知视频适配器（netChangeState）
				// The listener is registered in onAttach, before any adapter exists, hence the
				// guard. The fragment's own flag is pushed here, not a fresh value read from the
				// host.
				if (mAdapter != null) {
					mAdapter.setmNetChangeState(netChangeState);
					mAdapter.notifyDataSetChanged();
				}
	}

}
