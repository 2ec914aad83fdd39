/*
 * Registers a new account from a form and then signs the user in on two back ends. onClick checks
 * the input and sends the registration. Each reply to receiveResponse starts the next request, in
 * the order User_Regist, User_Login, Get_Obs_Login, and fills one shared OBBarUser. Two status
 * fields track the two logins. A combined check after every reply shows an error, keeps waiting,
 * or stores the user, opens the course screen and starts MQTT.
 */
package cn.com.obdarix.openchinese.activity_v8;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.LoginObsResponse;
import cn.com.obdarix.openchinese.dataresponse.LoginResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OBLRegistActivity extends OBLServiceMainActivity implements View.OnClickListener {

	/**
	 * Progress of the OES login: 0 before any request, then initStatus while pending,
	 * serverSuccess or serverFailer once answered.
	 */
	private int isOESLogin = 0;
	/**
	 * Same states for the OBS login, which is only sent after the OES login succeeds.
	 */
	private int isOBSLoging = 0;
	
	/**
	 * Request-pending marker; equals 1, so the literal 1 stored in the status fields means the
	 * same thing.
	 */
	private final static int initStatus = 1;
	private final static int serverSuccess = 2;
	private final static int serverFailer = 3;
	
	/**
	 * Kept from the form so the later login replies can reuse the credentials and copy them into
	 * barUser.
	 */
	String name,passWord;	
	/**
	 * Built up across the two login replies and created lazily by whichever reply arrives first.
	 */
	private OBBarUser barUser = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.regist);
		setActionBarTitle(getResources().getString(R.string.ob_navigation_regist));		
		findViewById(R.id.regist_btn_account_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_btn_account_login:
			CheckBox agreeCBox = (CheckBox) findViewById(R.id.regist_check_account_info);
			EditText nameEText = (EditText) findViewById(R.id.nameEditText);
			EditText pwEText = (EditText) findViewById(R.id.regist_edit_pw);
			EditText affirmPwEText = (EditText) findViewById(R.id.regist_edit_affirm_pw);
			
			// trim() never returns null, so only the empty-string tests below can fail.
			name = nameEText.getText().toString().trim();
			passWord = pwEText.getText().toString().trim();
			String affirmPassWord = affirmPwEText.getText().toString().trim();
			
			if(name == null || passWord == null || affirmPassWord==null || "".equals(name)|| "".equals(passWord)||"".equals(affirmPassWord)) {
				Toast.makeText(this, OBUtil.getString(this, R.string.ob_regist_uap), Toast.LENGTH_LONG).show();
				return;
			}
			if(!passWord.equals(affirmPassWord)) {
				Toast.makeText(this, OBUtil.getString(this, R.string.ob_regist_tpn), Toast.LENGTH_LONG).show();
				return;
			}
			if(!isEmail(name))		
			{
				Toast.makeText(this, OBUtil.getString(this, R.string.ob_regist_umr), Toast.LENGTH_LONG).show();
				return;
			} 
			// For example, "abc123" passes, "abcdef" fails for lacking a digit, and a 17-character
			// password fails for length.
			if(!isPassWord(passWord) || !isPassWord(affirmPassWord)) {
				Toast.makeText(this, OBUtil.getString(this, R.string.ob_regist_pms), Toast.LENGTH_LONG).show();
				return;
			}
			if(!agreeCBox.isChecked()) {
				Toast.makeText(this, OBUtil.getString(this, R.string.ob_regist_ai), Toast.LENGTH_LONG).show();
				return;
			}
			
			// The result arrives later in receiveResponse as User_Regist.
			mService.reigst(OBLRegistActivity.class, name, passWord);
			isOESLogin = 1;
			break;
		default:
			break;
		}
		
	}

	@Override
	public void receiveResponse(Intent intent, TaskType taskId,final String taskName, BusinessResponse data) {
		super.receiveResponse(intent, taskId, taskName, data);
		switch (taskId) {
		case User_Regist:
			// A failed registration leaves isOESLogin at 1 and isOBSLoging at 0, so the combined
			// check below neither shows an error nor finishes.
			if (data.getStatus()) {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				
				PackageManager manager = this.getPackageManager();
				PackageInfo info;
				info = null;
				try {
					info = manager.getPackageInfo(this.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				String system_type = "Android_Phone";
				String system_version = Build.VERSION.RELEASE;
				String app_version = info.versionName;
				String phone_id = tm.getDeviceId();
				String phone_Type = Build.MODEL;
				String phone_number = tm.getLine1Number();
				
				int[] screen = OBUtil.getScreenRect(this);
				// For example, a screen of {1080, 1920} gives "1080x1920".
				String screenSize = new StringBuilder(String.valueOf(screen[0])).append("x").append(screen[1]).toString();
				mService.login(OBLRegistActivity.class, name, passWord, system_type, system_version, phone_id, phone_Type, app_version, phone_number, screenSize);
				isOESLogin = 1;
				showLoadingProgress(this, R.string.ob_login_string_tips);
			}
			break;
		
		case User_Login:
			LoginResponse response = (LoginResponse) data;
			if (data.getStatus()) {
				isOESLogin = serverSuccess ;
				if (barUser == null)
					barUser = new OBBarUser();
				barUser.userName = name;
				barUser.password = passWord;
				barUser.userId = response.getmUserId();
				barUser.mProfession = response.getmProfessions();
				barUser.userRoleType = response.getmUserRole();	
				// The OBS login is chained here, so it only runs after the OES login has
				// succeeded.
				mService.getOBSLogin(OBLRegistActivity.class, name, passWord);
				isOBSLoging = 1;
			} else {
				isOESLogin = serverFailer;
			}
			break;
			
		case Get_Obs_Login:
			LoginObsResponse loginObs = (LoginObsResponse) data;
			if (loginObs.getStatus()) {
				isOBSLoging = serverSuccess;
				if (barUser == null)
					barUser = new OBBarUser();
				barUser.faceUrl = loginObs.user.faceUrl;
				barUser.nickname = loginObs.user.nickname;
				barUser.token = loginObs.user.token;
				barUser.userBaseID = loginObs.user.userBaseID;
			} else {
				isOBSLoging = serverFailer;
			}
			break;
		default:
			break;
		}
		// This check runs after every reply, including User_Regist. A failure shows the error only
		// when neither side is still pending. For example, OES failing while OBS is still 0 (never
		// sent) shows it at once.
		if (isOBSLoging == serverFailer || isOESLogin == serverFailer) { // OBS或OES登录失败
			if (isOBSLoging == initStatus || isOESLogin == initStatus) { //等待后续请求返回
				
			} else {
				cancelLoadingProgress();
				barUser = null;
				OBMainApp.isLogin = false;
				UIUtils.getInstance().showToast(this, R.string.ob_login_acty_name_error);
			}
		} else { // OBS和OES均未失败
			// Success needs both replies. Both flags are then reset to initStatus before MQTT is
			// given the OBS user id and token.
			if (isOBSLoging == serverSuccess && isOESLogin == serverSuccess) {
				cancelLoadingProgress();
				OBMainApp.currentUser = barUser;
				OBMainApp.isLogin = true;				
				loginSuccess(barUser);
				isOBSLoging = initStatus;
				isOESLogin = initStatus;
				MqttClientHelper.userSubNumber = barUser.userBaseID;
				MqttClientHelper.token = barUser.token;
				initMqttConnect();
			}
		}
	
	
	}
	
	
	/**
	 * Saves the user and credentials, then opens the course screen. isStudy is 0 when no
	 * profession came back, otherwise 1. For each pair of keys where queryFirstAndSecondNum
	 * returns a count above zero, it calls updateFileNewStatus, and then it closes this screen.
	 */
	private void loginSuccess(OBBarUser barUser){
		Intent intent = new Intent();
		saveUserCode(barUser, true);
		rememberPassword(barUser.userName, barUser.password, true);
		
		if(barUser.getmProfession()==null){
			intent.putExtra("isStudy", 0);
		}else {
			intent.putExtra("isStudy", 1);
		}
		
		intent.setAction("publicCourse");
		intent.setClass(this, OBLCourseMainActivity.class);
		startActivity(intent);
		
		if(OBDataUtils.getInstance(this).queryFirstAndSecondNum(3, 2,getUserID()) > 0) {
			OBDataUtils.getInstance(this).updateFileNewStatus(4, 3, 2
					,getUserID());
		}
		if(OBDataUtils.getInstance(this).queryFirstAndSecondNum(2, 2,getUserID()) > 0) {
			OBDataUtils.getInstance(this).updateFileNewStatus(4, 2, 2
					,getUserID());
		}
		finish();
	}
	/**
	 * Writes the plain username and password to preferences along with the save flag.
	 */
	private void rememberPassword(String username,String password,boolean isSave){
		mPreferences.putStringValue("username", username);
		mPreferences.putStringValue("password", password);
		mPreferences.putBooleanValue("isSaveUserInfo", isSave);
	}
	/**
	 * Calls deleteObUserInfo before insertObUserItem. With a null user it only shows a toast.
	 */
	private void saveUserCode(OBBarUser barUser, boolean isSave){
		if(barUser==null) {
			UIUtils.getInstance().showToast(this, R.string.ob_login_acty_name_save);
		}else {
			OBDataUtils.getInstance(this).deleteObUserInfo();
			OBDataUtils.getInstance(this).insertObUserItem(barUser, isSave);
		}
	}
	/**
	 * 正则表达式 验证邮箱地址
	 * @param email 邮箱地址
	 * @return true=是邮箱 , false=不是邮箱
	 */
	public boolean isEmail(String email) {
	     String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}"+ "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	     Pattern p = Pattern.compile(regex);
	     Matcher m = p.matcher(email);
	     return m.matches();
	}
	/**
	 * 正则表达式
	 * @param passWord 密码
	 * @return true=密码格式 false=密码格式错误
	 */
	public boolean isPassWord(String passWord) {
	     // The two lookaheads require at least one letter and one digit. The character class
	     // allows only ASCII letters and digits, 6 to 16 in total.
	     String regex = "^(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,16}$";
	     Pattern p = Pattern.compile(regex);
	     Matcher m = p.matcher(passWord);					
	     return m.matches();			
	}
	
}
