/*
 * Sends a friend request with a short message to the user whose ID arrives in the "FriendID"
 * intent extra. As text changes, the remaining count out of 100 is recomputed and shown, and the
 * send button is enabled only when the text is not empty. A click checks the text and calls
 * mService.addFriendRequestInfo. receiveResponse then shows a toast and closes the screen when the
 * Add_Friend_Request reply arrives.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;

/**
 * @ClassName:     OBLFriendAddRequestActivity
 * @Description:   发送添加好友请求
 */
public class OBLFriendAddRequestActivity extends OBLServiceMainActivity implements TextWatcher, OnClickListener  {
    
    private EditText      mEditText;
    private Button        mSendMessageBtn;
    private TextView      mTextCountText;
    private String        mFriendID;
    private int           mInputTextLength;
    /**
     * Character limit. Example: 120 typed characters give a surplusLength of -20, which blocks
     * sending at click time; typing past the limit is not prevented in this code.
     */
    private int           mTextLength=100;    
    /**
     * Stays 0 until the first text change; the button is disabled until then, so a click cannot
     * see this initial value.
     */
    private int           surplusLength;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        setTitleBarContentView(R.layout.friend_add_request_layout);
        setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_background));
        findView();
        getIntentData();
    }
    
    private void findView(){
        mEditText = (EditText)findViewById(R.id.addFriendInfoEdit);
        mTextCountText = (TextView)findViewById(R.id.textCountTip);
        mSendMessageBtn = (Button)findViewById(R.id.submitBtn);
        mEditText.addTextChangedListener(this);
        mSendMessageBtn.setOnClickListener(this);
        // Disabled at the start because the field starts empty.
        mSendMessageBtn.setEnabled(false);
        // The counter starts by showing the full 100 characters remaining.
        mTextCountText.setText(Html.fromHtml(OBUtil.getString(this, R.string.str_editing_personal_textCount_Tip,mTextLength)));
    }
    
    private void getIntentData(){
        // If the extra is missing, mFriendID is null and is passed along to the request as-is.
        mFriendID = getIntent().getStringExtra("FriendID");
    }
    
    @Override
    public void receiveResponse(Intent intent, TaskType taskType, String action, BusinessResponse response) {
        // The parent handles the reply first; then only the add-request reply shows the success
        // toast and closes the screen.
        super.receiveResponse(intent, taskType,action, response);
        if (TaskType.Add_Friend_Request == taskType) {
            UIUtils.getInstance().showToast(this, R.string.ob_string_friend_request_addfriend_tip);
            finish();
        }
    }
    
    @Override
    public void onClick(View v) {
         if(v.getId() == R.id.submitBtn){
             //提交
             String requestInfo = mEditText.getText().toString();
             // Empty text shows the add tip. Otherwise, text over the limit shows the length
             // warning, and text within it sends the request with the current user ID, friend ID
             // and message.
             if(requestInfo != null && !requestInfo.equals("") ){
                 if(surplusLength < 0){
                     UIUtils.getInstance().showToast(this, R.string.ob_string_friend_edit_personalInfo);
                 }else{
                     mSendMessageBtn.setEnabled(true);
                     showLoadingProgress(this, R.string.ob_loading_tips);
                     mService.addFriendRequestInfo(OBLFriendAddRequestActivity.class, getBaseUserID(), mFriendID, requestInfo);
                 }
             }else{
                 UIUtils.getInstance().showToast(this, R.string.ob_string_friend_add_tips);
             }
         }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The remaining count goes negative once the text is over 100 characters, and the counter
        // shows that negative number.
        surplusLength = mTextLength - s.length();
        if(s.length() <=0){
            mSendMessageBtn.setEnabled(false);
        }else{
            mSendMessageBtn.setEnabled(true);
        }
        mTextCountText.setText(Html.fromHtml(OBUtil.getString(this, R.string.str_editing_personal_textCount_Tip,surplusLength)));
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    }
}
