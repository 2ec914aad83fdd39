/*
 * Shows a course's homework tasks as a list inside OBLCourseCategoryActivity and opens the chosen
 * task. The constructor inflates the layout and makes an empty adapter; the list stays empty until
 * fillHomeworkData hands in the items. A tap first updates course completion through
 * CountCourseScore with the host activity's database and course id, then starts
 * OBLHomeworkInfoActivity with the tapped item and that course id.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.views.adapter.OBCourseHomeWorkAdapter;

import java.util.ArrayList;

public class OBLCourseHomeworkHandle implements
		AdapterView.OnItemClickListener {

	private View mView;
	private ListView mListView;
	private ArrayList<ExamTaskItem> mExamItems;
	private OBCourseHomeWorkAdapter mAdapter;
	
	private OBLCourseCategoryActivity mActivity;
	
	
	
	/**
	 * The host must be an OBLCourseCategoryActivity, since its database and course id getters are
	 * used on each click; any other Activity fails this cast with a ClassCastException.
	 */
	public OBLCourseHomeworkHandle(Activity activity) {
		mActivity = (OBLCourseCategoryActivity) activity;
		// Inflated with no parent, so the caller must attach the view that findView returns.
		mView = mActivity.getLayoutInflater().inflate(R.layout.course_homework_list, null);
		InitView();
	}
	
	public View findView() {
		return mView;
	}
	
	private void InitView() {
		mListView = (ListView) mView.findViewById(R.id.course_homework_list);
		mAdapter = new OBCourseHomeWorkAdapter(mActivity);
	}
	
	public void fillHomeworkData(ArrayList<ExamTaskItem> examItems) {
			mExamItems = examItems;
			setHomewordData();
	}

	/**
	 * Each call hands the current list to the adapter and sets the adapter and click listener
	 * again, so calling it after a refill rebinds the list.
	 */
	public void setHomewordData() {
		mAdapter.setExamTaskItem(mExamItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read back from the list's own adapter by position, so it matches the row
		// that was tapped.
		ExamTaskItem examTaskItem = (ExamTaskItem) ((Adapter) parent.getAdapter()).getItem(position);
		//更新课程完成度
		if (mActivity.getmDb() != null && String.valueOf(mActivity.getmCourseID()) != null) {
			CountCourseScore.perClickUpdate(mActivity.getmDb(), mActivity, String.valueOf(mActivity.getmCourseID()));
		}
		startHomeworkDetailActivity(examTaskItem);
	}

	private void startHomeworkDetailActivity(ExamTaskItem examTaskItem) {
		Intent i = new Intent(mActivity, OBLHomeworkInfoActivity.class);
		Bundle bundle = new Bundle();
		// These keys are the same ones the result screen's answer-again button uses to open this
		// activity.
		bundle.putSerializable("homeworkTask", examTaskItem);
		bundle.putInt("courseId", mActivity.getmCourseID());
		i.putExtras(bundle);
		mActivity.startActivity(i);
	}

}
