/*
 * Runs one homework exam as a swipeable set of question pages, then saves the answers as
 * unfinished or submits them for scoring. The exam comes from the launching intent or, if absent,
 * from a course-exam-task request whose response lands in receiveResponse. iniQestionData flattens
 * the sections of the first question part into mItems, and initAppearQuestion builds one
 * OBHomeworkQestionLayout page per item, using any saved item result. The save button, the last
 * page's submit button and the back key each open a confirmation dialog. Those dialogs call
 * saveAndSubmit, which rebuilds an OBResultAnswer from every page, and the server reply decides
 * which screen opens next.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.bean.exam.OBAssessmentItem;
import cn.com.obdarix.openchinese.bean.exam.OBAssessmentSection;
import cn.com.obdarix.openchinese.bean.exam.OBHomeworkExam;
import cn.com.obdarix.openchinese.bean.exam.OBHomeworkQestion;
import cn.com.obdarix.openchinese.bean.exam.OBOutComeDeclaration;
import cn.com.obdarix.openchinese.bean.exam.OBOutcome;
import cn.com.obdarix.openchinese.bean.exam.OBQuestionPart;
import cn.com.obdarix.openchinese.bean.exam.OBResultAnswer;
import cn.com.obdarix.openchinese.bean.exam.OBResultContext;
import cn.com.obdarix.openchinese.bean.exam.OBResultItemResult;
import cn.com.obdarix.openchinese.bean.exam.OBResultOutcome;
import cn.com.obdarix.openchinese.bean.exam.OBResultPartDuration;
import cn.com.obdarix.openchinese.bean.exam.OBResultSessionID;
import cn.com.obdarix.openchinese.bean.exam.OBResultTestResult;
import cn.com.obdarix.openchinese.bean.exam.OBResultTestSession;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseExamTaskItemResponse;
import cn.com.obdarix.openchinese.dataresponse.SaveUnFinishExamTaskResultResponse;
import cn.com.obdarix.openchinese.dataresponse.SubmitObjectiveExamResultResponse;
import cn.com.obdarix.openchinese.utils.OBJsonUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBHomeworkQestionLayout;
import cn.com.obdarix.openchinese.views.adapter.OBQuestionAdapter;

import java.util.ArrayList;

public class OBHomeWorkDoActivity extends OBServiceMainActivity implements
		View.OnClickListener {

	private int mCourseId;
	private TextView mExamName;
	private TextView mPageNumber;
	private ViewPager mViewPager;
	private String mStudentCode;

	/**
	 * Page views handed to the ViewPager adapter, one per entry of mItems at the same index;
	 * saveAndSubmit casts each back to OBHomeworkQestionLayout.
	 */
	private ArrayList<View> mQestionList;
	/**
	 * All assessment items of all sections in section order; its size is the page total shown in
	 * mPageNumber.
	 */
	private ArrayList<OBAssessmentItem> mItems;

	private Button mSaveBtn;
	private OBQuestionAdapter mQuestionAdapter;

	// 试卷
	private OBHomeworkExam mExam;
	// 试題答案
	private OBResultAnswer mAnswer;
	// 试题ID
	private String mHomeworkId;

	// 成绩
	private float mCurrentPoint;
	
	private OBHomeworkQestion mQestion;

	// 试题格式
	private ArrayList<OBQuestionPart> mParts;

	// 答题的结果
	private ArrayList<OBResultItemResult> mItemResults;

	private ArrayList<OBAssessmentSection> mSections;

	private ArrayList<OBOutComeDeclaration> mOutComeDeclarations;

	private ArrayList<OBOutcome> mOutcomes;

	private String mQuestionXml;
	
	// 请求参数
	private ExamTaskItem mExamTaskItem;

	//是否有主观题
	private boolean isSubjective;
	/**
	 * Becomes true once any page reports a subjective question during saveAndSubmit, and is then
	 * passed to the submit request and the result screen.
	 */
	private boolean isContianSubjuctive;
	
	// 保存/提交标志
	private static final int HOMEWORK_SAVE_FLAG = 1001;
	private static final int HOMEWORK_SUBMIT_FLAG = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this precedes
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setClassName(this);
		setContentView(R.layout.course_homework_question_do);

		// findView reads mExamTaskItem, so the intent data is read first. The question pages can
		// only be built at once when the exam itself was passed in; otherwise initLoadData fetches
		// it.
		getIntentData();
		findView();
		if (mExam != null) {
			iniQestionData();
		}
	}

	public void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		mExamTaskItem = (ExamTaskItem) bundle.get("homeworkItem");
		mCourseId = bundle.getInt("courseId");
		mStudentCode = bundle.getString("studentCode");

		mExam = (OBHomeworkExam) bundle.getSerializable("HomeworkExam");
	}

	@Override
	public void initLoadData() {

		// Fetches the exam only when the intent carried none, which avoids a second build of the
		// pages.
		if (mExam == null) {
			showLoadingProgress(this, R.string.ob_loading_tips);
			requestHomeItemQuestion();
		}
	}

	// 获取作业明细
	private void requestHomeItemQuestion() {
		mService.getCourseExamTaskItem(OBHomeWorkDoActivity.class,
				getCurrentProfession().jStudentCode,
				String.valueOf(mCourseId),
				String.valueOf(mExamTaskItem.examTaskID));
	}

	/**
	 * Routes the three server replies. A successful save goes to the homework info screen, and a
	 * successful submit goes to the result screen; each closes this activity. A fetched exam
	 * builds the pages, and a missing exam shows an error toast but keeps the activity open.
	 */
	@Override
	public void receiveResponse(Intent mIntent, TaskType taskType,
			String taskRequest, BusinessResponse response) {
		super.receiveResponse(mIntent, taskType, taskRequest, response);

		if (taskType == TaskType.Save_UnFinish_Exam_Task_Result) {
			SaveUnFinishExamTaskResultResponse resultResponse = (SaveUnFinishExamTaskResultResponse) response;
			cancelLoadingProgress();
			if (resultResponse != null) {
				boolean state = resultResponse.getStatus();
				if (state) {
					startHomeworkInfo();
				} else {
					UIUtils.getInstance().showToast(this, "保存试卷失败");
				}
			}
		} else if (taskType == TaskType.Submit_Objective_Exam_Result) {
			SubmitObjectiveExamResultResponse resultResponse = (SubmitObjectiveExamResultResponse) response;
			if (resultResponse != null && resultResponse.getStatus()) {
				cancelLoadingProgress();
				startHomeworkResult(isContianSubjuctive);
			} else {
				UIUtils.getInstance().showToast(this, "提交试卷失败");
			}
			cancelLoadingProgress();

		} else if (taskType == TaskType.Get_Course_Exam_Task_Item) {
			GetCourseExamTaskItemResponse taskItemResponse = (GetCourseExamTaskItemResponse) response;
			boolean isStatus = response.getStatus();
			mExam = taskItemResponse.getmExam();
			if (mExam == null) {
				cancelLoadingProgress();
				UIUtils.getInstance().showToast(this, "获取试卷失败");
			} else {
				iniQestionData();
				cancelLoadingProgress();
			}
		}
	}

	@Override
	protected void handlerRequestFailed(TaskType taskType,
			BusinessResponse response) {

		// Only a failed exam fetch closes the activity, because without the exam there are no
		// pages; failed save or submit requests leave the user on the page.
		if (taskType == TaskType.Get_Course_Exam_Task_Item) {
			UIUtils.getInstance().showToast(this,
					R.string.ob_homework_string_failed);
			finish();
		}

	}

	private void startHomeworkInfo() {
		Intent i = new Intent(this, OBHomeworkInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("homeworkTask", mExamTaskItem);
		bundle.putInt("courseId", mCourseId);
		i.putExtras(bundle);
		startActivity(i);
		finish();
	}

	/**
	 * Passes the score that saveAndSubmit stored in mCurrentPoint and whether any subjective
	 * question was found.
	 */
	private void startHomeworkResult(boolean isSubjective) {
		Intent intent = new Intent(this, OBCourseHomeworkResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSubjective", isSubjective);
		bundle.putSerializable("examItem", mExamTaskItem);
		bundle.putFloat("point", mCurrentPoint);
		bundle.putInt("courseID", mCourseId);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	// 试题初始化
	private void findView() {

		// These lists and the adapter must exist before iniQestionData or initAppearQuestion run,
		// since those methods only append to them and refresh the adapter.
		mItems = new ArrayList<OBAssessmentItem>();
		mQestionList = new ArrayList<View>();

		mViewPager = (ViewPager) findViewById(R.id.questionPages);
		mQuestionAdapter = new OBQuestionAdapter(mQestionList);
		mViewPager.setAdapter(mQuestionAdapter);
		mViewPager.setOnPageChangeListener(new QuestionPageChangeListener());

		mExamName = (TextView) findViewById(R.id.homeworkName);
		mSaveBtn = (Button) findViewById(R.id.saveHomeworkBtn);

		mPageNumber = (TextView) findViewById(R.id.pageNumber);

		mSaveBtn.setOnClickListener(this);
		mExamName.setText(mExamTaskItem.getExamTaskName());

	}

	/**
	 * Only the sections of the first question part are read; a null section list gives zero items
	 * and no pages. Each item is tagged with its section title as its question type before being
	 * appended to mItems.
	 */
	private void iniQestionData() {

		mHomeworkId = mExam.getmHomeworkId();
		mQestion = mExam.getmHomeworkQestion();

		mOutcomes = mQestion.getmOutcome();
		mParts = mQestion.getmQuestionParts();
		mSections = mParts.get(0).getmSections();
		int itemSize = 0;
		if (mSections != null) {
			itemSize = mSections.size();
		}

		mAnswer = mExam.getmAnswer();
		mItemResults = mAnswer.getmItemResults();

		for (int i = 0; i < itemSize; i++) {
			OBAssessmentSection section = mSections.get(i);
			ArrayList<OBAssessmentItem> items = section.getmObAssessmentItems();
			for (int j = 0; j < items.size(); j++) {

				OBAssessmentItem assessmentItem = items.get(j);
				assessmentItem.setmQustionType(section.getmTitle());
				mItems.add(assessmentItem);
			}

		}

		initAppearQuestion();

	}

	/**
	 * Pairs each item with its saved result and appends one page per item. The page label then
	 * shows current page plus one over the item count, so a five-item exam opens on 1 of 5.
	 */
	private void initAppearQuestion() {
		for (int i = 0; i < mItems.size(); i++) {
			OBAssessmentItem assessmentItem = mItems.get(i);
			OBResultItemResult itemResult = findResultItemByItem(assessmentItem);
			mQestionList.add(getQeustionView(assessmentItem, itemResult, i));
		}

		mQuestionAdapter.notifyDataSetChanged();
		mPageNumber
				.setText(Html.fromHtml(OBUtil.getString(
						this,
						R.string.ob_homework_string_pageNumber,
						mViewPager.getCurrentItem() + 1,
						mItems.size())));
	}

	/**
	 * Linear search for the first saved result whose identifier equals the item's ID; returns null
	 * when none matches, so that page starts unanswered.
	 */
	private OBResultItemResult findResultItemByItem(
			OBAssessmentItem assessmentItem) {
		OBResultItemResult itemResult = null;
		for (int i = 0; i < mItemResults.size(); i++) {
			String id = mItemResults.get(i).getmIdentifier();
			if (assessmentItem.getmID().equals(id)) {
				itemResult = mItemResults.get(i);
				break;
			}
		}
		return itemResult;

	}

	// 根据类型获取视图信息
	private View getQeustionView(OBAssessmentItem item,
			OBResultItemResult itemResult, int index) {
		// The displayed question number is index plus one. Only the page for the final item gets
		// the submit button and its click listener, so submitting is reached from the last
		// question.
		OBHomeworkQestionLayout layout = new OBHomeworkQestionLayout(this,
				item, itemResult, index + 1);
		if (index == mItems.size() - 1) {
			layout.setSubmitOnClickListener(this);
			layout.setSubmitVisiliby();
		}

		return layout;
	}

	class QuestionPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// State 0 is ViewPager's idle state, so the page label changes only after a swipe has
			// settled, not on every scroll frame.
			switch (arg0) {
			case 0:
				mPageNumber.setText(Html.fromHtml(OBUtil.getString(OBHomeWorkDoActivity.this,
						R.string.ob_homework_string_pageNumber,
						mViewPager.getCurrentItem() + 1,
						mItems.size())));
				break;
			default:
				break;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

		}

	}

	@Override
	public void onClick(View v) {
		// Both buttons only open a confirmation dialog; the request is sent from the dialog's
		// positive button.
		if (v.getId() == R.id.saveHomeworkBtn) {
			UIUtils.getInstance().showSaveHomeworkDialog(
					this,
					OBUtil.getString(this, R.string.ob_homework_dialog_save_tips),
					mSaveListener);
		} else if (v.getId() == R.id.SubmitHomeworkBtn) {
			UIUtils.getInstance().showSaveHomeworkDialog(
					this,
					OBUtil.getString(this, R.string.ob_homework_dialog_submit_tips),
					mSubmitListener);
		}
	}

	private DialogInterface.OnClickListener mSaveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				//保存请求
				saveAndSubmit(HOMEWORK_SAVE_FLAG);
				dialog.dismiss();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Used by the back-key dialog: positive saves the answers (the save reply then leaves the
	 * screen), and negative closes without saving.
	 */
	private DialogInterface.OnClickListener mExitListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				//保存请求
				saveAndSubmit(HOMEWORK_SAVE_FLAG);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				//不保存退出
				OBHomeWorkDoActivity.this.finish();
				
			case DialogInterface.BUTTON_NEUTRAL:
				dialog.dismiss();
				break;

			default:
				break;
			}

		}
	};

	private DialogInterface.OnClickListener mSubmitListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				saveAndSubmit(HOMEWORK_SUBMIT_FLAG);
				dialog.dismiss();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Builds a new answer each time rather than changing mAnswer. Its context session ID and its
	 * test result both take the question identifier, and its item results come from every page
	 * whose data is not null. The save flag sends it as an unfinished result; any other flag
	 * computes the total score, stores it for the result screen and submits.
	 */
	private void saveAndSubmit(int flag) {
		// 设置保存答案
		OBResultAnswer answer = new OBResultAnswer();
		// set context
		OBResultContext context = new OBResultContext();
		// set session
		OBResultSessionID resultSessionID = new OBResultSessionID();
		// set session id
		resultSessionID.setmID(mQestion.getmIdentifier());
		ArrayList<OBResultSessionID> sessionIDs = new ArrayList<OBResultSessionID>();
		// add to context
		sessionIDs.add(resultSessionID);
		context.setSessionIDs(sessionIDs);
		// add context to answer;
		ArrayList<OBResultContext> contexts = new ArrayList<OBResultContext>();
		contexts.add(context);
		answer.setmContexts(contexts);
		// result

		OBResultTestResult result = new OBResultTestResult();
		result.setmIdentifier(mQestion.getmIdentifier());

		ArrayList<OBResultTestResult> arrayList = new ArrayList<OBResultTestResult>();
		arrayList.add(result);
		answer.setmResults(arrayList);

		// session

		OBResultTestSession session = new OBResultTestSession();
		ArrayList<OBResultTestSession> sessions = new ArrayList<OBResultTestSession>();
		sessions.add(session);

		OBResultPartDuration duration = new OBResultPartDuration();
		ArrayList<OBResultPartDuration> durations = new ArrayList<OBResultPartDuration>();
		durations.add(duration);
		session.setmDurations(durations);

		OBResultOutcome outcome = new OBResultOutcome();
		ArrayList<OBResultOutcome> outcomes = new ArrayList<OBResultOutcome>();
		// set MasteryValue
		outcome.setmMasteryValue(Integer.parseInt(mExamTaskItem
				.getExamTaskTopNum()));

		outcomes.add(outcome);

		ArrayList<OBResultItemResult> itemResults = new ArrayList<OBResultItemResult>();

		for (int i = 0; i < mQestionList.size(); i++) {
			OBHomeworkQestionLayout layout = (OBHomeworkQestionLayout) mQestionList
					.get(i);
			OBResultItemResult itemResult = layout.getQusetionData();
			if (itemResult != null) {
				itemResults.add(itemResult);
			}

			// isSubjective holds only the last page's answer; isContianSubjuctive records whether
			// any page was subjective.
			isSubjective = layout.isSubjective();
			if (isSubjective) {
				isContianSubjuctive = true;
			}
		}
		answer.setmItemResults(itemResults);

		if (flag == HOMEWORK_SAVE_FLAG) {
			requestSaveRequest(answer);

		} else {
			float totalPoint = answer.getSubmitPoint();
			mCurrentPoint=totalPoint;
			requestSubmitRequest(answer, totalPoint, isContianSubjuctive);
		}

	}

	// submit save
	public void requestSaveRequest(OBResultAnswer answer) {

		String jsonAnString = OBJsonUtil.generateAnswerJsonData(answer);
		showLoadingProgress(this, R.string.ob_loading_tips);
		// submit request

		mService.saveUnFinishExamTaskResult(OBHomeWorkDoActivity.class,
				mStudentCode,
				String.valueOf(mCourseId),
				String.valueOf(mExam.getmHomeworkId()),
				jsonAnString);
	}

	// submit request;

	public void requestSubmitRequest(OBResultAnswer answer, float totalPoint,
			boolean isSubjective) {
		// The last request argument is "2" when a subjective question is present and "4" when
		// there is none.
		int i = 4;
		if (isSubjective) {
			i = 2;
		} else {
			i = 4;
		}
		String jsonAnString = OBJsonUtil.generateAnswerJsonData(answer);
		showLoadingProgress(this, R.string.ob_loading_tips);
		mService.submitObjectiveExamResult(OBHomeWorkDoActivity.class,
				mStudentCode,
				String.valueOf(mCourseId),
				String.valueOf(mExam.getmHomeworkId()),
				jsonAnString, String.valueOf(totalPoint), String.valueOf(i));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so leaving the activity happens only through the exit
		// dialog's buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.getInstance().showExitDoHomeworkDialog(
					this,
					OBUtil.getString(this, R.string.ob_homework_dialog_exit_tips),
					mExitListener);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
