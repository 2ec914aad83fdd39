/*
 * Shows the detail page for one homework task. The task passed in the launching Intent supplies
 * the action bar title, then initLoadData asks the service for that task by course and task ID.
 * receiveResponse replaces mTaskItem with the fetched item and calls findView, which picks one of
 * five layouts by the task's status and puts it into answerInfoParentView. The matching handler
 * fills the point and answer-count text and wires the buttons to onClick. onClick either opens
 * OBHomeWorkDoActivity with the task and course ID and closes this screen, or just closes it.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetCourseExamTaskByIDResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;

public class OBHomeworkInfoActivity extends OBServiceMainActivity implements View.OnClickListener{

    /**
     * Task on screen: it starts as the Intent extra, is overwritten by each successful fetch, and
     * is the object onClick forwards to the answering screen.
     */
    private ExamTaskItem mTaskItem;
    private LinearLayout mParentView;
    private TextView mTotalPointView,mAnswerCountView,
                     mTopPointView;
    private Button mAnswerBtn,mBackDirectoryBtn;
    private float mExamTotalPoint;
    private int mCourseID,mStatus = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        setContentView(R.layout.course_homework_detail_main);
        // Must run before the title is set because it fills mTaskItem, which the null check below
        // then guards.
        getIntentData();


        if (mTaskItem != null) {
            setActionBarTitle(mTaskItem.examTaskName);
            setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
        }
    }

    /**
     * Requires the launcher to supply extras holding a serialized "homeworkTask" and an int
     * "courseId".
     */
    public void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        mTaskItem = (ExamTaskItem)bundle.getSerializable("homeworkTask");
        mCourseID = bundle.getInt("courseId");
        // The top number shown is fixed at "100" whatever value the Intent carried.
        mTaskItem.setExamTaskTopNum("100");
    }

    @Override
    public void initLoadData() {
        super.initLoadData();
        // Runs after the base setup in super.initLoadData; the result comes back through
        // receiveResponse.
        requestExamData();
    }

    private void requestExamData() {
        // The dialog stays up until a non-null response reaches receiveResponse.
        showLoadingProgress(this, R.string.ob_loading_tips);
        // Sends the student code, course ID and the task's examTaskID, all as strings.
        mService.getCourseExamTaskByID(OBHomeworkInfoActivity.class, getStudentCode(), String.valueOf(mCourseID), String.valueOf(mTaskItem.examTaskID));
    }

    @Override
    public void receiveResponse(Intent intent, TaskType taskType, String action, BusinessResponse response) {
        super.receiveResponse(intent, taskType, action, response);
        // A null response leaves the progress showing and builds no detail layout.
        if (response != null) {
            cancelLoadingProgress();
            if (taskType == TaskType.Get_Course_Exam_Task_ByID) {
                GetCourseExamTaskByIDResponse byIDResponse = (GetCourseExamTaskByIDResponse) response;
                // The fetched item replaces the Intent copy, so the layouts show server counts.
                // Its top number is forced to "100" again, because the fetched object would
                // otherwise carry its own.
                mTaskItem = byIDResponse.getExamTaskList();
                mTaskItem.setExamTaskTopNum("100");
                // Views are built only after data arrives, so each handler reads the fetched item.
                findView();
            }
        }
    }

    private void findView() {
        View childView = null;
        mParentView = (LinearLayout)findViewById(R.id.answerInfoParentView);
        // Status 3, and any value other than 1, 2, 4, 5 or 6, inflates nothing: childView stays
        // null and the parent keeps its current children.
        switch (mTaskItem.getExamTaskStatus()) {
            //新任务(未做)
            case 1:
                childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid3, null);
                hanlderNewHomework(childView);
                break;

            //未更改满分(做了，未批改满分)
            case 2:
                childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid2, null);
                hanlderUnChangeHomework(childView);
                break;

           //未提交(做了，未提交)
            case 4:
                childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid4, null);
                hanlderUnSubmitHomework(childView);
                break;

            //批改满分
            case 5:
                childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid5, null);
                hanlderCountFullHomework(childView);
                break;

            //已更改未满分
            case 6:
                childView = LayoutInflater.from(this).inflate(R.layout.course_homework_detail_kid1, null);
                hanlderChangedHomework(childView);
                break;

        }

        // Removing the old children first means a repeated response shows one detail layout, not a
        // stack. The -1,-1 arguments are MATCH_PARENT for width and height.
        if(childView != null){
            mParentView.removeAllViews();
            mParentView.addView(childView,-1,-1);
        }
    }

    private void hanlderNewHomework(View v){

        mTotalPointView = (TextView)v.findViewById(R.id.totalValue);
        mAnswerCountView = (TextView)v.findViewById(R.id.AnswerCountValue);
        mAnswerBtn = (Button)v.findViewById(R.id.answerBtn);

        // The point string is formatted with the top number, e.g. "100". The answer-count string
        // takes the total count, then the answered count, and is parsed as HTML so its markup
        // renders.
        mTotalPointView.setText(OBUtil.getString(this,R.string.ob_homework_string_point,mTaskItem.examTaskTopNum));
        mAnswerCountView.setText(Html.fromHtml(OBUtil.getString(this,R.string.ob_homework_string_AnswerCount,mTaskItem.examTaskAnswerTotalCount,mTaskItem.examTaskAnsweredCount)));
        mAnswerBtn.setOnClickListener(this);
    }

    /**
     * The status 2 layout offers only the return button, and no counts are filled.
     */
    private void hanlderUnChangeHomework(View v){
        mBackDirectoryBtn = (Button)v.findViewById(R.id.backDirectoryBtn);
        mBackDirectoryBtn.setOnClickListener(this);
    }

    private void hanlderCountFullHomework(View v){
        mTotalPointView = (TextView)v.findViewById(R.id.totalValue);
        mAnswerCountView = (TextView)v.findViewById(R.id.AnswerCountValue);
        mBackDirectoryBtn = (Button)v.findViewById(R.id.backDirectoryBtn);
        mTopPointView = (TextView)v.findViewById(R.id.TopPointValue);

        mTotalPointView.setText(OBUtil.getString(this,R.string.ob_homework_string_point,mTaskItem.examTaskTopNum));
        mAnswerCountView.setText(Html.fromHtml(OBUtil.getString(this,R.string.ob_homework_string_AnswerCount,mTaskItem.examTaskAnswerTotalCount,mTaskItem.examTaskAnsweredCount)));
        // TopPointValue shows examTaskTotalPoint, while totalValue shows the fixed top number.
        mTopPointView.setText(String.valueOf(mTaskItem.examTaskTotalPoint));

        mBackDirectoryBtn.setOnClickListener(this);
    }

    private void hanlderUnSubmitHomework(View v){
        mTotalPointView = (TextView)v.findViewById(R.id.totalValue);
        mAnswerCountView = (TextView)v.findViewById(R.id.AnswerCountValue);

        mTotalPointView.setText(OBUtil.getString(this, R.string.ob_homework_string_point,mTaskItem.examTaskTopNum));
        mAnswerCountView.setText(Html.fromHtml(OBUtil.getString(this, R.string.ob_homework_string_AnswerCount,
                mTaskItem.examTaskAnswerTotalCount, mTaskItem.examTaskAnsweredCount)));

        // The status 4 layout can reopen the answering screen through answerBtn.
        mAnswerBtn = (Button)v.findViewById(R.id.answerBtn);
        mAnswerBtn.setOnClickListener(this);
    }

    /**
     * The status 6 layout combines the score display with the answer button.
     */
    private void hanlderChangedHomework(View v){
        mTotalPointView = (TextView)v.findViewById(R.id.totalValue);
        mAnswerCountView = (TextView)v.findViewById(R.id.AnswerCountValue);
        mTopPointView = (TextView)v.findViewById(R.id.TopPointValue);
        mAnswerBtn = (Button)v.findViewById(R.id.answerBtn);

        mTotalPointView.setText(OBUtil.getString(this,R.string.ob_homework_string_point,mTaskItem.examTaskTopNum));
        mAnswerCountView.setText(Html.fromHtml(OBUtil.getString(this, R.string.ob_homework_string_AnswerCount,
                mTaskItem.examTaskAnswerTotalCount, mTaskItem.examTaskAnsweredCount)));
        mTopPointView.setText(String.valueOf(mTaskItem.examTaskTotalPoint));

        mAnswerBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
                case R.id.answerBtn:
                    // Passes the task, the current profession's student code and the course ID.
                    // finish() then removes this screen, so backing out of the answering screen
                    // skips it.
                    Intent i = new Intent(this,OBHomeWorkDoActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("homeworkItem",mTaskItem);
                    mBundle.putString("studentCode",getCurrentProfession().jStudentCode);
                    mBundle.putInt("courseId", mCourseID);
                    i.putExtras(mBundle);
                    startActivity(i);
                    finish();
                  break;

                case R.id.backDirectoryBtn:
                    finish();
                    break;
        }
    }
}
