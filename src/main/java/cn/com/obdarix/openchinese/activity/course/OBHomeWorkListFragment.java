/*
 * Shows a course's homework tasks in a list and opens the homework info screen for a tapped task.
 * The host must be an OBCourseCategoryActivity, since onAttach casts it and the course ID is read
 * from it. onStart finds the list view and creates the adapter, and onFragmentDataLoad later
 * copies the delivered task list into it. onFragmentDataLoad therefore has to arrive after
 * onStart.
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
import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.views.adapter.OBCourseHomeWorkAdapter;

import java.util.ArrayList;

public class OBHomeWorkListFragment extends OBBaseFragment implements
		AdapterView.OnItemClickListener{

	private ListView mListView;
	
	private OBCourseHomeWorkAdapter mAdapter;
	
	//题目信息
	private ArrayList<ExamTaskItem> mExamItems;
	//activity
	private OBCourseCategoryActivity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.course_homework_list, container,
				false);
	}
	
	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		// Any host of another type throws ClassCastException here.
		this.mActivity=(OBCourseCategoryActivity) mActivity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		findView();
		
	}

	/**
	 * Runs on every onStart, so a restart creates a new adapter that is empty until data is loaded
	 * again.
	 */
	private void findView() {
		mListView = (ListView) this.getView().findViewById(
				R.id.course_homework_list);
		mAdapter = new OBCourseHomeWorkAdapter(getActivity());
		
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onFragmentDataLoad(Object ob) {
		
		super.onFragmentDataLoad(ob);
		mExamItems=new ArrayList<ExamTaskItem>();
		// The loaded object must be an ArrayList of ExamTaskItem; its entries are copied into a
		// new list so later changes to the caller's list do not reach the adapter.
		ArrayList<ExamTaskItem> arrayList=(ArrayList<ExamTaskItem>) ob;
		for(int i=0;i<arrayList.size();i++){
			mExamItems.add(arrayList.get(i));
		}
		setHomewordData();
	}
	
	public void setHomewordData(){
	     mAdapter.setExamTaskItem(mExamItems);
	     mListView.setAdapter(mAdapter);
	     mListView.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View viewCurrent, int position,
			long id) {
		Adapter adapter = parent.getAdapter(); // 得到ListView的内容适配器
		// Reads the task from the list's adapter at the tapped position, so it matches what is
		// displayed.
		ExamTaskItem item = (ExamTaskItem) adapter.getItem(position);
		
		startHomeworkDetailActivity(item);
		
	}
	
	
	private void startHomeworkDetailActivity(ExamTaskItem item){
		Intent i=new Intent(getActivity(),OBHomeworkInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("homeworkTask", item);
		// The course ID comes from the host activity, so this fragment keeps no course state of
		// its own.
		bundle.putInt("courseId", mActivity.getmCourseID());
		i.putExtras(bundle);
		startActivity(i);
	}
}
