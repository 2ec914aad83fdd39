/*
 * Shows the result of a homework submission, choosing between two layouts from the "isSubjective"
 * intent flag. The objective layout fills in the task name, score, answer counts and the current
 * date, and disables answering again once the counts reach their limit; the subjective layout
 * shows only the counts and a back button. Both back buttons and the answer-again button first
 * update course completion through CountCourseScore, then finish. Study time is tracked with
 * screen on/off and close-system-dialog receivers registered across the lifecycle, and counted
 * time is sent to the service when the network is up. initLoadData also adds a "submitHomework"
 * score.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.bean.exam.OBHomeworkExam;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.Date;

public class OBLCourseHomeworkResultActivity extends OBLServiceMainActivity implements View.OnClickListener{
	
	private ExamTaskItem mExamTaskItem;
	private int mCourseID;
	/**
	 * Read from the "point" float extra and shown through a format string; it is 0 if the extra is
	 * missing.
	 */
	private float mTotalPoint;
	
	private TextView mHomeworkName;
	private TextView mTotalPointText;
	private TextView mSubmitCount;
	private TextView mCorrectDateText;
	private Button mAnswerAgainBtn;
	private Button mBackCourseBtn;
	
	private OBHomeworkExam mHomeworkExam;
	
	private OBDataUtils mDb;//积分功能使用参数
	/**
	 * Replaced by the intent extra before the layout is chosen; it decides which layout is set and
	 * which views are bound.
	 */
	private boolean isSubjective = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		//积分功能专用
		setClassName(OBLCourseHomeworkResultActivity.this);
		// Must run before the layout is chosen, because both the layout choice and the title below
		// depend on the extras; the title call dereferences mExamTaskItem, so the "examItem" extra
		// is required.
		getIntentData();
		if (isSubjective) {
			setTitleBarContentView(R.layout.course_homework_result2);
			findViewSubjective();
		}else {
			setTitleBarContentView(R.layout.course_homework_result);
			findView();
			
		}
		setActionBarBg(getResources().getDrawable(R.drawable.img_actionbar_bg));
		setActionBarTitle(mExamTaskItem.getExamTaskName(), R.color.ob_course_text_blue_color);
		// Forcing this false means the receiver registration below depends only on
		// observeScreenOnOff being non-null; the same flag guards the matching unregister calls in
		// onPause and onDestroy.
		isCountIntegral = false;
		mDb = OBDataUtils.getInstance(OBLCourseHomeworkResultActivity.this);
		if (!isCountIntegral && observeScreenOnOff != null) {
			IntentFilter currentFilter = new IntentFilter();  
			currentFilter.addAction(Intent.ACTION_SCREEN_ON);  
			currentFilter.addAction(Intent.ACTION_SCREEN_OFF);  
			// Registered for the activity's whole life and released in onDestroy.
			registerReceiver(observeScreenOnOff, currentFilter); 
		}
	}
	
	@Override
    public void initLoadData() {
		super.initLoadData();
        addSubmitHomeworkUserSocre();
    }
	
	/**
     * 添加课件作业分数积分
     */
    private void addSubmitHomeworkUserSocre() {
        // Adds "1" under "submitHomework" for the base user id each time initLoadData runs.
        addUserScore(getBaseUserID(), "submitHomework", "1");
    }
	
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		// A missing boolean or number extra reads as false or 0.
		isSubjective = bundle.getBoolean("isSubjective");
		mExamTaskItem = (ExamTaskItem) bundle.getSerializable("examItem");
		mCourseID = bundle.getInt("courseID");
		mTotalPoint = bundle.getFloat("point");
	}
	
	private void findView() {
		if (mExamTaskItem != null) {
			mHomeworkName = (TextView) findViewById(R.id.HomeworkResultName);
			mTotalPointText = (TextView) findViewById(R.id.homeworkResultTotal);
			mCorrectDateText = (TextView) findViewById(R.id.homeworkSubmitDate);
			mSubmitCount = (TextView) findViewById(R.id.homeworkSubmitCount);
			mBackCourseBtn = (Button) findViewById(R.id.backCourse);
			mAnswerAgainBtn = (Button) findViewById(R.id.continueAnswer);
			mBackCourseBtn.setOnClickListener(this);
			mAnswerAgainBtn.setOnClickListener(this);
			mHomeworkName.setText(Html.fromHtml(mExamTaskItem.getExamTaskName()));
			mTotalPointText.setText(OBUtil.getString(
					OBLCourseHomeworkResultActivity.this,
					R.string.ob_homework_string_point, mTotalPoint));
			// The format string gets examTaskAnswerTotalCount + 1 and examTaskAnsweredCount; for
			// example, values of 1 and 3 are shown as 2 and 3.
			mSubmitCount.setText(Html.fromHtml(OBUtil.getString(
					OBLCourseHomeworkResultActivity.this,
					R.string.ob_homework_string_AnswerCount,
					(mExamTaskItem.examTaskAnswerTotalCount + 1), mExamTaskItem.examTaskAnsweredCount)));
			// Shows the device's current time when the screen is built, not a date taken from the
			// task.
			mCorrectDateText.setText(OBUtil.getDateFormatString(new Date()));
			// For example, examTaskAnswerTotalCount 2 and examTaskAnsweredCount 3 give 3 >= 3, so
			// the button is disabled; with 1 and 3, 2 < 3 leaves it enabled.
			if (mExamTaskItem.examTaskAnswerTotalCount + 1 >= mExamTaskItem.examTaskAnsweredCount ) {
				mAnswerAgainBtn.setEnabled(false);
				mAnswerAgainBtn.setBackgroundDrawable(OBUtil.getDrawable(OBLCourseHomeworkResultActivity.this, R.drawable.ob_button_disable_bg));
			}
			
		}
	}
	
	
	/**
	 * Only the count text and back button exist in this layout; the other views stay null and the
	 * answer-again branch of onClick is never reached.
	 */
	private void findViewSubjective() {
		if (mExamTaskItem != null) {
			mSubmitCount = (TextView) findViewById(R.id.subjectiveText);
			mBackCourseBtn = (Button) findViewById(R.id.subjectiveBackCourse);
			mBackCourseBtn.setOnClickListener(this);
			mSubmitCount.setText(Html.fromHtml(OBUtil.getString(
					OBLCourseHomeworkResultActivity.this,
					R.string.ob_homework_string_AnswerCount,
					(mExamTaskItem.examTaskAnswerTotalCount + 1), mExamTaskItem.examTaskAnsweredCount)));
			
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both layouts' back buttons share this branch.
		if (v.getId() == R.id.backCourse || v.getId() == R.id.subjectiveBackCourse ) {
			//积分功能
			if (mDb != null && String.valueOf(mCourseID) != null) {
				CountCourseScore.perClickUpdate(mDb, OBLCourseHomeworkResultActivity.this, String.valueOf(mCourseID));
			}
			finish();
		}
		
		if (v.getId() == R.id.continueAnswer) {
			//积分功能
			if (mDb != null && String.valueOf(mCourseID) != null) {
				CountCourseScore.perClickUpdate(mDb, OBLCourseHomeworkResultActivity.this, String.valueOf(mCourseID));
			}
			// Reopens the homework with the same task and course id, and finish keeps this result
			// screen off the back stack.
			Intent i = new Intent(OBLCourseHomeworkResultActivity.this, OBLHomeworkInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("homeworkTask", mExamTaskItem);
			bundle.putInt("courseId", mCourseID);
			i.putExtras(bundle);
			startActivity(i);
			finish();
			
		}
		
		
	}
	
	/* 积分功能 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered on every pause, so each registration has a
		// matching release.
		if (!isCountIntegral && observeHomeClick != null) {
			IntentFilter homeFilter = new IntentFilter(  
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);  
			registerReceiver(observeHomeClick, homeFilter);	
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!isCountIntegral && observeHomeClick != null) {
			unregisterReceiver(observeHomeClick);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isCountIntegral && observeScreenOnOff != null) {
			unregisterReceiver(observeScreenOnOff);
		}
	}
	
	@Override
	public void offScreenSave() {
		super.offScreenSave();
		 //离屏保存积分
	     CountCourseScore.offScreenSavePoint(mDb, OBLCourseHomeworkResultActivity.this, String.valueOf(mCourseID));
	}

	@Override
	public void onScreenSave() {
		super.onScreenSave();
		// A total of 0 sends nothing. A positive total is uploaded only when the network check
		// passes, and counting then restarts; with no network the count is left as it is.
		int totalScore =  CountCourseScore.onCountCoursePoint(mDb, OBLCourseHomeworkResultActivity.this, String.valueOf(mCourseID));
	     if (totalScore > 0) {
	    	 if (OBNetUtil.checkNet(OBLCourseHomeworkResultActivity.this)) {
	    		 mService.AddOBUserCourseTotalTime(OBLCourseHomeworkResultActivity.class, String.valueOf(mCourseID), String.valueOf(totalScore));
	    		 CountCourseScore.startCountCoursePoint(mDb, OBLCourseHomeworkResultActivity.this, String.valueOf(mCourseID));
			}
		}
	}
	
	@Override
	public void onHomeClicked() {
		super.onHomeClicked();
		//更新积分
		int totalScore = CountCourseScore.endCourseCountPoint(mDb, OBLCourseHomeworkResultActivity.this, String.valueOf(mCourseID));
	     if (totalScore > 0){
	    	if (OBNetUtil.checkNet(OBLCourseHomeworkResultActivity.this)) {
	    		 mService.AddOBUserCourseTotalTime(OBLCourseHomeworkResultActivity.class, String.valueOf(mCourseID), String.valueOf(totalScore));
	    		 CountCourseScore.startCountCoursePoint(mDb, OBLCourseHomeworkResultActivity.this, String.valueOf(mCourseID));
	    	 }
		}
	}
	
	
	
}
