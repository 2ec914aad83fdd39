/*
 * Runs the login screen: it checks the typed credentials, sends a first login request with device
 * details and, when that succeeds, chains a second login whose reply adds profile and token fields
 * to the same user object. receiveResponse tracks each request in a state field (0 not started, 1
 * pending, 2 success, 3 failure). Login completes only when both have succeeded: the user is
 * published globally, credentials are saved or cleared, the course screen opens and the chat
 * connection starts. A failure with nothing pending clears the user and shows an error toast, and
 * stored credentials prefill the form on creation.
 */
package cn.com.obdarix.openchinese.activity_v8;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.bean.OBVersionInfo;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.LoginObsResponse;
import cn.com.obdarix.openchinese.dataresponse.LoginResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.utils.Constants;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;

public class OBLLoginActivity extends OBLServiceMainActivity implements OnClickListener {
    private EditText mUser;
    private CheckBox mSaveUserInfo;

    private EditText mPassword;
    private Button mLogin;
    private Button mExit;
    /**
     * Trimmed credentials captured by isInputCheck; receiveResponse copies them into barUser, so
     * they must be set before the login request is sent.
     */
    private String mUserName;
    private String mPsd;
    /**
     * Shared values for isOESLogin and isOBSLoging, which start at 0 meaning no request has been
     * made yet.
     */
    private static final int initStatus = 1;
    private static final int serverSuccess = 2;
    private static final int serverFailer = 3;
    private int isOESLogin = 0;
    private int isOBSLoging = 0;
    String userValue;
    String passwordValue;

