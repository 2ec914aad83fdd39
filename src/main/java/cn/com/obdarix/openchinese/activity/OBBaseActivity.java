/*
 * Base for the app's activities: it sets up a custom action bar, can finish itself when no user is
 * logged in, and routes broadcast task results to subclasses. Each resume registers a receiver for
 * the subclass's class name and for the app-wide close action, and onPause unregisters it.
 * Incoming intents go through handleMsg, which turns network errors, the remote-login code 800 and
 * other failures into dialogs, toasts or a login redirect, and passes successes to
 * receiveResponse. Login state and the current user live in static fields of OBMainApp that every
 * activity shares, and subclasses must call setClassName before onResume.
 */
package cn.com.obdarix.openchinese.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.more.OBMoreAboutActivity;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.OBSoftReference;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.io.File;

/**
 * 描述: activity的基类
 */
public abstract class OBBaseActivity extends Activity {

	// Log日志TAG
	public static final String TAG = "MainActivity";
	/**
	 * Null when the window has no action bar; the bar helpers below, apart from setActionBarTitle,
	 * use it without a check, so they need a window that has one.
	 */
	public ActionBar mActionBar;
	private OBBarUser mOBBarUser;
	/**
	 * Action the broadcast receiver listens for, set by setClassName to the runtime subclass's
	 * full name; onResume throws while it is still null.
	 */
	private String className = null;
	/**
	 * Application-wide bitmap cache, fetched in onCreate only when the activity is not being
	 * finished for lack of login; the bitmap helpers need it set.
	 */
	private OBSoftReference mSoftRefrences;
	private ActionMode mActionMode;

	// 是否检查登录状态
	protected boolean isCheckLogin = false;
	protected boolean isIndex = false;
	protected boolean isRetToIndex = false;

