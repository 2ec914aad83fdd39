/*
 * Lets a student answer one homework exam as swipeable pages, then save progress or submit it. The
 * exam arrives in the launch intent or, if absent, is fetched from the service. Either way
 * iniQestionData flattens the first part's sections into an item list, pairs each item with any
 * earlier saved answer, and builds one page view per item in a list shared with the pager adapter.
 * Save and submit go through confirmation dialogs into saveAndSubmit, which gathers every page's
 * answer, serializes it to JSON and sends it; receiveResponse then opens the info or result
 * screen. Screen, home-key and dialog events also update a per-course study-point counter.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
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
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBJsonUtil;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBHomeworkQestionLayout;
import cn.com.obdarix.openchinese.views.adapter.OBQuestionAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class OBLHomeWorkDoActivity extends OBLServiceMainActivity implements
        View.OnClickListener {
    /**
     * Selects the save branch in saveAndSubmit; any other value, in practice HOMEWORK_SUBMIT_FLAG,
     * takes the submit branch.
     */
    private static final int HOMEWORK_SAVE_FLAG = 1001;

    private static final int HOMEWORK_SUBMIT_FLAG = 1002;

    private ViewPager mViewPager;

    /**
     * One question page view per entry of mItems, at the same index. The adapter is built on this
     * same list object, so views appended to it show up as pages after notifyDataSetChanged.
     */
    private ArrayList<View> mQestionList;

    private OBQuestionAdapter mQuestionAdapter;

    private Button mSaveBtn;

    private TextView mExamName;

    private TextView mPageNumber;

    private ExamTaskItem mExamTaskItem;

    private OBHomeworkExam mExam;

    private OBHomeworkQestion mQestion;

    /**
     * Sections of the first question part only; later parts are not read.
     */
    private ArrayList<OBAssessmentSection> mSections;

    /**
     * Items of all sections flattened in order, so an item's index is its page index. Created in
     * findView, which must run before iniQestionData appends to it.
     */
    private ArrayList<OBAssessmentItem> mItems;

    private ArrayList<OBOutComeDeclaration> mOutComeDeclarations;

    private ArrayList<OBOutcome> mOutcomes;

    private ArrayList<OBQuestionPart> mParts;

    /**
     * Answers saved earlier, as delivered with the exam, matched to items by identifier when pages
     * are built.
     */
    private ArrayList<OBResultItemResult> mItemResults;

    private OBResultAnswer mAnswer;

    private String mQuestionXml;

    private String mHomeworkId;

    private int mCourseId;

    private String mStudentCode;

    /**
     * Total score computed at submit time and passed on to the result screen.
     */
    private float mCurrentPoint;

    private OBDataUtils mDb;

    /**
     * Holds only the value of the page read last in saveAndSubmit.
     */
    private boolean isSubjective;

    /**
     * Set to true once any page reports a subjective question and never set back to false in this
     * class, so a later submit in the same activity still counts as subjective.
     */
    private boolean isContianSubjuctive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setClassName(this);
        setContentView(R.layout.course_homework_question_do);
        // Must run before findView, which reads the exam task name from mExamTaskItem.
        getIntentData();
        // With the flag cleared here, registering the screen on/off receiver depends only on the
        // inherited receiver being non-null; onDestroy unregisters it under the same condition.
        isCountIntegral = false;
        mDb = OBDataUtils.getInstance(this);
        // 如果未曾开启统计就注册页面事件
        if (!isCountIntegral && observeScreenOnOff != null) {
            IntentFilter currentFilter = new IntentFilter();
            currentFilter.addAction(Intent.ACTION_SCREEN_ON);
            currentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(observeScreenOnOff, currentFilter);
        }
        findView();
        // Pages are only built now when the intent carried an exam; otherwise initLoadData fetches
        // it and receiveResponse builds them.
        if (mExam != null) {
            iniQestionData();
        }
    }

    public void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        mExamTaskItem = (ExamTaskItem) bundle.get("homeworkItem");
        mCourseId = bundle.getInt("courseId");
        mStudentCode = bundle.getString("studentCode");
        // 试卷模型可能为空
        mExam = (OBHomeworkExam) bundle.getSerializable("HomeworkExam");
    }

    @Override
    public void initLoadData() {
        // The loading progress shown here is closed in receiveResponse once the fetch answers.
        if (mExam == null) {
            showLoadingProgress(this, R.string.ob_loading_tips);
            requestHomeItemQuestion();// 如果mExam为空就要重新从服务器获取试卷信息
        }
    }

    private void requestHomeItemQuestion() {
        // The student code comes from the current profession here, not from the mStudentCode
        // passed in the intent; the task id comes from the item received in the intent.
        mService.getCourseExamTaskItem(OBLHomeWorkDoActivity.class,
                getCurrentProfession().jStudentCode, String.valueOf(mCourseId),
                String.valueOf(mExamTaskItem.examTaskID));
    }

    @Override
    public void receiveResponse(Intent req, TaskType type, String action,
            BusinessResponse response) {
        super.receiveResponse(req, type, action, response);
        // Save succeeded: leave for the info screen and finish. On a failed status the toast shows
        // and the student stays on the pages; with a null response nothing follows beyond closing
        // the progress.
        if (type == TaskType.Save_UnFinish_Exam_Task_Result) {
            final SaveUnFinishExamTaskResultResponse mResultResponse = (SaveUnFinishExamTaskResultResponse) response;
            cancelLoadingProgress();
            if (mResultResponse != null) {
                boolean state = mResultResponse.getStatus();
                if (state) {
                    startHomeworkInfo();
                } else {
                    UIUtils.getInstance().showToast(this, "保存试卷失败");
                }
            }
        } else if (type == TaskType.Submit_Objective_Exam_Result) {
            final SubmitObjectiveExamResultResponse mResultResponse = (SubmitObjectiveExamResultResponse) response;
            // Submit succeeded: open the result screen, telling it whether any page held a
            // subjective question.
            if (mResultResponse != null && mResultResponse.getStatus()) {
                cancelLoadingProgress();
                startHomeworkResult(isContianSubjuctive);
            } else {
                UIUtils.getInstance().showToast(this, "提交试卷失败");
            }

            // Closes the progress in the failure branch too; in the success branch it was already
            // closed.
            cancelLoadingProgress();
        } else if (type == TaskType.Get_Course_Exam_Task_Item) {
            final GetCourseExamTaskItemResponse mResultResponse = (GetCourseExamTaskItemResponse) response;
            boolean state = response.getStatus();
            // The read status does not choose the branch; only whether an exam came back does.
            // With none the activity closes.
            this.mExam = mResultResponse.getmExam();
            if (mExam == null) {
                cancelLoadingProgress();
                UIUtils.getInstance().showToast(this, "获取试卷失败");
                finish();
            } else {
                iniQestionData();
                cancelLoadingProgress();
            }
        }
    }

    @Override
    protected void handlerRequestFailed(TaskType type, BusinessResponse response) {
        // Only a failed exam fetch is handled here, by toasting and closing, since without an exam
        // there is nothing to show; other task types take no action in this method.
        if (type == TaskType.Get_Course_Exam_Task_Item) {
            UIUtils.getInstance().showToast(this,
                    R.string.ob_homework_string_failed);
            finish();
        }
    }

    /**
     * Shown after a successful save; the task and course id go along so that screen can present
     * the same homework.
     */
    private void startHomeworkInfo() {
        Intent i = new Intent(this, OBLHomeworkInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkTask", mExamTaskItem);
        bundle.putInt("courseId", mCourseId);
        i.putExtras(bundle);
        startActivity(i);
        finish();
    }

    /**
     * The course key is spelled courseID here, unlike courseId for the info screen, and the
     * reading activity must use the same spelling. point carries mCurrentPoint as set in
     * saveAndSubmit.
     */
    private void startHomeworkResult(boolean isSubjective) {
        Intent intent = new Intent(this, OBLCourseHomeworkResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSubjective", isSubjective);
        bundle.putSerializable("examItem", mExamTaskItem);
        bundle.putFloat("point", mCurrentPoint);
        bundle.putInt("courseID", mCourseId);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Creates the empty item and page lists and wires the adapter and page listener; the title
     * comes from the task item, so getIntentData must already have run.
     */
    private void findView() {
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

    private void iniQestionData() {
        // mExam must hold a question model and an answer object; both are dereferenced without
        // checks below.
        mHomeworkId = mExam.getmHomeworkId();
        mQestion = mExam.getmHomeworkQestion();
        mOutcomes = mQestion.getmOutcome();
        mParts = mQestion.getmQuestionParts();
        // With no question part there is nothing to show, so the activity closes instead of
        // building pages.
        if (mParts == null || mParts.size() == 0) {
            finish();
            return;
        }
        mSections = mParts.get(0).getmSections();
        if (mSections != null) {
            int length = mSections.size();
        }
        mAnswer = mExam.getmAnswer();
        mItemResults = mAnswer.getmItemResults();
        // Items are added section by section in order. Example: sections with 2 and 3 items give 5
        // pages, pages 1–2 from the first section and 3–5 from the second, each tagged with its
        // section title as the question type.
        for (int i = 0; mSections != null && i < mSections.size(); i++) {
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

    private void initAppearQuestion() {
        // Builds one page per item, passing the matching saved answer or null so the page starts
        // blank.
        for (int i = 0; i < mItems.size(); i++) {
            OBAssessmentItem assessmentItem = mItems.get(i);
            OBResultItemResult itemResult = findResultItemByItem(assessmentItem);
            mQestionList.add(getQeustionView(assessmentItem, itemResult, i));
        }
        // Refreshes the pager after the shared list changed, then shows the page label, for
        // example 1 and 5 on the first of five pages, rendered as HTML.
        mQuestionAdapter.notifyDataSetChanged();
        mPageNumber.setText(Html.fromHtml(OBUtil.getString(this,
                R.string.ob_homework_string_pageNumber,
                (mViewPager.getCurrentItem() + 1), mItems.size())));
    }

    /**
     * Linear search of the saved answers for the first one whose identifier equals the item's id;
     * returns null when none matches, as for homework never saved. mItemResults must not be null.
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

    private View getQeustionView(OBAssessmentItem item,
            OBResultItemResult itemResult, int index) {
        View view = null;
        // Pages are numbered from 1, so index 0 shows number 1.
        OBHomeworkQestionLayout homeworkQestionLayout = new OBHomeworkQestionLayout(
                this, item, itemResult, (index + 1));
        // Only the last page gets the submit button, wired to this activity, so submitting is
        // reachable only after reaching the end; a one-item exam shows it on its only page.
        if (index == mItems.size() - 1) {
            homeworkQestionLayout.setSubmitOnClickListener(this);
            homeworkQestionLayout.setSubmitVisiliby();
        }
        view = homeworkQestionLayout;
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons open the same dialog helper and differ only in the tip text and the
        // listener that handles the choice.
        if (v.getId() == R.id.saveHomeworkBtn) {
            UIUtils.getInstance().showSaveHomeworkDialog(
                    this,
                    OBUtil.getString(this,
                            R.string.ob_homework_dialog_save_tips),
                    mSaveListener);
        } else if (v.getId() == R.id.SubmitHomeworkBtn) {
            UIUtils.getInstance().showSaveHomeworkDialog(
                    this,
                    OBUtil.getString(this,
                            R.string.ob_homework_dialog_submit_tips),
                    mSubmitListener);
        }
    }

    /**
     * Confirm dialog for saving: negative only updates the course score and saves nothing;
     * positive updates it, saves, and dismisses.
     */
    private DialogInterface.OnClickListener mSaveListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (mDb != null
                            && String.valueOf(mCourseId) != null) { /*
                                                                     * 计算课程分数
                                                                     * （用户点击操作时
                                                                     * ）
                                                                     */
                        CountCourseScore.perClickUpdate(mDb,
                                OBLHomeWorkDoActivity.this,
                                String.valueOf(mCourseId));
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    if (mDb != null
                            && String.valueOf(mCourseId) != null) { /*
                                                                     * 计算课程分数（
                                                                     * 用户点击操作时 ）
                                                                     */
                        CountCourseScore.perClickUpdate(mDb,
                                OBLHomeWorkDoActivity.this,
                                String.valueOf(mCourseId));
                    }
                    saveAndSubmit(HOMEWORK_SAVE_FLAG);
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Exit dialog shown on back: negative updates the score and leaves without saving, the third
     * button keeps the student on the pages, and positive saves. On positive the activity leaves
     * only when the save succeeds, via startHomeworkInfo.
     */
    private DialogInterface.OnClickListener mExitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (mDb != null
                            && String.valueOf(mCourseId) != null) { /*
                                                                     * 退出时计算课程分数
                                                                     */
                        CountCourseScore.perClickUpdate(mDb,
                                OBLHomeWorkDoActivity.this,
                                String.valueOf(mCourseId));
                    }
                    finish();
                    break;
                case DialogInterface.BUTTON3:
                    if (mDb != null
                            && String.valueOf(mCourseId) != null) { /*
                                                                     * 取消退出时计算课程分数
                                                                     */
                        CountCourseScore.perClickUpdate(mDb,
                                OBLHomeWorkDoActivity.this,
                                String.valueOf(mCourseId));
                    }
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    if (mDb != null
                            && String.valueOf(mCourseId) != null) { /*
                                                                     * 计算课程分数
                                                                     * （用户点击操作时
                                                                     * ）
                                                                     */
                        CountCourseScore.perClickUpdate(mDb,
                                OBLHomeWorkDoActivity.this,
                                String.valueOf(mCourseId));
                    }
                    saveAndSubmit(HOMEWORK_SAVE_FLAG);
                    break;
            }
        }
    };

    /**
     * Confirm dialog for submitting; it mirrors mSaveListener but passes the submit flag.
     */
    private DialogInterface.OnClickListener mSubmitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (mDb != null
                            && String.valueOf(mCourseId) != null) { /*
                                                                     * 计算课程分数
                                                                     * （用户点击操作时
                                                                     * ）
                                                                     */
                        CountCourseScore.perClickUpdate(mDb,
                                OBLHomeWorkDoActivity.this,
                                String.valueOf(mCourseId));
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    if (mDb != null
                            && String.valueOf(mCourseId) != null) { /*
                                                                     * 计算课程分数（
                                                                     * 用户点击操作时 ）
                                                                     */
                        CountCourseScore.perClickUpdate(mDb,
                                OBLHomeWorkDoActivity.this,
                                String.valueOf(mCourseId));
                    }
                    saveAndSubmit(HOMEWORK_SUBMIT_FLAG);
                    dialog.dismiss();
                    break;
            }

        }
    };

    /**
     * Builds a fresh answer object on each call from the current state of every page, so answers
     * edited since the last save are included.
     */
    private void saveAndSubmit(int flag) {
        OBResultAnswer answer = new OBResultAnswer();
        OBResultContext context = new OBResultContext();
        OBResultSessionID resultSessionID = new OBResultSessionID();
        // The same question identifier names both the session in the context and the test result.
        resultSessionID.setmID(mQestion.getmIdentifier());
        ArrayList<OBResultSessionID> sessionIDs = new ArrayList<OBResultSessionID>();
        sessionIDs.add(resultSessionID);
        context.setSessionIDs(sessionIDs);
        ArrayList<OBResultContext> contexts = new ArrayList<OBResultContext>();
        contexts.add(context);
        answer.setmContexts(contexts);
        OBResultTestResult result = new OBResultTestResult();
        result.setmIdentifier(mQestion.getmIdentifier());
        ArrayList<OBResultTestResult> arrayList = new ArrayList<OBResultTestResult>();
        arrayList.add(result);
        answer.setmResults(arrayList);
        OBResultTestSession session = new OBResultTestSession();
        ArrayList<OBResultTestSession> sessions = new ArrayList<OBResultTestSession>();
        sessions.add(session);
        OBResultPartDuration duration = new OBResultPartDuration();
        ArrayList<OBResultPartDuration> durations = new ArrayList<OBResultPartDuration>();
        durations.add(duration);
        session.setmDurations(durations);
        OBResultOutcome outcome = new OBResultOutcome();
        ArrayList<OBResultOutcome> outcomes = new ArrayList<OBResultOutcome>();

        // The task's top number must be a decimal integer string, or parseInt throws
        // NumberFormatException and nothing is sent.
        outcome.setmMasteryValue(Integer.parseInt(mExamTaskItem
                .getExamTaskTopNum()));
        outcomes.add(outcome);
        ArrayList<OBResultItemResult> itemResults = new ArrayList<OBResultItemResult>();
        // Each page is cast to OBHomeworkQestionLayout, which holds for every page built by
        // getQeustionView. Pages returning no data are skipped, so the result list can be shorter
        // than the page count.
        for (int i = 0; i < mQestionList.size(); i++) {
            OBHomeworkQestionLayout view = (OBHomeworkQestionLayout) mQestionList
                    .get(i);
            OBResultItemResult itemResult = view.getQusetionData();

            if (itemResult != null) {
                itemResults.add(itemResult);
            }
            isSubjective = view.isSubjective();
            if (isSubjective) {
                isContianSubjuctive = true;
            }
        }
        answer.setmItemResults(itemResults);
        if (flag == HOMEWORK_SAVE_FLAG) {// 保存作业任务
            requestSaveRequest(answer);
        } else {// 提交作业答案
            // The total comes from the collected item results and is kept in mCurrentPoint so a
            // successful submit can pass it to the result screen.
            float totalPoint = answer.getSubmitPoint();
            mCurrentPoint = totalPoint;
            requestSubmitRequest(answer, totalPoint, isContianSubjuctive);
        }
    }

    /**
     * Overwrites answer.txt in the app's private files directory with the given text; I/O errors
     * are printed and not rethrown, so the caller goes on to send the request.
     */
    public void writeFile(String str) {// 写文件到磁盘
        try {
            File file = new File(getFilesDir(), "answer.txt");
            FileOutputStream out = new FileOutputStream(file);
            out.write(str.getBytes());
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void requestSaveRequest(OBResultAnswer answer) {
        // The same JSON text is written to the local file and sent to the service, keyed by
        // student, course and homework id.
        String jsonAnString = OBJsonUtil.generateAnswerJsonData(answer);
        showLoadingProgress(this, R.string.ob_loading_tips);
        writeFile(jsonAnString);
        mService.saveUnFinishExamTaskResult(OBLHomeWorkDoActivity.class,
                mStudentCode, String.valueOf(mCourseId),
                String.valueOf(mExam.getmHomeworkId()), jsonAnString);
    }

    public void requestSubmitRequest(OBResultAnswer answer, float totalPoint,
            boolean isSubjective) {
        // The finished state sent is 2 when any page held a subjective question and 4 otherwise.
        int isFinishedState = 0;
        if (isSubjective) {
            isFinishedState = 2;
        } else {
            isFinishedState = 4;
        }
        String jsonAnString = OBJsonUtil.generateAnswerJsonData(answer);
        showLoadingProgress(this, R.string.ob_loading_tips);
        // Numbers are sent as strings, for example a total of 85.5f becomes 85.5 and the course id
        // 12 becomes 12.
        mService.submitObjectiveExamResult(OBLHomeWorkDoActivity.class,
                mStudentCode, String.valueOf(mCourseId),
                String.valueOf(mExam.getmHomeworkId()), jsonAnString,
                String.valueOf(totalPoint), String.valueOf(isFinishedState));
    }

    class QuestionPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 0 is ViewPager's idle state, so the score update and page label run once a
            // swipe settles, not on every scroll frame. Example: settling on the third of five
            // pages shows 3 and 5.
            switch (arg0) {
                case 0:
                    if (mDb != null
                            && String.valueOf(mCourseId) != null) { /*
                                                                     * 计算课程分数
                                                                     * （用户点击操作时
                                                                     * ）
                                                                     */
                        CountCourseScore.perClickUpdate(mDb,
                                OBLHomeWorkDoActivity.this,
                                String.valueOf(mCourseId));
                    }
                    mPageNumber.setText(Html.fromHtml(OBUtil.getString(
                            OBLHomeWorkDoActivity.this,
                            R.string.ob_homework_string_pageNumber,
                            (mViewPager.getCurrentItem() + 1), mItems.size())));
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true so the activity stays open until a choice is
        // made in the exit dialog; other keys take the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UIUtils.getInstance().showExitDoHomeworkDialog(
                    this,
                    OBUtil.getString(this,
                            R.string.ob_homework_dialog_exit_tips),
                    mExitListener);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // *************学习时间统计****************//

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered on each pause under the same condition, so
        // registrations stay paired while isCountIntegral keeps the value set in onCreate.
        if (!isCountIntegral && observeHomeClick != null) {// 如果没有开启统计则注册home键监听
            IntentFilter homeFilter = new IntentFilter();
            homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(observeHomeClick, homeFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isCountIntegral && observeHomeClick != null) {// 如果没有开启统计则反注册home键监听
            unregisterReceiver(observeHomeClick);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate under the same condition.
        if (!isCountIntegral && observeScreenOnOff != null) {
            unregisterReceiver(observeScreenOnOff);
        }
    }

    @Override
    public void offScreenSave() {// 手机屏幕关闭时回调
        super.offScreenSave();
        // Stores the points counted so far for this course when the screen goes off.
        CountCourseScore.offScreenSavePoint(mDb, this,
                String.valueOf(mCourseId));
    }

    @Override
    public void onScreenSave() {// 手机屏幕开启时回调
        super.onScreenSave();
        // Counts the course points when the screen comes back on; only a positive total with a
        // network connection is uploaded, after which counting is started again. Otherwise neither
        // the upload nor the restart happens here.
        int totalScore = CountCourseScore.onCountCoursePoint(mDb, this,
                String.valueOf(mCourseId));
        if (totalScore > 0 && OBNetUtil.checkNet(this)) { // 判断分数大于0并且有网络时上传分数
            mService.AddOBUserCourseTotalTime(OBLHomeWorkDoActivity.class,
                    String.valueOf(mCourseId), String.valueOf(totalScore));
            CountCourseScore.startCountCoursePoint(mDb, this,
                    String.valueOf(mCourseId));
        }
    }

    @Override
    public void onHomeClicked() {// 点击home键（长按，短按）时回调
        super.onHomeClicked();
        // Ends the count when home is pressed and uploads and restarts it under the same rule as
        // onScreenSave: positive total and network available.
        int totalScore = CountCourseScore.endCourseCountPoint(mDb, this,
                String.valueOf(mCourseId));
        if (totalScore > 0 && OBNetUtil.checkNet(this)) { // 判断分数大于0并且有网络时上传分数
            mService.AddOBUserCourseTotalTime(OBLHomeWorkDoActivity.class,
                    String.valueOf(mCourseId), String.valueOf(totalScore));
            CountCourseScore.startCountCoursePoint(mDb, this,
                    String.valueOf(mCourseId));
        }
    }
}
