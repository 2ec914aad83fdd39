/*
 * Shows the detail page of one after-class homework task and lets the student start answering or
 * go back to the directory. The task comes from the launching Intent and sets the title bar. It is
 * then fetched again from the service: receiveResponse replaces mTaskItem with the server copy,
 * and findView inflates a layout chosen by the task status. The answer button opens
 * OBLHomeWorkDoActivity with the task and course. Screen on/off and Home receivers track
 * study-time points for the course through CountCourseScore, and a positive total is uploaded when
 * the network is available.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseExamTaskByIDResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

/**
 * 功能定义：课后作业信息
 */

public class OBLHomeworkInfoActivity extends OBLServiceMainActivity implements View.OnClickListener {
	//作业内容容器
	private LinearLayout   mParentView;
	//试题任务
	private ExamTaskItem  mTaskItem;
	//返回目录按钮
	private Button      mBackDirectoryBtn;
	//答题按钮
	private Button      mAnswerBtn;
	//试题总分
	private float    mExamTotalPoint;
	//试题状态
	private int  mStatus=4;
	//总分
	private TextView  mTotalPointView;
	//总分数
	private TextView  mTopPointView;
	//答题次数
	private TextView   mAnswerCountView;
	/**
	 * Course id from the "courseId" extra. It is turned into a string for every service call and
	 * CountCourseScore call.
	 */
	private int mCourseID;
	/**
	 * Database helper set in onCreate. CountCourseScore reads and writes the course's point
	 * counters through it.
	 */
	private OBDataUtils mDb;



	////////////////////页面生命周期函数////////////////////////////////////////
	/** 初始化工作 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.course_homework_detail_main);
		// Runs before the title is set, because it fills mTaskItem and mCourseID.
		getIntentData();
		//统计积分
		isCountIntegral = false;
		// mDb must exist before any receiver can fire, since the screen and Home callbacks pass it
		// to CountCourseScore.
		mDb  = OBDataUtils.getInstance(this);
		// isCountIntegral was set to false just above, so the receiver is registered whenever it
		// is non-null. onDestroy unregisters it with the same test, which keeps the two calls
		// balanced.
		if(!isCountIntegral&&observeScreenOnOff != null){
			IntentFilter currentFilter = new IntentFilter();
			currentFilter.addAction("android.intent.action.SCREEN_ON");
			currentFilter.addAction("android.intent.action.SCREEN_OFF");
			registerReceiver(observeScreenOnOff, currentFilter);
		}
		if(mTaskItem!=null){
			setActionBarTitle(mTaskItem.examTaskName);
			setActionBarBg(OBUtil.getDrawable(this,R.drawable.img_actionbar_bg));
		}


	}


	public OBDataUtils getmDb() {
		return mDb;
	}
	public void setmDb(OBDataUtils mDb) {
		this.mDb = mDb;
	}

	/** 获取到Intent数据 */
	public void getIntentData(){
		// The activity needs extras holding an ExamTaskItem under "homeworkTask". Without them the
		// cast result or the bundle is null and the setter call below throws.
		Bundle   bundle =  getIntent().getExtras();
		mTaskItem = (ExamTaskItem) bundle.getSerializable("homeworkTask");
		mCourseID= bundle.getInt("courseId");
		// Fixes the displayed full mark at "100", whatever the caller sent. receiveResponse does
		// the same again after the server copy replaces this item.
		mTaskItem.setExamTaskTopNum("100");
	}

	@Override
	public void initLoadData() {
		super.initLoadData();
		requestExamData();
	}

	/** 请求试题信息 */
	private void requestExamData() {
		// The loading dialog stays up until receiveResponse gets a non-null response.
		showLoadingProgress(this,R.string.ob_loading_tips);

		// The course id and the task id are sent as strings along with the current student code.
		mService.getCourseExamTaskByID(OBLHomeworkInfoActivity.class,getStudentCode(),String.valueOf(mCourseID),String.valueOf(mTaskItem.examTaskID));

	}

	@Override
	public void receiveResponse(Intent data, TaskType taskType, String tag,
								BusinessResponse response) {
		super.receiveResponse(data, taskType, tag, response);
		// A null response returns before cancelLoadingProgress, so the loading dialog is left
		// showing.
		if(response==null){
			return ;
		}
		cancelLoadingProgress();

		if (taskType == TaskType.Get_Course_Exam_Task_ByID) {
			GetCourseExamTaskByIDResponse  exam = (GetCourseExamTaskByIDResponse) response;
			mTaskItem = exam.getExamTaskList();
			mTaskItem.setExamTaskTopNum("100");
			// The page content is only built here, from the server copy of the task, and never
			// from the Intent copy.
			findView();
		}


	}

