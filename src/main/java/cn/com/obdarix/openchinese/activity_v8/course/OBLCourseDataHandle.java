/*
 * Builds the course list screen for the main course activity, fills it with course items, shows a
 * tip when there are none, and loads more vod courses page by page as the user scrolls. onScroll
 * records the last visible position. When scrolling stops at the end and fewer items are held than
 * the remote total, onScrollStateChanged sets a loading flag and asks the activity for the page
 * that starts at the current size. fillVodCourseData clears that flag and either replaces the list
 * or appends to it. A tap on an item opens the media player for that course.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBMediaPlayer;
import cn.com.obdarix.openchinese.bean.CourseItem;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.views.adapter.OBCourseListAdapter;

import java.util.ArrayList;

/**
 * Acts as its own ListView's click and scroll listener; findView hands the inflated layout to the
 * activity for placement.
 */
public class OBLCourseDataHandle implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	private OBCourseListAdapter mAdapter;
	private ListView mListView;
	private View mView;
	private OBLCourseMainActivity mActivity;
	private TextView noCourseTips;
	private View mDividerView;
	/**
	 * Holds -1 while nothing is visible; this index counts the footer view too.
	 */
	private int mLastVisibleItem = -1;

	/**
	 * Stays 0 until the first fillVodCourseData, so no page can be requested before then.
	 */
	private int mRemoteVodCourseItemTotal = 0;
	/** Whether a vod course page has been requested and its data has not yet arrived. */
	private boolean isVodCourseLoading = false;

	private ArrayList<CourseItem> mCourseItem;

	public OBLCourseDataHandle(Activity activity) {
		super();
		// The cast throws for any other activity type, which is needed because this class calls
		// getStudentCode, requestVodCourseData and mService on it.
		mActivity = (OBLCourseMainActivity) activity;
		mView = mActivity.getLayoutInflater().inflate(R.layout.course_list_fragment, null);
		initView();
	}
	
	public View findView(){
		return mView;
	}
	
	private void initView(){
		mListView = (ListView)mView.findViewById(R.id.course_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		noCourseTips = (TextView)mView.findViewById(R.id.noCourseTips);
		noCourseTips.setVisibility(View.GONE);

		// 为 ListView 添加底部视图
		if(mDividerView != null) {
			mListView.removeFooterView(mDividerView);
		}
		mDividerView = LayoutInflater.from(mActivity).inflate(R.layout.ob_listview_footview, null);
		// The footer is added as not selectable, so a tap on it never reaches onItemClick.
		mListView.addFooterView(mDividerView, null, false);
		
		// mCourseItem is still null here, so only the current-profession tip check takes effect.
		setCourseData();
	}
	
	/** A failed page request: the next scroll may ask again. */
	public void cancelVodCourseLoading() {
		isVodCourseLoading = false;
	}

	public int getCourseCount() {
		return mCourseItem != null ? mCourseItem.size() : 0; 
	}
	
	/**
	 * Example: with a total of 50, a call with offset 20 and 20 items grows the held list from 20
	 * to 40 and only notifies the adapter.
	 */
	public void fillVodCourseData(int remoteVodCourseItemTotal , int offset, ArrayList<CourseItem> courseItems){
		mRemoteVodCourseItemTotal = remoteVodCourseItemTotal;
		isVodCourseLoading = false;
		// The items are copied into a new list so the adapter does not hold the caller's list;
		// a later page (offset > 0) is added to the items already shown.
		if (offset == 0 || mCourseItem == null) mCourseItem = new ArrayList<CourseItem>();
		
		for(CourseItem item : courseItems) {
			mCourseItem.add(item);
		}
		// a later page: the adapter holds mCourseItem, so the list keeps its place
		if (offset > 0 && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		// For a first page, or before any adapter exists, a fresh adapter is set, which resets the
		// scroll position.
		mAdapter = new OBCourseListAdapter(mActivity, mCourseItem);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Unlike the vod path, this always replaces the list and shows the tip for null or empty
	 * input; the tip text depends on whether a student code is set.
	 */
	public void fillCourseData(ArrayList<CourseItem> courseItem){
		mCourseItem = new ArrayList<CourseItem>();
		
		if (courseItem != null && courseItem.size() != 0) {
			noCourseTips.setVisibility(View.GONE);
		} else {
			noCourseTips.setVisibility(View.VISIBLE);
			if (mActivity.getStudentCode() != null && !"".equals(mActivity.getStudentCode())) {
				noCourseTips.setText(R.string.ob_course_no_course);
			} else {
				noCourseTips.setText(R.string.ob_course_no_course_rg);
			}
		}
		if (courseItem != null) {
			for (int i = 0; i < courseItem.size(); i++) {
				CourseItem courseItemData = (CourseItem) courseItem.get(i);
				mCourseItem.add(courseItemData);
			}
		}
		setCourseData();
	}

	/**
	 * 取得课程的数据
	 */
	public void setCourseData() {
		if (mCourseItem != null) {

			mAdapter = new OBCourseListAdapter(mActivity, mCourseItem);
			mListView.setAdapter(mAdapter);
		}
		if (mActivity.getCurrentProfession() == null) {
			// INVISIBLE keeps the tip's layout space but hides it, while its text is still
			// updated.
			noCourseTips.setVisibility(View.INVISIBLE);
			if (mActivity.getStudentCode() != null && !"".equals(mActivity.getStudentCode())) {
				noCourseTips.setText(R.string.ob_course_no_course);
			} else {
				noCourseTips.setText(R.string.ob_course_no_course_rg);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CourseItem courseItem = (CourseItem) parent.getAdapter().getItem(position);
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("videopath", courseItem.videoUrl);
		b.putString("videoname", courseItem.courseName);
		b.putInt("videoId", courseItem.courseId);
		b.putInt("isnet", 90001);
		b.putInt("fromWhere", 2);
		i.putExtras(b);
		i.setClass(mActivity, OBMediaPlayer.class);
		mActivity.startActivity(i);
		
		mActivity.mService.addUserActionCount(mActivity.getClass(), "", "", "", String.valueOf(courseItem.courseId), String.valueOf(12));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.v("CourseList" , "last visible item = " + mLastVisibleItem);
		Log.v("CourseList" , "remote total = " + mRemoteVodCourseItemTotal);
		Log.v("CourseList" , "geted vod list size = " + getCourseCount());
		// Paging needs a list to measure, so nothing happens before the first fill.
		if (mCourseItem == null) return;
		
		if(scrollState == SCROLL_STATE_IDLE) { // 滚动停止
			// Example: with 20 items and the footer at index 20, a last visible index of 19 or 20
			// triggers a request if the total exceeds 20 and no page is pending.
			if(mCourseItem.size() - 1 <= mLastVisibleItem && 
					mCourseItem.size() < mRemoteVodCourseItemTotal && !isVodCourseLoading) { // 滚到底部
				// 获取新的数据
				isVodCourseLoading = true;
				int offset = mCourseItem.size();
				int count = mActivity.getResources().getInteger(R.integer.get_vod_course_list_default_count);
				// The flag is already set, so further scroll stops cannot request the same offset
				// twice.
				mActivity.requestVodCourseData(offset, count);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(visibleItemCount <= 0) { // 没有条目
			mLastVisibleItem = -1;
		} else {
			// Example: first visible 15 with 6 visible gives a last visible index of 20.
			mLastVisibleItem = firstVisibleItem + visibleItemCount - 1; // 最后一个显示的条目
		}
	}

	/**
	 * Score counting starts only when the network check passes, while the category screen opens
	 * either way, after the page-view action is sent.
	 */
	private void forwardActivity(CourseItem item) {
		if(OBNetUtil.checkNet(mActivity)) {
			CountCourseScore.startCountCoursePoint(OBDataUtils.getInstance(mActivity), mActivity, String.valueOf(item.courseId));
		}
		Intent i = new Intent(mActivity, OBLCourseCategoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("couserId", item.courseId);
		bundle.putString("courseName", item.courseName);
		i.putExtras(bundle);
		((OBLCourseMainActivity) mActivity).title = "learnbar_course_pv";
		mActivity.args = new String[] { "10200",String.valueOf(item.courseId),"1" };
		mActivity.sendUserAction(((OBLCourseMainActivity) mActivity).title, mActivity.args);
		mActivity.startActivity(i);
	}
}
