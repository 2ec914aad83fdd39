/*
 * Builds and runs the paged notice list shown inside OBLCourseCategoryActivity. The constructor
 * inflates the list, attaches a hidden load-more footer and binds mNoticeItems to the adapter. The
 * activity calls initNoticeData to reset the list and fillNoticeData to append each page. The
 * footer button asks the activity for the next page, and an item tap opens the detail screen and
 * marks the notice read on screen.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.NoticeItem;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.views.adapter.OBCourseNoticeAdapter;

import java.util.ArrayList;

public class OBLCourseNoticeHandle implements AdapterView.OnItemClickListener,View.OnClickListener {

	private View mView;
	private OBCourseNoticeAdapter mAdapter;
	private OBLCourseCategoryActivity mCategoryActivity;
	private ArrayList<NoticeItem> mNoticeItems;
	private int mTotalCount;
	
	private ListView mListView;
	
	private View mFooterView;
	private Button mFooterLoadBtn;

	public OBLCourseNoticeHandle(Activity activity) {
		// The cast requires the host to be an OBLCourseCategoryActivity; any other activity throws
		// ClassCastException here.
		mCategoryActivity = (OBLCourseCategoryActivity)activity;
		mView = mCategoryActivity.getLayoutInflater().inflate(R.layout.course_notice_list, null);
		
		initView();
	}
	
	public View findView() {
		return mView;
	}
	
	/** 初始化通知数据*/
	public void initNoticeData() {
		// Clears the list and puts back the footer if an earlier fill removed it after everything
		// had loaded; it stays hidden until the next fill decides.
		mNoticeItems.clear();
		if (mListView.getFooterViewsCount()==0) {
			mListView.addFooterView(mFooterView);
			mFooterView.setVisibility(View.GONE);
		}
	}
	
	/** 填充通知数据*/
	public void fillNoticeData(ArrayList<NoticeItem> noticeItems,int totalCount) {
		mTotalCount = totalCount;
		mNoticeItems.addAll(noticeItems);
		// For example, with a total of 25, two pages of 10 give 20 < 25 and the footer shows; a
		// third page of 5 reaches 25, so the footer is hidden and removed.
		if (mNoticeItems.size() < mTotalCount) {
			mFooterView.setVisibility(View.VISIBLE);
		}else {
			mFooterView.setVisibility(View.GONE);
			mListView.removeFooterView(mFooterView);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void initView() {
		
		mFooterView = LayoutInflater.from(mCategoryActivity).inflate(R.layout.ob_listview_footer, null);
		mFooterLoadBtn = (Button) mFooterView.findViewById(R.id.loadingBtn);
		mFooterLoadBtn.setOnClickListener(this);
		// The same list instance is handed to the adapter, so adding, clearing and
		// notifyDataSetChanged are enough to refresh it.
		mNoticeItems = new ArrayList<NoticeItem>();
		mAdapter = new OBCourseNoticeAdapter(mCategoryActivity);
		
		mListView = (ListView) mView.findViewById(R.id.course_notice_list);
		// Added before setAdapter, which older ListView versions require for footers.
		mListView.addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
		mAdapter.setNoticeItems(mNoticeItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void startNoticeDetail(NoticeItem noticeItem) {
		
		Intent intent = new Intent(mCategoryActivity, OBLCourseNoticeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("noticeItem", noticeItem);
		// The keys must match those read in OBLCourseNoticeDetailActivity.getIntentDate.
		bundle.putString("studentCode", mCategoryActivity.getCurrentProfession().jStudentCode);
		bundle.putInt("courseId", mCategoryActivity.mCourseID);
		intent.putExtras(bundle);
		mCategoryActivity.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/**通知点击次数来统计积分 */
		if(mCategoryActivity.getmDb()!=null&&String.valueOf(mCategoryActivity.getmCourseID())!=null){
			CountCourseScore.perClickUpdate(mCategoryActivity.getmDb(), mCategoryActivity, String.valueOf(mCategoryActivity.getmCourseID()));
		}
		
		NoticeItem noticeItem = (NoticeItem) (parent.getAdapter()).getItem(position);
		startNoticeDetail(noticeItem);
		// Only an unread notice (status 0) changes. The row icon and the item's status are updated
		// locally after the detail screen starts, so scrolling back shows it as read.
		if (noticeItem.getNoticeStudyStatus() == 0) {
			view.findViewById(R.id.noticeNewIcon).setVisibility(View.GONE);
			view.findViewById(R.id.noticeIcon).setBackgroundDrawable(OBUtil.getDrawable(mCategoryActivity, R.drawable.img_course_notice_icon));
			noticeItem.setNoticeStudyStatus(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadingBtn:
			/**通知点击分页来统计积分 */
			if(mCategoryActivity.getmDb()!=null&&String.valueOf(mCategoryActivity.getmCourseID())!=null){
				CountCourseScore.perClickUpdate(mCategoryActivity.getmDb(), mCategoryActivity, String.valueOf(mCategoryActivity.getmCourseID()));
			}
			
			// Advances the page index before requesting; fillNoticeData then appends the new page
			// instead of replacing the list.
			mCategoryActivity.autoIncreaseNoticePageIndex();
			mCategoryActivity.requestCourseCategory();
			break;
		default:
			break;
		}
	}

}
