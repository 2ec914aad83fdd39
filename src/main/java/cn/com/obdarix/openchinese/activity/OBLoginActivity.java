/*
 * Shows a login form that is prefilled from the stored account when its save flag is "1". A tap on
 * the login button checks that both fields are non-empty, shows a progress indicator and sends the
 * credentials, together with device and app details, through mService.login. The reply arrives in
 * receiveResponse or handlerRequestFailed. On success the user becomes OBMainApp.currentUser and
 * is saved through OBDataUtils with the checkbox state, then loginSuccess opens
 * OBCourseMainActivity and finishes this screen. A failed login clears OBMainApp.isLogin and shows
 * an error toast; the exit button goes to the home screen, and Back asks before exiting the app.
 */
package cn.com.obdarix.openchinese.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.course.OBCourseMainActivity;
import cn.com.obdarix.openchinese.activity_v8.OBLLoginActivity;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.LoginResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.util.ArrayList;

public class OBLoginActivity extends OBServiceMainActivity implements View.OnClickListener {
	private EditText mUser;
	private EditText mPassword;
	private Button mLogin;
	private Button mExit;
	private CheckBox mSaveUserInfo;

	/**
	 * Set by isInputCheck (or isCheckSaveInfo) before a request is sent; receiveResponse copies
	 * them into the new OBBarUser, so they must hold the values that were submitted.
	 */
	private String mUserName;
	private String mPsd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setClassName(this);
		setContentView(R.layout.login);
		initView();
		// Runs after initView because it writes into the views found there.
		isCheckSaveInfo();
	}

	public void initView() {
		mUser = (EditText) findViewById(R.id.login_edit_account_name);
		mPassword = (EditText) findViewById(R.id.login_edit_account_password);
		mLogin = (Button) findViewById(R.id.login_btn_account_login);
		mExit = (Button) findViewById(R.id.login_btn_account_exit);
		mSaveUserInfo = (CheckBox) findViewById(R.id.login_check_account_info);
		mLogin.setOnClickListener(this);
		mExit.setOnClickListener(this);
	}

	@Override
	public void receiveResponse(Intent request, TaskType taskID, String commandName, BusinessResponse response) {
		super.receiveResponse(request, taskID, commandName, response);
		OBMainApp application = (OBMainApp) getApplicationContext();

		// The progress shown by loginAccessNet is closed for every reply, before the task type is
		// checked.
		cancelLoadingProgress();
		switch (taskID) {
		case User_Login: {
			if (response.getStatus()) {
				OBBarUser barUser = new OBBarUser();
				barUser.userName = mUserName;
				barUser.password = mPsd;
				// The casts assume that a successful User_Login reply is a LoginResponse.
				barUser.userId = ((LoginResponse) response).getmUserId();
				barUser.mProfession = ((LoginResponse) response).getmProfessions();

				// 保存全局静态信息
				OBMainApp.currentUser = barUser;
				OBMainApp.isLogin = true;
				// 登录 成功后，保存登录数据
				saveUserCode(barUser, mSaveUserInfo.isChecked());

				loginSuccess(barUser.mProfession);
			} else {
				OBMainApp.isLogin = false;
				Toast toast = Toast.makeText(this, getResources().getString(R.string.ob_login_acty_name_error),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
				toast.show();
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void handlerRequestFailed(TaskType tasktype, BusinessResponse response) {
		switch (tasktype) {
		case User_Login:
			OBMainApp application = (OBMainApp) getApplicationContext();
			OBMainApp.isLogin = false;
			Toast toast = Toast.makeText(this, getResources().getString(R.string.ob_login_acty_name_error),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
			toast.show();
			break;
		}
	}

	/**
	 * An existing user's row is updated. Otherwise stored user info is deleted first, so only the
	 * newly inserted user remains. A null user only shows a toast.
	 */
	private void saveUserCode(OBBarUser currentUser, boolean isSave) {
		if (currentUser == null) {
			Toast.makeText(this, getResources().getString(R.string.ob_login_acty_name_save), Toast.LENGTH_SHORT).show();
		} else {
			// 用户信息已存在
			if (OBDataUtils.getInstance(this).isUserInfoExist(currentUser)) {
				// 更新登陆表
				OBDataUtils.getInstance(this).updateObUserItem(currentUser, isSave);
			} else {
				OBDataUtils.getInstance(this).deleteObUserInfo();
				// 插入登陆表
				OBDataUtils.getInstance(this).insertObUserItem(currentUser, isSave);
			}
		}
	}

	private void loginSuccess(ArrayList<OBUserProfessionItem> pro) {
		Intent intent = new Intent();
		// isStudy is 1 when the reply listed at least one profession (a list of two items gives
		// 1); a null or empty list gives 0.
		if (pro != null && pro.size() != 0){
			intent.putExtra("isStudy", 1);
		}else{
			intent.putExtra("isStudy", 0);
		}
		
		intent.setClass(this, OBCourseMainActivity.class);
		startActivity(intent);
		// After the course screen is started, two counts are queried for this user with the pairs
		// (3,2) and (2,2). Each positive count leads to updateFileNewStatus with 4 and the same
		// pair. finish() then takes the login screen off the back stack.
		int firstNum = OBDataUtils.getInstance(this).queryFirstAndSecondNum(3, 2, getUserID());
		if (firstNum > 0) {
			OBDataUtils.getInstance(this).updateFileNewStatus(4, 3, 2, getUserID());
		}
		int secondNum = OBDataUtils.getInstance(this).queryFirstAndSecondNum(2, 2, getUserID());
		if (secondNum > 0) {
			OBDataUtils.getInstance(this).updateFileNewStatus(4, 2, 2, getUserID());
		}
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_account_login:
			loginAccessNet();
			break;
		case R.id.login_btn_account_exit:
			login_back();
			break;
		}
	}

	private void loginAccessNet() {
		// Stops here with a toast if either trimmed field is empty; the trimmed values are also
		// kept in mUserName and mPsd.
		if (isInputCheck()) {
			showLoadingProgress(this, R.string.ob_login_string_tips);

			String userValue = mUser.getText().toString().trim();
			String passwordValue = mPassword.getText().toString().trim();

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			PackageManager pm = getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String system_type = "Android_Phone";
			String system_version = Build.VERSION.RELEASE;
			String app_version = pi.versionName;
			String phone_id = telephonyManager.getDeviceId();
			String phone_Type = android.os.Build.MODEL;
			String phone_number = telephonyManager.getLine1Number();
			int[] screen = OBUtil.getScreenRect(this);
			// Joins the two values from OBUtil.getScreenRect with "x", so 1080 and 1920 become
			// "1080x1920".
			String screen_px = screen[0] + "x" + screen[1];

			mService.login(OBLoginActivity.class, userValue, passwordValue, system_type, system_version, phone_id,
					phone_Type, app_version, phone_number, screen_px);
		}
	}

	private boolean isInputCheck() {
		boolean isResult = true;
		mUserName = mUser.getText().toString().trim();
		mPsd = mPassword.getText().toString().trim();

		// The values are trimmed first, so a field holding only spaces counts as empty.
		if (mUserName.equalsIgnoreCase("") || mPsd.equalsIgnoreCase("")) {
			isResult = false;
		}

		if (!isResult) {
			Toast toast = Toast.makeText(this, getResources().getString(R.string.ob_login_acty_name_empty),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
			toast.show();
		}
		return isResult;
	}

	private void login_back() {
		// Opens the launcher's home screen instead of returning to an earlier screen, and finish()
		// closes this activity.
		Intent intentHome = new Intent(Intent.ACTION_MAIN);
		intentHome.addCategory(Intent.CATEGORY_HOME);
		intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intentHome);
		finish();

	}

	/**
	 * There are three cases. A stored account whose flag is "1" fills both fields and checks the
	 * box. A stored account with any other flag leaves the fields alone and unchecks the box. With
	 * no stored account the box is checked by default.
	 */
	private void isCheckSaveInfo() {
		if (OBDataUtils.getInstance(this).isCheckSaveAccout()) {
			if (OBDataUtils.getInstance(this).mIsSaveInfo.equals("1")) {
				mUserName = OBDataUtils.getInstance(this).mStrAccoutName;
				mPsd = OBDataUtils.getInstance(this).mStrAccoutCode;
				mUser.setText(mUserName);
				mPassword.setText(mPsd);
				mSaveUserInfo.setChecked(true);
			} else {
				mSaveUserInfo.setChecked(false);
			}
		} else {
			mSaveUserInfo.setChecked(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and a confirm dialog is shown. Only the positive button dismisses
			// the dialog and calls OBMainApp.exit(). Returning true stops the default Back
			// handling from closing this screen.
			UIUtils.getInstance().showExitAppDialog(this,
					OBUtil.getString(this, R.string.alertdialog_message),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 取消时对话框已自行关闭
							if (whichButton == DialogInterface.BUTTON_POSITIVE) {
								dialog.dismiss();
								((OBMainApp) getApplication()).exit();
							}
						}
					});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
