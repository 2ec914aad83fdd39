/*
 * Lets the user edit one field of their own friend profile (nickname, email, phone number or
 * introduction) and send it to the server. The field comes from the "textEditFlag" string in the
 * launch intent's "personBundle" extra, and it sets the title, hint, input type and character
 * limit. As the user types, a TextWatcher keeps a live count of the characters left. The submit
 * button checks that count and the field's format, then calls the matching update on mService. On
 * success the activity returns the flag and the new text to its caller and closes.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.friend.FriendPersonalInfo;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;

/**
 * 好友-编辑个人信息，填写一些个人信息
 * 
 */
public class OBLFriendEditPersonActivity extends OBLServiceMainActivity
		implements TextWatcher, View.OnClickListener {

	private TextView mTextCountText;// 自动减少的动态提示框
	private Button mSendMessageBtn;// 发送按钮
	/**
	 * Character limit for the current field, set in doView: 10 for nickname, 30 for email, 20 for
	 * phone and 100 for introduction.
	 */
	private int mTextLength;// 根据不同的编辑功能，定义提示框的总长度
	private EditText mEditText;// 输入框
	/**
	 * mTextLength minus the current text length, recomputed on each edit. A negative value means
	 * the text is over the limit and blocks submitting.
	 */
	private int surplusLength;// 剩余长度
	private int mInputTextLength;// 输入文字的长度
	private FriendPersonalInfo mPersonalInfo;
	private String mEditFlag;

	/**
	 * findView must run before doView because doView writes to the views, and getIntentData must
	 * run before doView because doView branches on mEditFlag.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.friend_edit_person_layout);
		setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_background));
		findView();
		getIntentData();
		doView();
	}

	private void findView() {
		mEditText = (EditText) findViewById(R.id.personInfoEdit);
		mTextCountText = (TextView) findViewById(R.id.textCountTip);
		mSendMessageBtn = (Button) findViewById(R.id.submitBtn);
		mEditText.addTextChangedListener(this);
		mSendMessageBtn.setOnClickListener(this);
	}

	/**
	 * Expects the launch intent to carry a "personBundle" bundle extra holding "textEditFlag" and
	 * a serialized FriendPersonalInfo under "personInfo".
	 */
	private void getIntentData() {
		Bundle mBundle = getIntent().getBundleExtra("personBundle");
		mEditFlag = mBundle.getString("textEditFlag");
		mPersonalInfo = (FriendPersonalInfo) mBundle.getSerializable("personInfo");
	}

	/**
	 * Every response that reaches this override is treated as a successful update, so it hides the
	 * progress dialog and finishes with the result.
	 */
	@Override
	public void receiveResponse(Intent intent, TaskType taskType, String action,
			BusinessResponse response) {
		super.receiveResponse(intent, taskType, action, response);
		cancelLoadingProgress();
		handleUpdateSuccess();
	}

	/**
	 * Sends the edited text back to the caller under "updateContent", tagged with "updateFlag", so
	 * the caller can tell which field changed.
	 */
	public void handleUpdateSuccess() {
		UIUtils.getInstance().showToast(this, R.string.ob_string_friend_detail_modify_success);
		Intent intent = new Intent();
		String content = mEditText.getText().toString();
		intent.putExtra("updateFlag", mEditFlag);
		intent.putExtra("updateContent", content);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void handlerRequestFailed(TaskType taskType, BusinessResponse response) {
		cancelLoadingProgress();
		// A response code of "2" picks its own toast message; any other failure code shows the
		// generic failure toast.
		if (response.getCode().equals("2")) {
			UIUtils.getInstance().showToast(this, R.string.ob_string_friend_detail_modify_exits);
		} else {
			UIUtils.getInstance().showToast(this, R.string.ob_string_friend_detail_modify_failed);
		}
	}

	private void doView() {
		// When text is filled in, onTextChanged already updates the count tip
		if (mEditFlag.equals("nickNameflag")) {
			setActionBarTitle(R.string.ob_string_friend_detail_modify_nickName_title);
			String userName = mPersonalInfo.getmUserName();
			// Each branch assigns mTextLength before setText, because setText fires onTextChanged
			// and the remaining count must use the new limit. For example, "abc" with limit 10
			// shows 7.
			mTextLength = 10;
			if (userName != null && !"".equals(userName)) {
				mEditText.setText(userName);
				return;
			} else
				mEditText.setHint(R.string.ob_string_friend_detail_modify_nickName_hint);
		} else if (mEditFlag.equals("emailflag")) {
			setActionBarTitle(R.string.ob_string_friend_detail_modify_email_title);
			String email = mPersonalInfo.getmUserEmail();
			mTextLength = 30;
			if (email != null && !"".equals(email)) {
				mEditText.setText(email);
				return;
			} else
				mEditText.setHint(R.string.ob_string_friend_detail_modify_email_hint);
		} else if (mEditFlag.equals("phoneNumberflag")) {
			setActionBarTitle(R.string.ob_string_friend_detail_modify_phoneNumber_title);
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			String phoneNumber = mPersonalInfo.getmUserPhoneNumber();
			mTextLength = 20;
			if (phoneNumber != null && !"".equals(phoneNumber)) {
				mEditText.setText(phoneNumber);
				return;
			} else {
				mEditText.setHint(R.string.ob_string_friend_detail_modify_phoneNumber_hint);
			}
		} else if (mEditFlag.equals("personDetailFlag")) {
			setActionBarTitle(R.string.ob_string_friend_detail_modify_Introduce_title);
			String introduce = mPersonalInfo.getmUserIntroduce();
			mTextLength = 100;
			if (introduce != null && !introduce.equals("")) {
				mEditText.setText(introduce);
				return;
			} else
				mEditText.setHint(R.string.ob_string_friend_detail_modify_Introduce_hint);
		}
		// Only reached when the field starts empty; the tip then shows the full limit, such as 30
		// for email.
		mTextCountText.setText(Html.fromHtml(OBUtil.getString(this, R.string.str_editing_personal_textCount_Tip, mTextLength)));
	}

	/**
	 * Nickname is required and must be one or more CJK ideographs, ASCII letters or digits, so
	 * "Tom_1" fails on the underscore.
	 */
	private boolean checkNickName(String nickName) {
		if (nickName == null || nickName.length() <= 0) {
			UIUtils.getInstance().showOKDialog(OBLFriendEditPersonActivity.this, getResources().getString(R.string.ob_string_friend_detail_modify_nickName_hint), mOKListener);
			return false;
		} else if (!nickName.matches("[\u4e00-\u9fffa-zA-Z0-9]+")) {
			UIUtils.getInstance().showOKDialog(OBLFriendEditPersonActivity.this, getResources().getString(R.string.ob_string_friend_detail_nickName_illegal), mOKListener);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Phone number may be left blank. Otherwise it must be a digit followed by one or more digits
	 * or hyphens, so "138-0000" passes while "5" and "-123" fail.
	 */
	private boolean checkPhoneNumber(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.length() <= 0) {

			return true;
		} else {
			if (!phoneNumber.matches("[0-9]+[-0-9]+")) {
				UIUtils.getInstance().showOKDialog(OBLFriendEditPersonActivity.this, getResources().getString(R.string.ob_string_friend_detail_phoneNumber_illegal), mOKListener);
				return false;
			}
			return true;
		}
	}

	/**
	 * Shared by both validation dialogs; it only dismisses the dialog when the positive button is
	 * pressed.
	 */
	private DialogInterface.OnClickListener mOKListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				dialog.dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:
			// Example: a 12-character nickname gives 10 - 12 = -2, so a toast is shown and no
			// request is sent.
			if (surplusLength < 0) {
				UIUtils.getInstance().showToast(this, R.string.ob_string_friend_edit_personalInfo);
			} else {
				String msg = mEditText.getText().toString();
				if (mEditFlag.equals("nickNameflag")) {
					if (checkNickName(msg)) {
						showLoadingProgress(this, R.string.ob_loading_tips);
						mService.updateUserName(OBLFriendEditPersonActivity.class, getBaseUserID(), msg);
					}
				} else if (mEditFlag.equals("emailflag")) {
					showLoadingProgress(this, R.string.ob_loading_tips);
					mService.updateUserEmail(OBLFriendEditPersonActivity.class, getBaseUserID(), msg);
				} else if (mEditFlag.equals("phoneNumberflag")) {
					if (checkPhoneNumber(msg)) {
						showLoadingProgress(this, R.string.ob_loading_tips);
						mService.updateUserPhoneNumber(OBLFriendEditPersonActivity.class, getBaseUserID(), msg);
					}
				} else if (mEditFlag.equals("personDetailFlag")) {
					showLoadingProgress(this, R.string.ob_loading_tips);
					mService.updateUserIntroduce(OBLFriendEditPersonActivity.class, getBaseUserID(), msg);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// s is the whole current text, so the count covers the full field, not just the change.
		surplusLength = mTextLength - s.length();
		mTextCountText.setText(Html.fromHtml(OBUtil.getString(this, R.string.str_editing_personal_textCount_Tip, surplusLength)));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
