/*
 * Collects feedback text and an e-mail address, checks the text, and sends both through
 * mService.AddUserFeedback; the reply is handled in receiveResponse. A loading progress is shown
 * before the request and cancelled when the response arrives. Success closes the screen, and
 * failure leaves the input for another try.
 */
package cn.com.obdarix.openchinese.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;

/**  
 * 有问必答     
 */
public class OBMoreFeedbackActivity extends OBServiceMainActivity implements View.OnClickListener {

	private EditText mFeedBackEdit;
	private EditText mEmailEdit;
	private Button mSubmitBtn;
	/**
	 * Feedback of exactly 200 characters is accepted; 201 or more is rejected before any request
	 * is sent.
	 */
	private static final int FEEDBACK_MAX_LENGTH = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setClassName(this);
		super.onCreate(savedInstanceState);
		//actionbar-背景---原生应用加
		setActionBarBg(getResources().getDrawable(R.drawable.img_actionbar_bg));
		//设置标题
    	setActionBarTitle(R.string.ob_menu_feedback);
		setContentView(R.layout.more_feedback);
		findView();
	}

	private void findView() {
		mFeedBackEdit = (EditText)findViewById(R.id.feedbackText);
		mEmailEdit = (EditText)findViewById(R.id.feedbackMailText);
		mSubmitBtn = (Button)findViewById(R.id.submitFeedBackBtn);
		mSubmitBtn.setOnClickListener(this);		
	}
	/**
	 * Progress is cancelled on either outcome; only success finishes the activity, so a failed
	 * submit keeps what the user typed.
	 */
	@Override
	public void receiveResponse(Intent intent, TaskType taskType, String action,
			BusinessResponse bizResponse) {
		super.receiveResponse(intent, taskType, action, bizResponse);
		cancelLoadingProgress();
		if(bizResponse.getStatus())
		{
			// success!
			UIUtils.getInstance().showToast(this, R.string.ob_more_string_feedbackSubmit_success);
			this.finish();
		}
		else
		{
			UIUtils.getInstance().showToast(this, R.string.ob_more_string_feedbackSubmit_fail);
		}
	}
	@Override
	public void onClick(View v) {
		this.submitUserFeedback();
	}
	
	private void submitUserFeedback(){
		String text = mFeedBackEdit.getText().toString();
		String emailText = mEmailEdit.getText().toString();
		// Empty text gets a tip and nothing is sent; the e-mail field is not checked and may be
		// empty.
		if("".equals(text) || text == null){
			//内容不能为空！
			UIUtils.getInstance().showToast(this, R.string.ob_more_string_feedback_checknull_tip);
		}else if(text.length()>FEEDBACK_MAX_LENGTH){
			UIUtils.getInstance().showToast(this, R.string.ob_more_string_feedback_checklength_tip);
		}else{
			showLoadingProgress(this, R.string.ob_loading_tips);
			// Passes an empty string as the last argument; the reply comes back through
			// receiveResponse.
			mService.AddUserFeedback(OBMoreFeedbackActivity.class, text, emailText,"");
		}
	}
}
