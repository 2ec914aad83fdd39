/*
 * Shows the result screen after a homework submission. getIntentData reads the task, course id,
 * score and a subjective flag from the launching Intent's extras, and it must run before either
 * layout setup, because both setup methods read mExamTaskItem. The flag picks one of two layouts:
 * the objective one shows name, score, time, an attempt count and a retry button, while the
 * subjective one shows only the count and a back button. onClick either closes the screen or
 * reopens the homework task and then closes.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.bean.exam.OBHomeworkExam;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.Date;

public class OBCourseHomeworkResultActivity extends OBServiceMainActivity implements View.OnClickListener{

	private float mTotalPoint;
	private ExamTaskItem mExamTaskItem;
	private TextView mTotalPointText;
	private TextView mCorrectDateText;
	private TextView mSubmitCount;
	private TextView mHomeworkName;
	private OBHomeworkExam mHomeworkExam;
	private Button mBackCourseBtn;
	private Button mAnswerAgainBtn;
	private int mCourseID;
	private boolean isSubjective;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(OBCourseHomeworkResultActivity.this);
		getIntentData();
		// The subjective layout binds no continueAnswer button, so its retry branch in onClick can
		// never fire.
		if (isSubjective) {
			setContentView(R.layout.course_homework_result2);
			findViewSubjective();
		}else {
			setContentView(R.layout.course_homework_result);
			findView();
		}
		setActionBarBg(getResources().getDrawable(R.drawable.img_actionbar_bg));
		setActionBarTitle(mExamTaskItem.getExamTaskName(), R.color.ob_course_text_blue_color);
	}
	
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		// Absent keys fall back to Bundle defaults: false selects the objective layout and a
		// missing score shows 0.
		isSubjective = bundle.getBoolean("isSubjective");
		mExamTaskItem = (ExamTaskItem) bundle.getSerializable("examItem");
		mCourseID = bundle.getInt("courseID");
		mTotalPoint = bundle.getFloat("point");
	}
	
	private void findView(){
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
			mTotalPointText.setText(OBUtil.getString(OBCourseHomeworkResultActivity.this, R.string.ob_homework_string_point, mTotalPoint));
			// The first format argument is examTaskAnswerTotalCount plus one, which counts the
			// submission just made; for example, 1 and 3 are passed as 2 and 3.
			mSubmitCount.setText(Html.fromHtml(OBUtil.getString(OBCourseHomeworkResultActivity.this, R.string.ob_homework_string_AnswerCount, mExamTaskItem.examTaskAnswerTotalCount + 1, mExamTaskItem.examTaskAnsweredCount)));
			// This is the device clock at the moment the view is built, not a time read from the
			// task.
			mCorrectDateText.setText(OBUtil.getDateFormatHourString(new Date()));
			// Retry is disabled once the incremented count reaches the other count: 2+1=3 >= 3
			// disables it, while 1+1=2 < 3 leaves it enabled.
			if (mExamTaskItem.examTaskAnswerTotalCount + 1 >= mExamTaskItem.examTaskAnsweredCount) {
				mAnswerAgainBtn.setEnabled(false);
				mAnswerAgainBtn.setBackgroundDrawable(OBUtil.getDrawable(OBCourseHomeworkResultActivity.this, R.drawable.ob_button_disable_bg));
			}
		}
	}
	
	private void findViewSubjective(){
		if (mExamTaskItem != null) {
			mSubmitCount = (TextView) findViewById(R.id.subjectiveText);
			mBackCourseBtn = (Button) findViewById(R.id.subjectiveBackCourse);
			mBackCourseBtn.setOnClickListener(this);
			mSubmitCount.setText(Html.fromHtml(OBUtil.getString(OBCourseHomeworkResultActivity.this, R.string.ob_homework_string_AnswerCount, mExamTaskItem.examTaskAnswerTotalCount + 1, mExamTaskItem.examTaskAnsweredCount)));
		}
	}

	@Override
	public void onClick(View v) {
		// Both layouts' back buttons only close this screen, returning to whatever started it.
		if (v.getId() == R.id.backCourse || v.getId() == R.id.subjectiveBackCourse) {
			finish();
		}else if (v.getId() == R.id.continueAnswer) {
			Intent i = new Intent(OBCourseHomeworkResultActivity.this,OBHomeworkInfoActivity.class);
			Bundle bundle = new Bundle();
			// The keys written here ("homeworkTask", "courseId") are those of the target activity,
			// not the ones this class reads.
			bundle.putSerializable("homeworkTask", mExamTaskItem);
			bundle.putInt("courseId", mCourseID);
			i.putExtras(bundle);
			startActivity(i);
			// Finishing keeps this result screen off the back stack behind the new attempt.
			finish();
		}
	}
}
