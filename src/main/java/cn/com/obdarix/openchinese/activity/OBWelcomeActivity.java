/*
 * Splash screen that waits two seconds, then reads the stored login user and opens the course main
 * screen. Without a user, or with an empty token, that screen opens with the "publicCourse"
 * action. With a token, the user is put into app-wide static state and the MQTT helper is started,
 * and the screen opens with no action. The other branch of the version check stores the version
 * and opens the guide screen. Back is swallowed while the delay runs, and analytics session hooks
 * run on resume and pause.
 */
package cn.com.obdarix.openchinese.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.utils.Constants;

import com.umeng.analytics.MobclickAgent;

public class OBWelcomeActivity extends OBLServiceMainActivity{
	
	private OBBarUser mBarUser;
	private static final String VERSION_CODE = "versionCode";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setContentView(R.layout.welcome);
		
		// The Runnable runs once, 2000 ms after onCreate, and it ends by finishing this activity.
		// The splash therefore shows for about two seconds and does not stay in the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				mPreferences.getBooleanValue("isFirst");
				
				int versionCode = mPreferences.getIntValue(VERSION_CODE);
				// the stored version is compared with itself, so the guide page is skipped
				int nowVersionCode = versionCode;
				Intent intent;
				
				if (versionCode == nowVersionCode) {
					
					mBarUser = OBDataUtils.getInstance(OBWelcomeActivity.this).getLoginUserInfo();
					// A missing user and a user with an empty token lead to the same screen, both
					// with the "publicCourse" action. Only the logged-in branch leaves the intent
					// without an action.
					if(mBarUser == null){ //从数据库读取不到，帐号转换状态
						intent = new Intent(OBWelcomeActivity.this, OBLCourseMainActivity.class);
						intent.setAction("publicCourse");
					}else {   
						 if(mBarUser.token == null || "".equals(mBarUser.token)){//登陆之后退出状态
							 intent = new Intent(OBWelcomeActivity.this, OBLCourseMainActivity.class);
							 intent.setAction("publicCourse");
						 }else{
							 // The user id and token are put into MqttClientHelper's static fields
							 // before startService, so they already hold this user's values when
							 // the service is started.
							 OBMainApp.currentUser = mBarUser;
							 intent = new Intent(OBWelcomeActivity.this, OBLCourseMainActivity.class);
							 OBMainApp.isLogin = true;
							 MqttClientHelper.userSubNumber = mBarUser.userBaseID;
							 MqttClientHelper.token = mBarUser.token;
							 startService(new Intent(OBWelcomeActivity.this, MqttClientHelper.class));
							 // Three notification settings are copied from preferences into global
							 // Constants, but only on the logged-in path.
							 Constants.IS_SHOW_NOTICE = mPreferences.getSettingBooleanValue("IS_SHOW_NOTICE_SP");
							 Constants.IS_SHOW_VOICE = mPreferences.getSettingBooleanValue("IS_SHOW_VOICE_SP");
							 Constants.IS_SHOW_VIBRATTION = mPreferences.getSettingBooleanValue("IS_SHOW_VIBRATTION_SP");
						 }
					};
				} else {     
					// Storing the current code means the guide screen is shown once for each
					// stored version value.
					mPreferences.putIntValue(VERSION_CODE, nowVersionCode);
					intent = new Intent(OBWelcomeActivity.this,
							OBGuidelineActivity.class); 
				}
				// The next screen is started before finishThis, so the finished splash is never
				// the screen Back returns to.
				startActivity(intent);
				finishThis();
				
				
			
			}
		}, 2000); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the splash cannot be left before the redirect; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	private int getVersionCode() {
		// Falls back to 0 when the package info lookup throws, so callers get 0 rather than an
		// exception.
		int versionCode = 0;
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		if (info != null) {
			versionCode = info.versionCode;
		}
		return versionCode;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Called from the delayed Runnable, once the next screen has been started.
	 */
	public void finishThis(){
		this.finish();
	}
}
