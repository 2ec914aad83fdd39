/*
 * Collects feedback text and an optional email, then checks that the text is non-empty and no
 * longer than 200 characters. It sends both through mService and reports the result with a toast.
 * A loading indicator is shown before the request and dismissed when any response arrives. The
 * screen closes only on success.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;

public class OBLMoreFeedbackActivity extends OBLServiceMainActivity implements View.OnClickListener
{
    private EditText mFeedBackEdit;
    private EditText mEmailEdit;
    private Button   mSubmitBtn;
    private static final int FEEDBACK_MAX_LENGTH = 200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setClassName(OBLMoreFeedbackActivity.this);
        super.onCreate(savedInstanceState);
        setTitleBarContentView(R.layout.more_feedback);
        setActionBarTitle(R.string.ob_menu_feedback);
        setActionBarBg(getResources().getDrawable(R.drawable.img_actionbar_bg));
        // The submit listener is attached here, so views must exist after setTitleBarContentView.
        findView();
    }

    private void findView(){
        mFeedBackEdit=(EditText)findViewById(R.id.feedbackText);
        mEmailEdit=(EditText)findViewById(R.id.feedbackMailText);
        mSubmitBtn=(Button)findViewById(R.id.submitFeedBackBtn);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void receiveResponse(Intent intent, TaskType taskType, String action,
            BusinessResponse response)
    {
        super.receiveResponse(intent, taskType, action, response);
        // Dismisses the progress shown by submitUserFeedback whatever the outcome. On failure the
        // screen stays open with the text intact so the user can retry.
        cancelLoadingProgress();
        if(response.getStatus())
        {
            UIUtils.getInstance().showToast(this, R.string.ob_more_string_feedbackSubmit_success);
            finish();
        }
        else
        {
            UIUtils.getInstance().showToast(this, R.string.ob_more_string_feedbackSubmit_fail);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the submit button registers this listener, so every click submits.
        submitUserFeedback();
    }

    /***
     * 提交用户反馈信息
     */
    private void submitUserFeedback(){
        String userFeedback=mFeedBackEdit.getText().toString();
        String mailAdrr=mEmailEdit.getText().toString();
        // Empty text shows a tip and sends nothing. Whitespace-only text passes this check.
        if("".equals(userFeedback)||userFeedback==null)
        {
            UIUtils.getInstance().showToast(this, R.string.ob_more_string_feedback_checknull_tip);
            return;
        }
        // Length is counted in Java chars: 200 is accepted and 201 is rejected with a tip.
        if(userFeedback.length()>FEEDBACK_MAX_LENGTH)
        {
            UIUtils.getInstance().showToast(this, R.string.ob_more_string_feedback_checklength_tip);
            return ;
        }
        showLoadingProgress(this, R.string.ob_loading_tips);
        // The email is sent exactly as typed, including empty, without any format check.
        mService.AddUserFeedback(OBLMoreFeedbackActivity.class,userFeedback,mailAdrr,"");
    }
}