    /**
     * Filled in two steps, first by the User_Login reply and then by the Get_Obs_Login reply;
     * reset to null when login fails.
     */
    private OBBarUser barUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        setContentView(R.layout.login);
        // Views must be bound before getRememenberUserInfo writes stored values into them.
        initView();
        getRememenberUserInfo();
    }

    public void initView() {
        mUser = (EditText) findViewById(R.id.login_edit_account_name);
        mUser.setTextColor(Color.BLACK);
        mPassword = (EditText) findViewById(R.id.login_edit_account_password);
        mPassword.setTextColor(Color.BLACK);
        mLogin = (Button) findViewById(R.id.login_btn_account_login);
        mExit = (Button) findViewById(R.id.login_btn_account_exit);
        mSaveUserInfo = (CheckBox) findViewById(R.id.login_check_account_info);
        mLogin.setOnClickListener(this);
        mExit.setOnClickListener(this);
        TextView tv = (TextView)findViewById(R.id.textView1);
        // The label is shown only when the launching intent carries a non-zero "node" extra; a
        // missing extra reads as 0 and hides it.
        int node = getIntent().getIntExtra("node", 0);
        if(node!=0){
            tv.setVisibility(View.VISIBLE);
        }else{
            tv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initLoadData() {
        super.initLoadData();
    }


    @SuppressWarnings("static-access")
    @Override
    public void receiveResponse(Intent intent, TaskType taskType, String requestUrl,
            BusinessResponse response) {
        super.receiveResponse(intent, taskType, requestUrl, response);
        final OBMainApp appContext = (OBMainApp) getApplicationContext();
        switch (taskType) {
            case User_Login: {
                LoginResponse baseResponse = (LoginResponse) response;
                if (response.getStatus()) {
                    // The first login succeeded, so the second request is marked pending (1)
                    // before it is sent; this keeps the failure check below from firing while its
                    // reply is outstanding.
                    isOESLogin = serverSuccess;
                    if (barUser == null) {
                        barUser = new OBBarUser();
                    }
                    barUser.userName = mUserName;
                    barUser.password = mPsd;
                    barUser.userId = baseResponse.getmUserId();
                    barUser.mProfession = baseResponse.getmProfessions();
                    barUser.userRoleType =baseResponse.getmUserRole();
                    isOBSLoging = initStatus;
                    mService.getOBSLogin(OBLLoginActivity.class, mUserName, mPsd);
                } else {
                    isOESLogin = serverFailer;
                }

                break;
            }
            case Get_Obs_Login: {
                LoginObsResponse baseResponse = (LoginObsResponse) response;
                if (baseResponse.getStatus()) {
                    isOBSLoging = serverSuccess;
                    if (barUser == null) {
                        barUser =new OBBarUser();
                    }
                    barUser.faceUrl = baseResponse.user.faceUrl;
                    barUser.nickname = baseResponse.user.nickname;
                    barUser.token = baseResponse.user.token;
                    barUser.userBaseID = baseResponse.user.userBaseID;

                    TelephonyManager tm = (TelephonyManager) this
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    PackageManager pm = this.getPackageManager();

                    try {
                        PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    isOBSLoging = serverFailer;
                }
                break;
            }

            default:
                break;
        }
        // Example: first login 2, second login 3, so a failure exists and neither state is 1,
        // giving the error toast; if the first login failed before any second request, the second
        // state is still 0 and the toast also shows.
        if (isOBSLoging == serverFailer || isOESLogin == serverFailer) {
            if (isOBSLoging != initStatus && isOESLogin != initStatus) {
                cancelLoadingProgress();
                barUser = null;
                OBMainApp.isLogin = false;
                UIUtils.getInstance().showToast(this, R.string.ob_login_acty_name_error);
            }

        } else {
            // Both replies succeeded: states return to pending (1) so a later reply cannot
            // complete login again, and the user's base id and token feed the chat client.
            if (isOBSLoging == serverSuccess && isOESLogin == serverSuccess) {
                cancelLoadingProgress();
                OBMainApp.currentUser =barUser;
                OBMainApp.isLogin = true;
                loginSuccess(barUser);
                isOBSLoging = initStatus;
                isOESLogin = initStatus;

				MqttClientHelper.userSubNumber = barUser.userBaseID;
				MqttClientHelper.token = barUser.token;
				mChatClient.getNewMessge(MqttClientHelper.userSubNumber);
				
				Log.i("Mqtt","OBLLoginActivity-- initMqtt");
				initMqttConnect();
            } else if (serverSuccess == isOESLogin && isOBSLoging != initStatus) {
                cancelLoadingProgress();
                OBMainApp.currentUser = barUser;
                OBMainApp.isLogin = true;
                loginSuccess(barUser);
                isOBSLoging = initStatus;
                isOESLogin = initStatus;
            }
        }

    }

    @Override
    protected void handlerRequestFailed(TaskType taskType, BusinessResponse response) {
        // A transport failure of either login request marks the app logged out and shows the same
        // toast as a rejected login.
        switch (taskType) {
            case User_Login:
            case Get_Obs_Login:{
                OBMainApp.isLogin = false;
                UIUtils.getInstance().showToast(this, R.string.ob_login_acty_name_error);
            } break;

            default:
                break;
        }
    }

    @Override
    public void handVersionUpdate(OBVersionInfo versionInfo, TaskType method) {
        int version_num = 0;
        String version_name = null;
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            // 获取当前要升级的APK信息
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            version_num = pi.versionCode;
            version_name = pi.packageName;

            // Compares the server's version number with the installed versionCode; for example,
            // server 12 against installed 11 opens the update dialog, while equal or lower numbers
            // do nothing.
            if (versionInfo.getmVersionNum() > version_num) {
                showVersionUpdateDialog(versionInfo);

            }
        }

    }

    /**
     * 保存用户信息
     * 
     * @param 存储对象
     * @param 选择是否保存
     * 
     */
    private void saveUserCode(OBBarUser barUser, boolean isSaveCode) {
        // A null user only produces a toast; otherwise the stored user row is deleted before the
        // new one is inserted, so one row remains.
        if (barUser == null) {
            UIUtils.getInstance().showToast(OBLLoginActivity.this,
                    R.string.ob_login_acty_name_save);
        } else {
            // 删除本地数据库中信息
            OBDataUtils.getInstance(this).deleteObUserInfo();
            // 存入本地数据中
            OBDataUtils.getInstance(this).insertObUserItem(barUser, isSaveCode);
        }
    }

    private void sendAddLoginScore() {

    }

    private void loginSuccess(OBBarUser barUser) {

        Intent intent = new Intent();
        // The checkbox state decides both the database flag and whether the preferences keep the
        // credentials.
        saveUserCode(barUser, mSaveUserInfo.isChecked());
        
        getUserSettingInfo();
      
        if (mSaveUserInfo.isChecked()) {
            rememberPassword(barUser.userName, barUser.password, true);
        } else {
            // Unchecked means the stored name and password are overwritten with empty strings,
            // which getRememenberUserInfo treats as nothing saved.
            rememberPassword("", "", false);
        }
        // The course screen receives isStudy 1 when the profession from the first login reply is
        // present, and 0 when it is null.
        if (barUser.getmProfession() == null) {
            intent.putExtra("isStudy", 0);
        } else {
            intent.putExtra("isStudy", 1);
        }
        intent.setAction("publicCourse");
        intent.setClass(OBLLoginActivity.this, OBLCourseMainActivity.class);
        startActivity(intent);
        // 每次登陆后把所有视频类型,视频播放过程中
        // 以及下载过程中中断加入到视频下载中
        if (OBDataUtils.getInstance(this).queryFirstAndSecondNum(3, 2, getUserID()) > 0) {
            OBDataUtils.getInstance(this).updateFileNewStatus(4, 3, 2, getUserID());
        }
        if (OBDataUtils.getInstance(this).queryFirstAndSecondNum(2, 2, getUserID()) > 0) {
            OBDataUtils.getInstance(this).updateFileNewStatus(4, 2, 2, getUserID());
        }

        // Finishing removes the login screen from the back stack once the course screen is
        // started.
        finish();
    }

    private void rememberPassword(String userName, String password, boolean isSave) {
        // Keys read back by getRememenberUserInfo on the next launch.
        mPreferences.putStringValue("username", userName);
        mPreferences.putStringValue("password", password);
        mPreferences.putBooleanValue("isSaveUserInfo", isSave);
    }

     @Override
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.login_btn_account_login: {
               loginAccessNet();
           } break;

           case R.id.login_btn_account_exit: {
               login_back();
           } break;

         default:
             break;
        }

    }

    /**
     * Input is checked first, which also fills mUserName and mPsd used later by receiveResponse.
     */
    private void loginAccessNet() {
        if (isInputCheck()) {
            showLoadingProgress(this, R.string.ob_login_string_tips);
            // 得到用户名称和密码
            userValue = mUser.getText().toString().trim();
            passwordValue = mPassword.getText().toString().trim();
            
            TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(this.getPackageName(), 0);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            String system_type = "Android_Phone";
            String system_version = Build.VERSION.RELEASE;
            String app_version = pi.versionName;
            String phone_id = tm.getDeviceId();
            String phone_Type = Build.MODEL;
            String phone_number = tm.getLine1Number();
            int[] screen = OBUtil.getScreenRect(this);
            // Builds the screen size as width then height, e.g. 1080 and 1920 give "1080x1920".
            String screenSize = String.valueOf(screen[0]) + "x" + String.valueOf(screen[1]);
            
            mService.login(OBLLoginActivity.class, userValue, passwordValue,system_type, system_version, phone_id, phone_Type, app_version, phone_number, screenSize);
            // Marks the first login as pending so the combined check in receiveResponse waits for
            // its reply.
            isOESLogin = initStatus;
        }
    }

    // 判断输入是否为空
    private boolean isInputCheck() {
        boolean isContent = true;
        // 得到用户名称和密码
        mUserName = mUser.getText().toString().trim();
        mPsd = mPassword.getText().toString().trim();

        // 验证用户名和密码是否为空
        if (mUserName.equalsIgnoreCase("") || mPsd.equalsIgnoreCase("")) {
            isContent = false;
        }
        if (!isContent) {
            UIUtils.getInstance().showToast(this, R.string.ob_login_acty_name_empty);
        }
        return isContent;
    }

    private void login_back() {
        // Leaves for the home screen with a fresh task instead of returning to an earlier
        // activity, then closes this one.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // 清空activity栈，再启动
        startActivity(home);
        finish();
    }

    /**
     * 如果存入密码显示选中
     * 
     */
    @SuppressWarnings("unused")
    private void isCheckSaveInfo() {
        // With a saved account, the fields are filled only when its flag is "1"; with no saved
        // account the checkbox defaults to checked.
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

    private void getRememenberUserInfo() {
        mUserName = mPreferences.getStringDefaultValue("username");
        mPsd = mPreferences.getStringDefaultValue("password");
        boolean isSaveUser = mPreferences.getBooleanValue("isSaveUserInfo");
        // Either value empty counts as nothing saved: the form stays blank and the checkbox
        // defaults to checked.
        if ("".equals(mUserName) || "".equals(mPsd)) {
            mSaveUserInfo.setChecked(true);
        } else {
            mUser.setText(mUserName);
            mPassword.setText(mPsd);
            if (isSaveUser) {
                mSaveUserInfo.setChecked(true);
            } else {
                mSaveUserInfo.setChecked(false);
            }
        }
    }
    
    private void getUserSettingInfo(){
        // Copies the notice, voice and vibration settings into static flags once login succeeds.
        Constants.IS_SHOW_NOTICE = mPreferences.getSettingBooleanValue("IS_SHOW_NOTICE_SP");
        Constants.IS_SHOW_VOICE = mPreferences.getSettingBooleanValue("IS_SHOW_VOICE_SP");
        Constants.IS_SHOW_VIBRATTION =  mPreferences.getSettingBooleanValue("IS_SHOW_VIBRATTION_SP");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UIUtils.getInstance().showExitAppDialog(this,
                    OBUtil.getString(this, R.string.alertdialog_message),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button deletes the stored user row and exits the
                            // app; other buttons just close the dialog.
                            if (which == DialogInterface.BUTTON1) {
                                OBDataUtils.getInstance(OBLLoginActivity.this).deleteObUserInfo();
                                OBMainApp appContext = (OBMainApp) OBLLoginActivity.this.getApplication();
                                appContext.exit();
                            }
                        }
                    });
            // Returning true consumes the back key, so the activity is not closed by the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