	// 监听器---用户切换对应的监听
	private DialogInterface.OnClickListener mSwitchUserListener = new DialogInterface.OnClickListener() {
		// The positive button of the switch-user dialog opens the login screen with CLEAR_TOP,
		// which removes activities above an existing login instance.
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				startLoginActivity();
			}
		}

	};
	// 监听器---网络异常对应的监听
	private DialogInterface.OnClickListener mNetFailedListener = new DialogInterface.OnClickListener() {
		// Positive opens system settings and neutral opens the network failure details screen; the
		// dialog is dismissed whichever button was pressed.
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Intent i = new Intent("android.settings.SETTINGS");
				startActivity(i);
			}
			if (which == DialogInterface.BUTTON_NEUTRAL) {
				Intent i = new Intent(OBBaseActivity.this,OBNetworkAbortDetails.class);
				startActivity(i);
			}
			dialog.dismiss();
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Runs before the login check, so mActionBar is set even when the activity then finishes.
		requestActionBar();
		if (isCheckLogin) {
			// 当该acitivty需要检查当前的用户登录状态时,如果没有登录,则不能进入
			if (!getLoginStatus()) {
				// 关闭
				this.finish();
			} else {
				mSoftRefrences = ((OBMainApp) this.getApplication())
						.getmObSoftRefrences();
			}
		} else {
			// 不需要检查该Activity的用户登录状态,直接跳转
			mSoftRefrences = ((OBMainApp) this.getApplication())
					.getmObSoftRefrences();
		}
	}

	/**
	 * Turns on logo, home-as-up, title and custom view, then installs the custom layout; the
	 * home-as-up press is handled in onOptionsItemSelected by finishing.
	 */
	protected void requestActionBar()
	{
		mActionBar = this.getActionBar();
		if(mActionBar!=null)
		{
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM );
		    mActionBar.setLogo(R.drawable.ic_launcher);
		    mActionBar.setCustomView(R.layout.ob_actionbar_costom);
		}

	}

	/**
	 * Looks up actionbarTitle in the current view hierarchy, so the view holding that id must
	 * already be attached; the text color is fixed to black here.
	 */
	public void setActionBarTitle(String title)
	{	TextView txView = (TextView)findViewById(R.id.actionbarTitle);
	    txView.setTextColor(Color.BLACK);
	    txView.setText(title);
	}
	
	/**
	 * color is a resource id resolved through getResources, not an ARGB value.
	 */
	public void setActionBarTitle(String title,int color)
	{	TextView txView = (TextView)findViewById(R.id.actionbarTitle);

	    txView.setTextColor(this.getResources().getColor(color));
	    txView.setText(title);
	}
	
	
	public void setActionBarHide()
	{
		mActionBar.hide();
	}
	
	public void setActionBarTitle(int id) {
		String title = this.getResources().getString(id);
		setActionBarTitle(title);
	}
	
	public void setActionBarBg(Drawable drawable)
	{
		mActionBar.setBackgroundDrawable(drawable);
	}
	
	/**
	 * The two-argument setDisplayOptions changes only the USE_LOGO bit and leaves the other
	 * options set in requestActionBar as they are.
	 */
	public void setActionBarLog(boolean isShow)
	{
		mActionBar.setLogo(isShow ? R.drawable.ic_launcher : R.drawable.ob_actionBar_NO_LOGO);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO);

	}
	
	
	public void setActionBarIcon()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.mian_menus, menu);	 
	    return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return super.onContextItemSelected(item);
	}

	/**
	 * The about case falls through into default; every item, after its own action, also reaches
	 * the superclass handler.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exit:
			showExitConfirmDlg();
			break;
		case R.id.change_user:
			UIUtils.getInstance().showSwitchUserDialog(this,
					OBUtil.getString(this,
							R.string.alertdialog_switch_user),
							mSwitchUserListener);
			break;
		case R.id.about:
			Intent i = new Intent(this, OBMoreAboutActivity.class);
			startActivity(i);
			
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * On confirm it clears the login flag and current user, broadcasts a stop request to the
	 * upload service, deletes plain files (not subfolders) in the temp download folder when
	 * external storage is mounted, then dismisses and exits the app; other buttons do nothing.
	 */
	private void showExitConfirmDlg() {
		UIUtils.getInstance().showExitAppDialog(this,
						OBUtil.getString(this, R.string.alertdialog_message),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									((OBMainApp) getApplication()).isLogin = false;
									((OBMainApp) getApplication()).currentUser = null;
									// 退出时,通知上传文件的后台服务停止
									Intent goBack = new Intent(
											"cn.com.obdarix.meos.ui.act.apps.UploadManager");
									goBack.putExtra("upload_activity_status","upload_service_stop");
									sendBroadcast(goBack);
									
									//退出应用,清空临时目录
									 if (Environment.MEDIA_MOUNTED
											.endsWith(Environment
													.getExternalStorageState())) {
										 
									      String sdcardPath = Environment
														.getExternalStorageDirectory()
														+ "/openlearningbar/download/temp/";
									      
									      File sdFile = new File(sdcardPath);
							              if (sdFile.exists() && sdFile.isDirectory()) {
							                   String list[] = sdFile.list();
							                   for (int i = 0; i < list.length; i++) {
							                             File delfile = new File(sdcardPath + "/" + list[i]);
							                             if (!delfile.isDirectory()) {
							                                       delfile.delete();
							                             }
							                   }
							         }

											
									}
									dialog.dismiss();
									((OBMainApp) getApplication()).exit();
								}
							}
						});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 注册广播接收
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(className);
		intentFilter.addAction("meos.closeapp");
		registerReceiver(msgReceiver, intentFilter);
		// Repeated here so an activity resumed after the static login flag went false also
		// finishes.
		if (isCheckLogin && !getLoginStatus()) {
			// 当该acitivty需要检查当前的用户登录状态时,如果没有登录,则不能进入
			this.finish();
		} else {
			if (className == null) {
				throw new RuntimeException(
						"must set className at onCreate method");
			} else {
				setStatus();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (msgReceiver != null) {
			// 取消广播接收
			try {
				unregisterReceiver(msgReceiver);
			} catch (IllegalArgumentException e) {
				// 收到关闭应用广播时接收器已取消注册
			}
		}
	}

	/**
	 * The close broadcast unregisters the receiver before finishing, which is why onPause must
	 * tolerate an already unregistered receiver; any other action goes to handleMsg.
	 */
	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().endsWith("meos.closeapp")) {
				// 用户已经注销,退出点击退出应用
				unregisterReceiver(this);
				finish();
			} else {
				handleMsg(intent);
			}
		}

	};
	// 如果acitivity不是从数据中获取显示，而是从外部传入activity中，在resume函数里调用setstatus，能保证activity事先显示
	public void setStatus() {
	}

	/**
	 * Expects extras "tasktype" (a TaskType constant name), "action" and a serialized
	 * BusinessResponse. The loading dialog is cancelled first on every path, then cases are tried
	 * in order: Meos_Ex network error, non-success response, and finally success via
	 * receiveResponse.
	 */
	public void handleMsg(Intent intent) {
		if (intent != null) {
			String typeValue = intent
					.getStringExtra("tasktype");
			String action = intent.getStringExtra("action");
			BusinessResponse response = (BusinessResponse) intent
					.getSerializableExtra("response");
			TaskType taskType = TaskType.valueOf(typeValue);
			cancelLoadingProgress();
			if (taskType == TaskType.Meos_Ex) {
				cancelLoadingProgress();
				// For Meos_Ex, a code string of "40001" shows the network dialog with settings and
				// details buttons; any other code shows only a toast.
				if (response.getCode().equals(String.valueOf(40001))) {
					// 网络异常的
					UIUtils.getInstance().showNetworkExceptionDialog(this,
							OBUtil.getString(this, R.string.ob_string_network_tips),
							mNetFailedListener);
				} else {
					UIUtils.getInstance().showToast(this,
							R.string.ob_string_network_request_failed);
				}
				return;
			}
			boolean isSuccess = response.getStatus();
			// Here the code must be numeric because parseInt reads it; for example "800" gives
			// 800, so the stored user is deleted and the login screen opens, while any other
			// failing code goes to the overridable handlerRequestFailed.
			if (!isSuccess) {
				cancelLoadingProgress();
				// 服务器错误
				if (Integer.parseInt(response.getCode()) == 800) {
					// 用户异地登录
					// 删除本地数据
					OBDataUtils.getInstance(this).deleteObUserInfo();
					startLoginActivity();
				} else {
					handlerRequestFailed(taskType, response);
				}
				return;
			}
			receiveResponse(intent, taskType, action, response);

		}
	}

	/**
	 * Default handling for failed responses other than code 800 is a generic toast; subclasses
	 * override it to react per task type.
	 */
	protected void handlerRequestFailed(TaskType taskType,
			BusinessResponse response) {
		UIUtils.getInstance().showToast(this,
				R.string.ob_string_network_request_failed);
		return;
	}

	/**
	 * 请求成功返回的内容，子类需要实现这个接口，来完成更新ui等操作
	 * 
	 * @param taskType
	 * @param response
	 */
	public void receiveResponse(Intent intent, TaskType taskType,
			String action, BusinessResponse response) {
	}

	/**
	 * Pass this from the subclass's onCreate; getClass on the instance gives the concrete subclass
	 * name, which becomes the receiver's action.
	 */
	public void setClassName(Activity acty) {
		className = acty.getClass().getName();
	}

	/**
	 * 功能概要：设置用户是否已经登录，未登录时注销当前用户
	 * 
	 * @param status
	 *            用户的登录状态
	 */
	public synchronized void setLoginStatus(boolean status) {
		
		// isLogin and currentUser are static on OBMainApp, so changes here are seen by every
		// activity.
		OBMainApp.isLogin = status;
		if (!status) {
			// 注销当前用户
			((OBMainApp) this.getApplication()).currentUser = null;
		}
	}

	/**
	 * @return 返回当前用户是否已经登录
	 */
	public synchronized boolean getLoginStatus() {
		return OBMainApp.isLogin;
	}

	/**
	 * Needs a logged-in user: getUserInfo returns null after starting the login screen when none
	 * is set, and this calls into its result.
	 */
	public OBUserProfessionItem getCurrentProfession() {
		return getUserInfo().getmProfession();
	}
	
	/**
	 * Returns null when the user has no profession set.
	 */
	public String getStudentCode() {
		return getCurrentProfession() != null ? getCurrentProfession().jStudentCode
				: null;
	}

	/**
	 * @return 当前用户的相关信息
	 */
	public OBBarUser getUserInfo() {
		// Starting the login screen does not stop this method; it still returns the current value,
		// null in that case.
		if (OBMainApp.currentUser == null) {
			// 显示用户登录界面
			startLoginActivity();
		}
		return OBMainApp.currentUser;
	}

	/**
	 * @return 获取当前用户的id
	 */
	public String getUserID() {
		return getUserInfo().userId;
	}

	/**
	 * @param message
	 *            弹出动画的提示信息
	 */
	public void showLoadingProgress(Context context,String message) {
		UIUtils.getInstance().showNetLoadDialog(context, message);
	}
	public void showLoadingProgress(Context context,int id) {
		UIUtils.getInstance().showNetLoadDialog(context, context.getString(id));
	}	
	/**
	 * 取消加载提示框
	 */
	public void cancelLoadingProgress() {
		UIUtils.getInstance().cancelNetLoadDialog();
	}

	// Activity中的缓存图片
	public void addBitmapSoftReference(String classFullName, Bitmap bitmap) {
		// Delegates to the shared cache keyed by class full name, so mSoftRefrences must have been
		// set in onCreate.
		mSoftRefrences.addBitmapSoftReference(classFullName, bitmap);
	}

	// 获取该Activity的SoftReference
	public Bitmap getBitmapSoftReference(String classFullName) {
		return mSoftRefrences.getBitmapSoftReference(classFullName);
	}

	// 清空图片时，回收内存
	public void clearBitmapSoftReference(String classFullName) {
		mSoftRefrences.recycleSoftReferenceBitmap(classFullName);
	}

	/**
	 * 功能概要：把Activity中用户保存的状态信息保存到一个临时的bundle中，以便Activity被销毁后恢复。
	 * 
	 * @param stateB
	 *            :用于保存是否检查登录状态
	 */
	public void onSaveInstanceState(Bundle stateB) {
		super.onSaveInstanceState(stateB);
		// Only isCheckLogin is kept across recreation; login state is static and not part of the
		// bundle.
		stateB.putBoolean("isCheckLogin", isCheckLogin);
	}

	/**
	 * onRestoreInstanceState方法的唯一参数是从onSaveInstanceState() 函数创建的Bundle。
	 * 这里恢复是否检查登录状态。
	 */
	public void onRestoreInstanceState(Bundle stateB) {
		super.onRestoreInstanceState(stateB);
		if (stateB != null) {
			isCheckLogin = stateB.getBoolean("isCheckLogin");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {       
	        /** 处理返回按钮 */
        case android.R.id.home:
        	// Up just finishes this activity rather than navigating to a parent screen.
        	finish();

            break;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	private void startLoginActivity()
	{
		startActivity(new Intent(this, cn.com.obdarix.openchinese.activity_v8.OBLLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // With no action bar the menu key is consumed, so no options menu opens.
        if ((mActionBar==null)&&(keyCode== KeyEvent.KEYCODE_MENU))
            return true;
        else 
            return super.onKeyDown(keyCode,event);
    }

	
	
	
}
