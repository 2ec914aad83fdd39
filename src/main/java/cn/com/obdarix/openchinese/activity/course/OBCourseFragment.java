/*
 * List fragment of courses shown inside OBCourseMainActivity. Course data arrives through
 * onFragmentDataLoad, is copied into a new list, and is bound with a fresh OBCourseListAdapter.
 * Views are looked up again in every onStart, which also rebinds any data already held. Tapping a
 * course opens OBCourseCategoryActivity, passing the course id and name as extras.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBBaseFragment;
import cn.com.obdarix.openchinese.bean.CourseItem;
import cn.com.obdarix.openchinese.views.adapter.OBCourseListAdapter;

import java.util.ArrayList;

/**
 * 课程fragment 
 *
 */
public class OBCourseFragment extends OBBaseFragment implements AdapterView.OnItemClickListener{
	
	private ListView 				mListView;
	private ArrayList<CourseItem> 	mCourseItem;
	private OBCourseListAdapter 	mAdapter;
	private OBCourseMainActivity 	mActivity;
	private View					mDividerView;
	private TextView               noCourseTips;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an OBCourseMainActivity; any other activity makes this cast throw.
		mActivity = (OBCourseMainActivity)activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, after onCreateView, so getView() is available. Any data already
		// loaded is rebound each time.
		findView();
	}

	private void findView() {
		
		mListView = (ListView)getView().findViewById(R.id.course_listview);
		mListView.setOnItemClickListener(this);
		noCourseTips = (TextView) getView().findViewById(R.id.noCourseTips);
		// The no-course tip is shown when isStudy is 0 and is not hidden anywhere in this
		// fragment.
		if(mActivity.isStudy == 0){
			noCourseTips.setVisibility(View.VISIBLE);
			noCourseTips.setText(R.string.ob_course_no_course);
		}
		
		// The old footer is removed before a new one is added, so repeated onStart calls leave
		// exactly one footer.
		if(mDividerView != null ){
			mListView.removeFooterView(mDividerView);
		}
		mDividerView =  LayoutInflater.from(getActivity()).inflate(R.layout.ob_listview_footview, null);
		mListView.addFooterView(mDividerView);
		setCourseData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.course_list_fragment, container, false);
	}
	
	@Override
	public void onFragmentDataLoad(Object ob) {
		super.onFragmentDataLoad(ob);
		// Each load replaces the held list rather than adding to it. A null argument would fail at
		// size().
		mCourseItem = new ArrayList<CourseItem>();
		ArrayList<CourseItem> courseItems = (ArrayList<CourseItem>)ob;
		for(int i = 0; i < courseItems.size(); i++){
			CourseItem courseItem = courseItems.get(i);
			mCourseItem.add(courseItem);
		}
		setCourseData();
	}
	
	/**
	 * 课程数据初始化
	 */
	public void setCourseData(){ 
		// Until the first load, the list stays null and no adapter is set.
		if (mCourseItem != null){
			mAdapter = new OBCourseListAdapter(getActivity(), mCourseItem);
			mListView.setAdapter(mAdapter);
		}
	}

	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	 	// The footer row has no data, so it returns null through the list's wrapped adapter, and
	 	// the null check ignores taps on it.
	 	CourseItem courseItem = (CourseItem) parent.getAdapter().getItem(position);
	 	if (courseItem == null) {
	 		return;
	 	}
	 	forwardActivity(courseItem);
	}
	
	/**
	 * forward param to CourseCategoryActivity
	 * @param courseItem  course item object
	 */
	private void forwardActivity(CourseItem courseItem){
	 	Intent intent = new Intent(getActivity(),OBCourseCategoryActivity.class);
		Bundle bundle = new Bundle();  //pass course id and name
		// These keys must match the ones read in OBCourseCategoryActivity.getIntentData, including
		// the spelling "couserId".
		bundle.putInt("couserId", courseItem.courseId);
		bundle.putString("courseName", courseItem.courseName);
		intent.putExtras(bundle);
		
		startActivity(intent);
		
	}
	
}
