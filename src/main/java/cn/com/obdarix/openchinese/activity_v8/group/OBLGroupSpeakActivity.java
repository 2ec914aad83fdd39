/*
 * Screen for writing one group post: a new speak, a forward, a comment, a reply, or an edit of a
 * speak or comment, chosen by the integer "type" extra. onCreate reads the intent extras, titles
 * the bar from the type, then wires the editor, the emotion panel and the send button. A
 * TextWatcher keeps wordsNum and the remaining-count label current, and the send button checks
 * that count before sendSpeakContent calls the mService method for the type. receiveResponse
 * closes the progress indicator, and on a successful status it sets RESULT_OK and finishes, so the
 * caller can refresh.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeAddCommentResponse;
import cn.com.obdarix.openchinese.dataresponse.ThemeAddSpeakResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBEditText;
import cn.com.obdarix.openchinese.views.OBFaceView;

/** 
 * 功能描述：发言、评论、点评界面
 */
@SuppressLint("NewApi") 
public class OBLGroupSpeakActivity extends OBLServiceMainActivity implements View.OnClickListener, OBFaceView.OnFaceListClickListener
{
    /**
     * Text editor; its formatted length drives the 140 character limit, and emotion faces are
     * inserted into it at the cursor.
     */
    private OBEditText editSpeakContent = null;
    private View control = null;
    private ImageView imgEmotion = null;
    private TextView textNum = null;
    private Button btnSend = null;
    private OBFaceView mFaceView;
    /**
     * Container of the emotion grid; its visibility is the only state the emotion button, editor
     * taps and the back key check to toggle the panel.
     */
    private View mFaceLayout;
    private boolean isShowGrid = false;
    /**
     * Last formatted length read by setLeftWordsNum; onClick compares it against the limit, so it
     * must be refreshed on every text change.
     */
    private int wordsNum = 0;
    // 话题ID、发言ID等发言参数
    private String curThemeId, curSpeakId, speakParentId, speakSourceId, isTranspond, success;
    private String speakPrefix;
    /**
     * Post kind from the "type" extra: 1 speak, 2 or 4 forward, 8 comment, 16 reply, 32 edit
     * speak, 64 edit comment, per the title and send switches.
     */
    private int speakType;
    private InputMethodManager imm;
    /**
     * Shared by dialogs from showWarningDialog; the positive button only dismisses the dialog,
     * with no other action.
     */
    private DialogInterface.OnClickListener mOKListener = new  DialogInterface.OnClickListener()  
    {  
        public void onClick(DialogInterface dialog, int which)  
        {  
            if (which == DialogInterface.BUTTON_POSITIVE)  
            {  
                dialog.dismiss();  
            }  
        }  
    };  
    /**
     * Any edit, typed, from setText or from an inserted face, recomputes the counter, so wordsNum
     * never lags the editor content.
     */
    private TextWatcher mTextWatcher = new TextWatcher()
    {
        String newString;
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {  
            setLeftWordsNum();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void afterTextChanged(Editable s){}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setClassName(this);
        super.onCreate(savedInstanceState);
        setTitleBarContentView(R.layout.group_speak_layout);
        
        // Extras must be read before setTitle and initView, which rely on speakType and
        // speakPrefix.
        getSpeakBundle();
        setTitle();
        setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
        
        // Cached here because showSoftInput uses it for every keyboard toggle triggered from the
        // emotion button.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }
    
    /**
     * Reads every post parameter from the launching intent; the four IDs and isTranspond fall back
     * to "0" when missing or empty, so service calls never get null for them.
     */
    private void getSpeakBundle()
    {
        Bundle bundle = this.getIntent().getExtras();
        speakType = bundle.getInt("type");
        speakPrefix = bundle.getString("prefix");
        curThemeId = bundle.getString("curThemeId");
        curSpeakId = bundle.getString("curSpeakId");
        speakParentId = bundle.getString("speakParentId");
        speakSourceId = bundle.getString("speakSourceId");
        isTranspond = bundle.getString("isTranspond");
        success = bundle.getString("result");
        if (curThemeId == null || "".equals(curThemeId)) curThemeId = "0";
        if (curSpeakId == null || "".equals(curSpeakId)) curSpeakId = "0";
        if (speakParentId == null || "".equals(speakParentId)) speakParentId = "0";
        if (speakSourceId == null || "".equals(speakSourceId)) speakSourceId = "0";
        if (isTranspond == null || "".equals(isTranspond)) isTranspond = "0";
    }
    
    /**
     * Maps speakType to a title string; an unknown type keeps the speak title because id starts
     * with that value and default leaves it.
     */
    private void setTitle()
    {
        int id = R.string.ob_string_Group_Speak;
        switch (speakType)
        {
            case 1:
                id = R.string.ob_string_Group_Speak;
                break;
            case 2:
            case 4:
                id = R.string.ob_string_Group_Forward;
                break;
            case 8:
                id = R.string.ob_string_Group_Comment;
                break;
            case 16:
                id = R.string.ob_string_Group_Reply;
                break;
            case 32:
                id = R.string.ob_string_Group_Modify_Speak;
                break;
            case 64:
                id = R.string.ob_string_Group_Modify_Comment;
                break;
            default:
                break;
        }
        setActionBarTitle(id);
    }
    
    /**
     * initView 初始化控件
     */
    public void initView()
    {
        editSpeakContent = (OBEditText) findViewById(R.id.edit_speakContent);
        control = findViewById(R.id.layout_control);
        imgEmotion = (ImageView) findViewById(R.id.img_emotion);
        mFaceLayout = findViewById(R.id.faceLayout);
        mFaceView = (OBFaceView) findViewById(R.id.grid_emotion);
        textNum = (TextView) findViewById(R.id.text_wordNum);
        btnSend = (Button)findViewById(R.id.btn_send);
        
        mFaceView.setFaceItemClickListener(this);
        
        // The activity handles clicks on all three views in onClick and tells them apart by
        // reference comparison.
        btnSend.setOnClickListener(this);
        imgEmotion.setOnClickListener(this);
        editSpeakContent.setOnClickListener(this);
        // The watcher is added before setText so that filling in the prefix already updates the
        // counter; textNum is found above, so the callback can safely write to it.
        editSpeakContent.addTextChangedListener(mTextWatcher);
        editSpeakContent.setText(speakPrefix);
        // Only for replies is the cursor moved to the end of the prefix, so the user types after
        // it rather than before it.
        if (speakPrefix != null && !"".equals(speakPrefix) && speakType == 16)
            Selection.setSelection(editSpeakContent.getText(), speakPrefix.length());
        
        // The panel starts hidden so the editor and keyboard show first, matching the default
        // emotion icon.
        hideEmotionGrid();
        setLeftWordsNum();
    }
    
    // 显示表情
    private void showEmotionGrid()
    {
        mFaceLayout.setVisibility(View.VISIBLE);
    }
    
    // 隐藏表情
    private void hideEmotionGrid()
    {
        mFaceLayout.setVisibility(View.GONE);
    }
    
    // 打开/关闭键盘
    private void showSoftInput(boolean isShow)
    {
        // HIDE_NOT_ALWAYS and SHOW_IMPLICIT are soft flags, so the system may ignore the request
        // when the keyboard was opened or closed explicitly by the user.
        if (!isShow) imm.hideSoftInputFromWindow(editSpeakContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 关闭键盘
        else imm.showSoftInput(editSpeakContent, InputMethodManager.SHOW_IMPLICIT);// 打开键盘
    }
    
    // 点击事件
    @Override
    public void onClick(View v)
    {
        if (v == imgEmotion)
        {
            // Opening the panel hides the keyboard and switches the icon to a keyboard image;
            // closing does the reverse, so only one input surface is visible at a time.
            if (mFaceLayout.getVisibility() == View.GONE)
            {
                imgEmotion.setBackgroundResource(R.drawable.img_privateletter_keyboard_icon);
                showSoftInput(false);
                showEmotionGrid();
            }
            else
            {
                imgEmotion.setBackgroundResource(R.drawable.img_emotion_btn);
                hideEmotionGrid();
                showSoftInput(true);
            }
        }
        else if (v == editSpeakContent)
        {
            // Tapping the editor returns to the keyboard mode by closing the panel and resetting
            // the icon.
            imgEmotion.setBackgroundResource(R.drawable.img_emotion_btn);
            hideEmotionGrid();
        }
        else if (v == btnSend)
        {
            // Exactly 140 is still allowed; 141 or more shows the limit toast and nothing is sent.
            if (this.wordsNum > 140)// 字数限制
            {
                UIUtils.getInstance().showToast(this,  R.string.ob_Group_theme_textNumber_rule_tip);
                return;
            }
            sendSpeakContent();
        }
    }
    
    /**
     * @Title: showWarningDialog
     * @Description: 显示警告对话框
     * @return void
     */
    private void showWarningDialog(int id)
    {
        final String str = getResources().getString(id);
        UIUtils.getInstance().showOKDialog(this, str, mOKListener);
    }
    
    /**
     * @Title: setLeftWordsNum
     * @Description: 设置剩余可输入字数
     * @return void
     */
    private void setLeftWordsNum()
    {
        // Remaining count is 140 minus the formatted length: 100 gives 40 in blue; 150 gives -10
        // in red; exactly 140 shows 0 in red although sending is still permitted.
        wordsNum = editSpeakContent.getFormatTextLength();
        if (wordsNum < 140)
            textNum.setText(Html.fromHtml(OBUtil.getString(this, R.string.ob_string_Group_Num_Left, "#33B6E4", 140-wordsNum)));
        else
            textNum.setText(Html.fromHtml(OBUtil.getString(this, R.string.ob_string_Group_Num_Left, "#a30100", 140-wordsNum)));
    }
    
    /**
     * @Title: sendSpeakContent 
     * @Description: 发布发言、评论或点评 
     * @return void 
     */
    private void sendSpeakContent()
    {
        // Each case with a check rejects an empty string with its own toast before showing
        // progress and calling the service; the response then arrives in receiveResponse.
        String speakContent = editSpeakContent.getTextString();
        switch (speakType)
        {
            case 1:
                // Type 1 has no break after this check and falls into the forward cases, so speaks
                // and forwards share one service call, but only speaks require text; types 2 and 4
                // may be sent empty.
                if ("".equals(speakContent))
                {
                    UIUtils.getInstance().showToast(this,  R.string.ob_Group_theme_speak_input_tip);
                    return;
                }
            case 2:
            case 4:
                showLoadingProgress(this, R.string.ob_sending_msg);
                mService.addSpeakContent(OBLGroupSpeakActivity.class, curThemeId, speakContent, speakParentId, speakSourceId, isTranspond);
                // Speak and forward record action code 9, comment and reply record 10, and the two
                // edit types record no action count.
                addUserActionCount("", String.valueOf(curThemeId), String.valueOf(9));
                break;
            case 8:
                if ("".equals(speakContent))
                {
                    UIUtils.getInstance().showToast(this,  R.string.ob_Group_theme_comment_input_tip);
                    return;
                }
                showLoadingProgress(this, R.string.ob_sending_msg);
                mService.addReviewOfSpeak(OBLGroupSpeakActivity.class, curSpeakId, speakContent);
                addUserActionCount("", String.valueOf(curThemeId), String.valueOf(10));
                break;
            case 16:
                if ("".equals(speakContent))
                {
                    UIUtils.getInstance().showToast(this,  R.string.ob_Group_theme_reply_input_tip);
                    return;
                }
                showLoadingProgress(this, R.string.ob_sending_msg);
                // A reply passes curSpeakId together with the parent and source IDs from the
                // extras, which default to "0" when absent.
                mService.addRevertOfReview(OBLGroupSpeakActivity.class, curSpeakId, speakParentId, speakSourceId, speakContent);
                addUserActionCount("", String.valueOf(curThemeId), String.valueOf(10));
                break;
            case 32:
                if ("".equals(speakContent))
                {
                    UIUtils.getInstance().showToast(this,  R.string.ob_Group_theme_modify_speak_tip);
                    return;
                }
                showLoadingProgress(this, R.string.ob_sending_msg);
                mService.editSpeakContent(OBLGroupSpeakActivity.class, curSpeakId, speakContent);
                break;
            case 64:
                if ("".equals(speakContent))
                {
                    UIUtils.getInstance().showToast(this,  R.string.ob_Group_theme_modify_comment_tip);
                    return;
                }
                showLoadingProgress(this, R.string.ob_sending_msg);
                mService.editCommentContent(OBLGroupSpeakActivity.class, curSpeakId, speakContent);
                break;
            default:
                break;
        }
    }

    /**
     * @Title: receiveResponse 
     * @Description: 处理返回结果
     */
    @Override  
    public void receiveResponse(Intent intent, TaskType taskType, String action, BusinessResponse response)  
    {  
        // The progress indicator is cancelled for every response before the task type is checked,
        // so it does not stay visible after a failure.
        super.receiveResponse(intent, taskType, action, response);
        cancelLoadingProgress();
        // The response is cast by task type: speak add and edit yield ThemeAddSpeakResponse, the
        // three comment tasks yield ThemeAddCommentResponse.
        switch(taskType){
            case Add_Speak_Content:
            case Edit_Speak_Content:
                ThemeAddSpeakResponse speakResponse = (ThemeAddSpeakResponse)response;
                if (speakResponse.getStatus())
                {
                    // A state of 2 gives the sent toast; any other state gives the paused toast,
                    // yet both paths set RESULT_OK and close the screen.
                    if (speakResponse.getCurSpeakState() == 2)
                        UIUtils.getInstance().showToast(this,  R.string.ob_string_Group_Send_Success);
                    else
                        UIUtils.getInstance().showToast(this,  R.string.ob_string_Group_Speak_Pause);
                    setResult(Activity.RESULT_OK);  
                    finish();
                }
                else
                {
                    // On a failed status the screen stays open with the text intact, so the user
                    // can send again.
                    UIUtils.getInstance().showToast(this,  R.string.ob_string_Group_Send_Fail);
                }
                break;
            case Add_Review_Of_Speak:
            case Add_RevertOfReview:
            case Edit_Comment_Content:
            	ThemeAddCommentResponse commentResponse = (ThemeAddCommentResponse)response;
                if (commentResponse.getStatus())
                {
                    if (commentResponse.getCurCommentState() == 2)
                        UIUtils.getInstance().showToast(this,  R.string.ob_string_Group_Send_Success);
                    else
                        UIUtils.getInstance().showToast(this,  R.string.ob_string_Group_Speak_Pause);
                    setResult(Activity.RESULT_OK);  
                    finish();
                }
                else
                {
                    UIUtils.getInstance().showToast(this,  R.string.ob_string_Group_Send_Fail);
                }
                break;
            default:
                break;
        }
    }
    
    // 点击返回键时的操作，隐藏表情控件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first closes an open emotion panel and consumes the key; only when the panel is
        // hidden does back reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFaceLayout.getVisibility() == View.VISIBLE)
        {
            imgEmotion.setBackgroundResource(R.drawable.img_emotion_btn);
            mFaceLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @Title: onFaceClick 
     * @Description: 点击表情后显示
     */
    @Override
    public void onFaceClick(Drawable drawable, String unicode)
    {
        // Inserts at the selection start without removing any selected text; the insertion fires
        // the watcher, so the remaining count updates at once.
        int idx = editSpeakContent.getSelectionStart();
        Editable edText = editSpeakContent.getEditableText();
        edText.insert(idx, OBUtil.convertUnicodeToFace(unicode));
    }
}