	/** 查找要显示的信息 */
	private void findView() {
		mParentView = (LinearLayout) findViewById(R.id.answerInfoParentView);
		View childView = null;
		// Status values map to layouts: 1 to kid3, 2 to kid2, 4 to kid4, 5 to kid5 and 6 to kid1.
		// Any other value, such as 3, leaves childView null, so the current content is kept.
		switch (mTaskItem.getExamTaskStatus()) {
			case 1://新作业
				childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid3, null);
				hanlderNewHomework(childView);
				break;

			case 2://未批改
				childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid2, null);
				hanlderUnChangeHomework(childView);
				break;

			case 4://未提交
				childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid4, null);
				hanlderUnSubmitHomework(childView);
				break;

			case 5://答题次数已满
				childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid5, null);
				hanlderCountFullHomework(childView);
				break;

			case 6://已批改
				childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid1, null);
				hanlderChangedHomework(childView);
				break;

			default:
				break;
		}
		if (childView != null) {
			// Clearing first makes sure a repeated response replaces the old child instead of
			// stacking a second one under it.
			mParentView.removeAllViews();
			// Both -1 values equal LayoutParams.MATCH_PARENT, so the child fills the container in
			// width and height.
			mParentView.addView(childView, -1, -1);
		}

	}

	/** 显示新作业的布局 */
	private void hanlderNewHomework(View v) {
		mTotalPointView = (TextView) v.findViewById(R.id.totalValue);
		mAnswerCountView=(TextView)v.findViewById(R.id.AnswerCountValue);
		mAnswerBtn = (Button) v.findViewById(R.id.answerBtn);
		mTotalPointView.setText(OBUtil.getString(this,R.string.ob_homework_string_point,mTaskItem.examTaskTopNum));
		// The format takes the allowed answer count and then the answered count. The result goes
		// through Html.fromHtml so that markup in the string resource is rendered.
		mAnswerCountView.setText(Html.fromHtml(OBUtil.getString(this, R.string.ob_homework_string_AnswerCount, mTaskItem.examTaskAnswerTotalCount,mTaskItem.examTaskAnsweredCount)));
		mAnswerBtn.setOnClickListener(this);
	}


	/** 显示未批改作业 */
	private void hanlderUnChangeHomework(View v) {
		// The not-yet-marked layout only offers a way back, so no score or count views are bound.
		mBackDirectoryBtn = (Button) v.findViewById(R.id.backDirectoryBtn);
		mBackDirectoryBtn.setOnClickListener(this);
	}
	/** 答题次数已满的作业 */
	private void hanlderCountFullHomework(View v) {
		mTotalPointView = (TextView) v.findViewById(R.id.totalValue);
		mAnswerCountView = (TextView) v.findViewById(R.id.AnswerCountValue);
		mBackDirectoryBtn = (Button) v.findViewById(R.id.backDirectoryBtn);
		mTopPointView = (TextView) v.findViewById(R.id.TopPointValue);
		mTotalPointView.setText(OBUtil.getString(this,R.string.ob_homework_string_point,mTaskItem.examTaskTopNum));
		mAnswerCountView.setText(Html.fromHtml(OBUtil.getString(this, R.string.ob_homework_string_AnswerCount, mTaskItem.examTaskAnswerTotalCount,mTaskItem.examTaskAnsweredCount)));
		// The top-point view shows examTaskTotalPoint, while mTotalPointView shows the fixed
		// examTaskTopNum.
		mTopPointView.setText(String.valueOf(mTaskItem.examTaskTotalPoint));
		mBackDirectoryBtn.setOnClickListener(this);

	}
	/** 显示未提交的作业 */
	private void hanlderUnSubmitHomework(View v) {
		mTotalPointView = (TextView) v.findViewById(R.id.totalValue);
		mAnswerCountView=(TextView)v.findViewById(R.id.AnswerCountValue);
		mTotalPointView.setText(OBUtil.getString(this,R.string.ob_homework_string_point,mTaskItem.examTaskTopNum));
		mAnswerCountView.setText(Html.fromHtml(OBUtil.getString(this, R.string.ob_homework_string_AnswerCount, mTaskItem.examTaskAnswerTotalCount,mTaskItem.examTaskAnsweredCount)));
		mAnswerBtn = (Button) v.findViewById(R.id.answerBtn);
		mAnswerBtn.setOnClickListener(this);
	}

	/** 显示已批改的作业 */
	private void hanlderChangedHomework(View v) {
		mTotalPointView = (TextView) v.findViewById(R.id.totalValue);
		mAnswerCountView=(TextView)v.findViewById(R.id.AnswerCountValue);
		mTopPointView = (TextView) v.findViewById(R.id.TopPointValue);
		mAnswerBtn = (Button) v.findViewById(R.id.answerBtn);
		mTotalPointView.setText(OBUtil.getString(this,R.string.ob_homework_string_point,mTaskItem.examTaskTopNum));
		mAnswerCountView.setText(Html.fromHtml(OBUtil.getString(this, R.string.ob_homework_string_AnswerCount, mTaskItem.examTaskAnswerTotalCount,mTaskItem.examTaskAnsweredCount)));
		mTopPointView.setText(String.valueOf(mTaskItem.examTaskTotalPoint));
		mAnswerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.answerBtn:
				if (mDb!=null&&String.valueOf(mCourseID)!=null) {
					// Records this click against the course's point counter before leaving the
					// page.
					CountCourseScore.perClickUpdate(mDb, this, String.valueOf(mCourseID));
				}
				Intent  i =new Intent(OBLHomeworkInfoActivity.this,OBLHomeWorkDoActivity.class);
				Bundle  bundle = new Bundle();
				// OBLHomeWorkDoActivity reads these extras under the keys "homeworkItem",
				// "studentCode" and "courseId".
				bundle.putSerializable("homeworkItem", mTaskItem);
				bundle.putString("studentCode",getCurrentProfession().jStudentCode);
				bundle.putInt("courseId",mCourseID);
				i.putExtras(bundle);
				startActivity(i);
				// Finishing here keeps this page from staying under the answer screen in the back
				// stack.
				finish();
				break;
			case R.id.backDirectoryBtn:
				finish();

				break;

			default:
				break;
		}
	}
	/////////////////////监听用户运行时间///////////////////////

	@Override
	protected void onResume() {
		super.onResume();
		// This receiver is registered on resume and unregistered on pause with the same test, so
		// it only listens while the page is in the foreground.
		if(!isCountIntegral&&observeHomeClick != null){
			IntentFilter homeFilter = new IntentFilter();
			homeFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
			registerReceiver(observeHomeClick, homeFilter);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(!isCountIntegral&&observeHomeClick!=null){
			unregisterReceiver(observeHomeClick);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!isCountIntegral&&observeScreenOnOff != null){
			unregisterReceiver(observeScreenOnOff);
		}
	}


	/**
	 * 息屏，记录积分
	 */
	@Override
	public void offScreenSave() {
		super.offScreenSave();
		// When the screen goes off, the points counted so far for this course are saved through
		// mDb.
		CountCourseScore.offScreenSavePoint(mDb, this, String.valueOf(mCourseID));
	}
	/**
	 * 开屏，统计积分
	 */
	@Override
	public void onScreenSave() {
		super.onScreenSave();
		// A positive total is uploaded and counting restarts. A zero total, or no network, skips
		// both the upload and the restart.
		int totalScore = CountCourseScore.onCountCoursePoint(mDb, this, String.valueOf(mCourseID));
		if(totalScore>0 && OBNetUtil.checkNet(this)){
			mService.AddOBUserCourseTotalTime(OBLHomeworkInfoActivity.class, String.valueOf(mCourseID), String.valueOf(totalScore));
			CountCourseScore.startCountCoursePoint(mDb, this, String.valueOf(mCourseID));
		}
	}
	/**
	 * 点击Home键，统计积分
	 */
	@Override
	public void onHomeClicked() {
		super.onHomeClicked();
		// Same upload rule as onScreenSave, but the total comes from endCourseCountPoint, because
		// pressing Home ends the counting period.
		int totalScore = CountCourseScore.endCourseCountPoint(mDb, this, String.valueOf(mCourseID));
		if(totalScore>0 && OBNetUtil.checkNet(this)){
			mService.AddOBUserCourseTotalTime(OBLHomeworkInfoActivity.class, String.valueOf(mCourseID), String.valueOf(totalScore));
			CountCourseScore.startCountCoursePoint(mDb, this, String.valueOf(mCourseID));
		}
	}

}
