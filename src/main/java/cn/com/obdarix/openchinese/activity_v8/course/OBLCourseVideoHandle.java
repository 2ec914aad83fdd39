/*
 * Builds the course video list page and binds a list of video items to an adapter that gets a
 * download handler, course and user identifiers and two network flags from the host activity. The
 * constructor inflates the layout, finds the views and reads those values; setVideoData must then
 * be called to create the adapter and attach it. Afterwards the activity calls
 * onUpdateViewListener to push fresh network flags into the adapter. The inner handler takes start
 * and pause messages that carry a download file, updates the shared netChangeState flag, refreshes
 * the list and passes the file to the download service.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.adapter_v8.OBLCourseVideoListAdapter;

import java.util.ArrayList;

public class OBLCourseVideoHandle implements AdapterView.OnItemClickListener,
		ISUpdateViewListener, AbsListView.OnScrollListener {

	private static final String TAG = "OBLCourseVideoHandle";
	private OBLCourseCategoryActivity mActivity;
	private ListView mListView;
	
	private TextView mEmptyView;
	
	public ArrayList<VideoItem> mVideoList;
	private View mView;
	private OBLCourseVideoListAdapter mAdapter;
	SuccessHandler dealHandler = null; // 处理加入下载任务成功后，通知
	String courseName = null;
	String courseId = null;
	String userId = null;
	String studentCode = null;
	 UIUtils mUIUtils;
	// 本地数据库存储相关类
	OBDataUtils dbUtil = null;
	// 本地sdcard文件处理工具类
	OBSDCardFileUtil sdCardUtil = null;
	// 当前网络状况
	boolean netChangeState = false;
	// 是否存在可用网络
	boolean isExistNet = true;

	public OBLCourseVideoHandle(Activity activity) {
		// The cast means only an OBLCourseCategoryActivity can be passed; any other Activity
		// throws ClassCastException here.
		mActivity = (OBLCourseCategoryActivity) activity;
		mView = mActivity.getLayoutInflater().inflate(
				R.layout.course_video_list, null);
		initView();
	}

	public View findView() {

		return mView;
	}

	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.course_video_list);
		mEmptyView= (TextView) mView.findViewById(R.id.novideotip);
		// initData runs after the views are found, so the handler and identifiers are set before
		// any call to setVideoData.
		initData();
	}

	private void initData() {
		dealHandler = new SuccessHandler();
		courseName = mActivity.getmCourseName();
		courseId = String.valueOf(mActivity.getmCourseID());
		userId = mActivity.getUserID();
		studentCode = mActivity.getStudentCode();
		dbUtil = OBDataUtils.getInstance(mActivity);
		mUIUtils = UIUtils.getInstance();
		sdCardUtil = new OBSDCardFileUtil();
		netChangeState = mActivity.isNetChangeState();
		isExistNet = mActivity.isExistNet();
	}

	/**
	 * 填充视频列表
	 * 
	 * @param videoList
	 */
	public void fillVideoData(ArrayList<VideoItem> videoList) {

		setVideoData(videoList);
	}
	
	public void setVideoData(ArrayList<VideoItem> videoItemList) {
		mVideoList = videoItemList;
		netChangeState = mActivity.isNetChangeState();
		isExistNet = mActivity.isExistNet();
		// Registers this object so the activity can later call onUpdateViewListener; each call of
		// setVideoData registers it again.
		mActivity.setISUpdateViewListenener(this);
		// A new adapter is built only when the handler and all four identifiers are non-null;
		// otherwise mAdapter keeps its previous value, which before the first successful build is
		// null, so the list shows mEmptyView.
		if(dealHandler != null && courseId != null && courseName != null && userId != null && studentCode != null) {
			mAdapter = new OBLCourseVideoListAdapter(mActivity,
					videoItemList, dealHandler, courseId, courseName,
					studentCode, userId, netChangeState, isExistNet);
		}
		mListView.setEmptyView(mEmptyView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		// 设置筛选器
		mListView.setTextFilterEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onUpdateViewListener() {

		if (mAdapter != null) {
			mAdapter.setmIsExistNet(mActivity.isExistNet());
			// This passes the field as last set by setVideoData or the handler, not a fresh read
			// from the activity as on the line above.
			mAdapter.setmNetChangeState(netChangeState);
			mAdapter.notifyDataSetChanged();
		}
	}

	// 开始下载和停止下载的handler
	public final class SuccessHandler extends Handler {
		String filePath;

		/**
		 * Runs on the thread of the looper this handler was created on, which is the thread that
		 * built this object.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 300023:
				OBDownloadFile startloadFile = (OBDownloadFile) msg.obj;
				// Only arg1 equal to 110101 sets the flag true; 101010 and every other value set
				// it false. This case also writes the flag back to the activity.
				if (msg.arg1 == 110101) {
					netChangeState = true;
					
					mActivity.setNetChangeState(netChangeState);

				} else if (msg.arg1 == 101010) {
					netChangeState = false;
					mActivity.setNetChangeState(netChangeState);
				} else {
					netChangeState = false;
					mActivity.setNetChangeState(netChangeState);
				}
				Log.d(TAG, "The current net is ==" + mActivity.isExistNet());
				// This needs setVideoData to have built the adapter before a message arrives.
				mAdapter.setmIsExistNet(mActivity.isExistNet());
				mAdapter.setmNetChangeState(netChangeState);
				mAdapter.notifyDataSetChanged();
				// 启动service服务，下载文件数据
				Intent startDownload = new Intent(mActivity,
						OBDownloadService.class);
				startDownload.putExtra("tasktype",
						"downloadTask"); // 启动下载任务
				Bundle objectBundle = new Bundle();
				objectBundle.putSerializable("downloadObject",
						startloadFile);
				startDownload.putExtra("taskobject",
						objectBundle);
				mActivity.startService(startDownload);

				break;
			
			// The flag is set by the same arg1 rule as the start case but is not written back to
			// the activity. The intent that follows uses the same task type and keys.
			case 300024:
				OBDownloadFile pauseloadFile = (OBDownloadFile) msg.obj;
				if (msg.arg1 == 110101) {
					netChangeState = true;

				} else if (msg.arg1 == 101010) {
					netChangeState = false;
				} else {
					netChangeState = false;
				}
				mAdapter.setmIsExistNet(mActivity.isExistNet());
				mAdapter.setmNetChangeState(netChangeState);
				mAdapter.notifyDataSetChanged();
				// 启动service服务，下载文件数据
				Intent pauseDownload = new Intent(mActivity,
						OBDownloadService.class);
				pauseDownload.putExtra("tasktype",
						"downloadTask");
				Bundle objectBundleP = new Bundle();
				objectBundleP.putSerializable("downloadObject",
						pauseloadFile);
				pauseDownload.putExtra("taskobject",
						objectBundleP);
				mActivity.startService(pauseDownload);
				break;
			
			default:
				break;
			}
		}
	}

	/**
	 * setVideoData registers this object as the list's scroll listener, and both scroll callbacks
	 * take no action.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
