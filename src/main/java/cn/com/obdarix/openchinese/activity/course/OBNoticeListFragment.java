/*
 * Lists a course's notices inside OBCourseCategoryActivity, which fetches them page by page.
 * onAttach keeps the host. onStart builds an empty list and its adapter, and onFragmentDataLoad
 * appends each page the host delivers. onListViewScrollLoadingData asks the host for the next page
 * while fewer notices are held than the host's total. A tap on a row opens
 * OBCourseNoticeDetailActivity for that notice. Because every onStart replaces the list, data must
 * arrive after onStart.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBBaseFragment;
import cn.com.obdarix.openchinese.bean.NoticeItem;
import cn.com.obdarix.openchinese.inteface.IScrollLoadListener;
import cn.com.obdarix.openchinese.views.adapter.OBCourseNoticeAdapter;

import java.util.ArrayList;

public class OBNoticeListFragment extends OBBaseFragment implements AdapterView.OnItemClickListener,IScrollLoadListener{
	private 	OBCourseCategoryActivity mCategoryActivity;
	private OBCourseNoticeAdapter mAdapter;
	private ArrayList<NoticeItem> mNoticeItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		return inflater.inflate(R.layout.course_notice_list, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		findView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is placed in any other activity; both
		// the detail launch and the paging read this field.
		mCategoryActivity = (OBCourseCategoryActivity) activity;
	}
    
	
	/**
	 * 数据加载完成后追加通知并刷新列表。
	 */
	@Override
	public void onFragmentDataLoad(Object obj) {		
		super.onFragmentDataLoad(obj);
		// obj must be an ArrayList of NoticeItem; a null obj makes addAll throw.
		ArrayList<NoticeItem> noticeItems = (ArrayList<NoticeItem>)obj;
		mNoticeItems.addAll(noticeItems);
		mAdapter.notifyDataSetChanged();
	}
	
	private void findView() {
		mNoticeItems = new ArrayList<NoticeItem>();
		mAdapter = new OBCourseNoticeAdapter(getActivity());	
		mListView = (ListView)getView().findViewById(R.id.course_notice_list);
		mAdapter.setNoticeItems(mNoticeItems);
		setListAdapter(mAdapter);
		registerChangeDataListener(this);
		registerScrollListener();
		
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * 启动详细通知界面
	 * @param ni
	 */
	private void startNoticeDetail(NoticeItem ni){
		Intent intent = new Intent(getActivity(), OBCourseNoticeDetailActivity.class);
		Bundle bd = new Bundle();  
		bd.putSerializable("noticeItem", ni);
		// These three keys are what the detail activity receives; the student code comes from the
		// host's current profession, which must be non-null.
		bd.putString("studentCode", this.mCategoryActivity.getCurrentProfession().jStudentCode);
		bd.putInt("courseId", this.mCategoryActivity.mCourseID);
		intent.putExtras(bd);
		startActivity(intent);
	}
	
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adp = parent.getAdapter();
        // Items come from the adapter set in findView, so getItem must return a NoticeItem.
        NoticeItem ni = (NoticeItem)adp.getItem(position);
        startNoticeDetail(ni);
    }

	@Override
	public void onListViewScrollLoadingData() {
		// Example: with a total of 25 and 20 notices held, the page index moves on and a request
		// is sent; at 25 nothing is requested. The index is advanced before requestCourseCategory
		// is called.
		if (mNoticeItems.size() < mCategoryActivity.getmTotalCount()) {
			mCategoryActivity.autoIncreaseNoticePageIndex();
			mCategoryActivity.requestCourseCategory();
		}
	}

	
}
