/*
 * Base for the newer screens: it builds the title bar layout, binds the shared chat/push service
 * and turns request-result broadcasts into callbacks. msgReceiver takes result broadcasts sent to
 * the screen's class-name action and passes them to handleMsg. handleMsg closes the progress
 * dialogs, handles network errors and code 800 itself, sends other failures to
 * handlerRequestFailed and passes successes to receiveResponse; subclasses override the last two.
 * The result receiver is registered only between onResume and onPause, while the close receiver
 * lives from onCreate to onDestroy so background screens also finish on exit. Login state is read
 * from and cleared in OBMainApp's static fields.
 */
package cn.com.obdarix.openchinese.activity_v8;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;
import cn.com.obdarix.openchinese.bean.OBVersionInfo;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetVersionInfoResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.MessageHandler;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.service.OBVersionDownloadService;
import cn.com.obdarix.openchinese.utils.OBSharedPreferences;
import cn.com.obdarix.openchinese.utils.OBSoftReference;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBCustomActionBar;

import java.io.File;
import java.util.Date;

/**
 * 描述: 新版界面(OBL*)的基类,使用自定义标题栏 OBCustomActionBar
 */
public abstract class OBLBaseActivity extends Activity {

	// 刷新菜单的id
	private static final int REFRESH_MENU_ID = 100000000;

	// 聊天/推送服务,所有界面共用
	public static MqttClientHelper mChatClient;

	/**
	 * mActionBar stays null until setTitleBarContentView runs, so every setActionBar* and menu
	 * method needs that call first.
	 */
	public OBCustomActionBar mActionBar;
	protected OBSharedPreferences mPreferences;
	protected MessageHandler mHandler;
	// 为false时由子类自己注册锁屏和Home键的广播
	protected boolean isCountIntegral = false;
	// 用户行为统计的标签和参数
	public String title;
	public String[] args;

	private String className = null;
	private OBSoftReference mSoftRefrences;
	/**
	 * Whether this screen holds a binding to the chat service; checked before unbinding and before
	 * binding again in initMqttConnect.
	 */
	private boolean isChatBound = false;

	private ServiceConnection mChatConnection = new ServiceConnection() {

		@SuppressWarnings("unchecked")
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof MqttClientHelper.LocalBinder) {
				// The service goes into the static field, so all screens share the one instance,
				// whichever screen connected last.
				mChatClient = ((MqttClientHelper.LocalBinder<MqttClientHelper>) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A disconnect seen by any screen clears the shared reference for all of them, so
			// users of mChatClient must allow for null.
			mChatClient = null;
		}
	};

	// 监听器---网络异常对应的监听
	private DialogInterface.OnClickListener mNetFailedListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// POSITIVE opens the system settings and NEUTRAL the network-problem details
				// screen; any button then dismisses the dialog.
				startActivity(new Intent("android.settings.SETTINGS"));
			}
			if (which == DialogInterface.BUTTON_NEUTRAL) {
				startActivity(new Intent(OBLBaseActivity.this, OBLNetworkAbortDetails.class));
			}
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = OBSharedPreferences.getInstance(this);
		mHandler = MessageHandler.getInstance();
		// The cache comes from the Application, so a bitmap stored by one screen can be read by
		// another under the same key.
		mSoftRefrences = ((OBMainApp) getApplication()).getmObSoftRefrences();
		// Every screen holds its own binding, so the service outlives the screen that bound first
		// and a screen created after the service ended gets a new one.
		isChatBound = bindService(new Intent(this, MqttClientHelper.class), mChatConnection,
				Context.BIND_AUTO_CREATE);
		// 退出应用时关闭所有界面,包括后台的
		registerReceiver(closeReceiver, new IntentFilter("meos.closeapp"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		// Subclasses call setClassName before this runs, as the chat screen does in onCreate, so
		// their own class-name action is in the filter.
		intentFilter.addAction(className);
		intentFilter.addAction("android.action.user.login.again");
		intentFilter.addAction("android.action.version_download");
		// Registered on each resume and removed on pause, so only a resumed screen reacts to
		// results, re-login notices and install prompts.
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException; it
			// is swallowed so a pause never fails on that.
			unregisterReceiver(msgReceiver);
		} catch (IllegalArgumentException e) {
			// 已取消注册
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		if (isChatBound) {
			isChatBound = false;
			unbindService(mChatConnection);
		}
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.action.user.login.again")) {
				// 帐号在其他地方登录
				Intent login = new Intent(OBLBaseActivity.this, OBLLoginActivity.class);
				// The "node" extra, 0 when absent, is passed on unchanged to the login screen.
				login.putExtra("node", intent.getIntExtra("node", 0));
				startActivity(login);
			} else if (action.equals("android.action.version_download")) {
				String path = intent.getStringExtra("installPath");
				// Without an installPath the broadcast is ignored; with one, the file is offered
				// to the package installer as an APK.
				if (path != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(new File(path)),
							"application/vnd.android.package-archive");
					startActivity(install);
				}
			} else {
				// Any other action, including this screen's class-name action, is treated as a
				// request result.
				handleMsg(intent);
			}
		}
	};

	public void handleMsg(Intent intent) {
		String typeValue = intent.getStringExtra("tasktype");
		String action = intent.getStringExtra("action");
		BusinessResponse response = (BusinessResponse) intent.getSerializableExtra("response");
		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		// a missing "tasktype" extra, so each result broadcast must carry a valid TaskType name.
		TaskType taskType = TaskType.valueOf(typeValue);
		// The net-load dialog closes for every result; the separate pub-load dialog stays up after
		// a success unless receiveResponse closes it.
		cancelLoadingProgress();
		if (taskType == TaskType.Meos_Ex || !response.getStatus()) {
			cancelPubLoadDialog(); // a failed request leaves no "加载中…" up either
		}
		if (taskType == TaskType.Meos_Ex) {
			// Code "40001" gets the network dialog with the settings and details buttons; any
			// other Meos_Ex code gets only a toast.
			if (response.getCode().equals(String.valueOf(40001))) {
				// 网络异常
				UIUtils.getInstance().showNetworkExceptionDialog(this,
						OBUtil.getString(this, R.string.ob_string_network_tips), mNetFailedListener);
			} else {
				UIUtils.getInstance().showToast(this, R.string.ob_string_network_request_failed);
			}
			return;
		}
		if (!response.getStatus()) {
			// The code must be numeric here, or parseInt throws NumberFormatException. Code 800
			// clears the stored user and opens login; other codes go to handlerRequestFailed,
			// which by default shows a toast and may be overridden.
			if (Integer.parseInt(response.getCode()) == 800) {
				// 用户异地登录,删除本地数据
				OBDataUtils.getInstance(this).deleteObUserInfo();
				startLoginActivity();
			} else {
				handlerRequestFailed(taskType, response);
			}
			return;
		}
		// Reached only when the task is not Meos_Ex and the status is true.
		receiveResponse(intent, taskType, action, response);
	}

	protected void handlerRequestFailed(TaskType taskType, BusinessResponse response) {
		UIUtils.getInstance().showToast(this, R.string.ob_string_network_request_failed);
	}

	/**
	 * 请求成功返回的内容,子类覆盖来更新界面
	 */
	public void receiveResponse(Intent intent, TaskType taskType, String action,
			BusinessResponse response) {
		// A subclass that overrides receiveResponse keeps the version check only by calling super.
		// The check time is saved in milliseconds under "versionCheckTime". For these two task
		// types the response must be a GetVersionInfoResponse, or the cast fails.
		if (taskType == TaskType.Ob_Check_Version || taskType == TaskType.Ob_Auto_Check_Version) {
			mPreferences.putLongValue("versionCheckTime", new Date().getTime());
			handVersionUpdate(((GetVersionInfoResponse) response).getVersionInfo(), taskType);
		}
	}

	public void handVersionUpdate(OBVersionInfo versionInfo, TaskType taskType) {
		// versionCode stays 0 when the package lookup fails, so any server version above 0 then
		// shows the update dialog.
		int versionCode = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: installed 12 and server 13 opens the dialog. Server 12, or a null versionInfo,
		// shows the "latest" toast only for a manual Ob_Check_Version; the automatic check stays
		// silent.
		if (versionInfo != null && versionInfo.getmVersionNum() > versionCode) {
			showVersionUpdateDialog(versionInfo);
		} else if (taskType == TaskType.Ob_Check_Version) {
			// 手动检查时提示已是最新版本
			UIUtils.getInstance().showToast(this, R.string.ob_string_version_tip);
		}
	}

	public void showVersionUpdateDialog(final OBVersionInfo versionInfo) {
		UIUtils.getInstance().showVersionUpdateDialog(this,
				OBUtil.getString(this, R.string.ob_version_update_title),
				versionInfo.getmVersionUpataContent(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// The download URL travels as the "filePath" extra; only the positive
							// button starts the download service and dismisses here.
							Intent i = new Intent(OBLBaseActivity.this, OBVersionDownloadService.class);
							i.putExtra("filePath", versionInfo.getmVersionURL());
							startService(i);
							UIUtils.getInstance().showToast(OBLBaseActivity.this,
									R.string.ob_string_version_update_tip);
							dialog.dismiss();
						}
					}
				});
	}

	public void setClassName(Activity acty) {
		className = acty.getClass().getName();
	}

	/**
	 * 标题栏 + 内容布局
	 */
	public void setTitleBarContentView(int layoutResId) {
		mActionBar = new OBCustomActionBar(this);
		// The action bar goes in at index 0 with the fixed height ob_actionBar_height, and the
		// screen's layout is inflated into contentLayout below it; setContentView gets the
		// combined root.
		LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
		root.addView(mActionBar.findActionBarView(), 0, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.ob_actionBar_height)));
		ViewGroup content = (ViewGroup) root.findViewById(R.id.contentLayout);
		getLayoutInflater().inflate(layoutResId, content, true);
		setContentView(root);
	}

	public void setActionBarTitle(int resId) {
		setActionBarTitle(getResources().getString(resId));
	}

	public void setActionBarTitle(String str) {
		mActionBar.setActionBarTitle(str);
	}

	public void setActionBarTitle(String str, int colorResId) {
		setActionBarTitle(str);
		mActionBar.setActionBarTitleColor(getResources().getColor(colorResId));
	}

	public void setActionBarBg(Drawable drawable) {
		mActionBar.setActionBarBackground(drawable);
	}

	public void addActionMenuItem(int id, int drawableRes) {
		mActionBar.addMenuItem(id, OBUtil.getDrawable(this, drawableRes));
	}

	public void addActionMenuSubItem(int id, Drawable drawable, String[] items) {
		mActionBar.addMenuItemSub(id, drawable, items);
	}

	public void addPadActionMenuItem(int id, int drawableRes) {
		mActionBar.addPadMenuItem(id, OBUtil.getDrawable(this, drawableRes));
	}

	public void setActionMenuItemBack(int id, int drawableRes) {
		mActionBar.setCurrentBack(id, OBUtil.getDrawable(this, drawableRes));
	}

	public void removeActionMenuItem() {
		mActionBar.removeMenuItem();
	}

	public void setRefreshMenu(boolean show) {
		if (show) {
			// The refresh icon uses REFRESH_MENU_ID, which onSelectMenuItemClick recognises;
			// hiding removes only that id.
			mActionBar.addPadMenuItem(REFRESH_MENU_ID,
					OBUtil.getDrawable(this, R.drawable.img_actionbar_refresh));
		} else {
			mActionBar.removeMenuItem(REFRESH_MENU_ID);
		}
	}

	public void onRefreshMenuSelect() {
	}

	/**
	 * 标题栏菜单点击
	 */
	public void onSelectMenuItemClick(View v) {
		// Overrides should call super so the refresh item still reaches onRefreshMenuSelect, as
		// the chat screen does.
		if (v.getId() == REFRESH_MENU_ID) {
			onRefreshMenuSelect();
		}
	}

	/**
	 * 标题栏返回点击
	 */
	public void handHomeLayoutClick() {
		finish();
	}

	public void showLoadingProgress(Context context, int id) {
		UIUtils.getInstance().showNetLoadDialog(context, context.getString(id));
	}

	public void cancelLoadingProgress() {
		UIUtils.getInstance().cancelNetLoadDialog();
	}

	public void showPubLoadingProgress(Context context, int id) {
		UIUtils.getInstance().showPubLoadDialog(context, context.getString(id));
	}

	public void cancelPubLoadDialog() {
		UIUtils.getInstance().cancelPubLoadDialog();
	}

	/**
	 * @return 当前用户,未登录时为null
	 */
	public OBBarUser getUserInfo() {
		return OBMainApp.currentUser;
	}

	/**
	 * These user getters return null when nobody is logged in; getStudentCode also returns null
	 * when the user has no profession.
	 */
	public String getUserID() {
		return getUserInfo() != null ? getUserInfo().userId : null;
	}

	public String getBaseUserID() {
		return getUserInfo() != null ? getUserInfo().userBaseID : null;
	}

	public String getUserRoleType() {
		return getUserInfo() != null ? getUserInfo().userRoleType : null;
	}

	public OBUserProfessionItem getCurrentProfession() {
		return getUserInfo() != null ? getUserInfo().getmProfession() : null;
	}

	public String getStudentCode() {
		return getCurrentProfession() != null ? getCurrentProfession().jStudentCode : null;
	}

	// Activity中的缓存图片
	public void addBitmapSoftReference(String classFullName, Bitmap bitmap) {
		mSoftRefrences.addBitmapSoftReference(classFullName, bitmap);
	}

	public Bitmap getBitmapSoftReference(String classFullName) {
		return mSoftRefrences.getBitmapSoftReference(classFullName);
	}

	public void clearBitmapSoftReference(String classFullName) {
		mSoftRefrences.recycleSoftReferenceBitmap(classFullName);
	}

	/**
	 * 上报用户行为统计
	 */
	public void sendUserAction(String label, String[] values) {
		// With no connected chat service the statistic is dropped.
		if (mChatClient != null) {
			mChatClient.sendUserAction(label, values);
		}
	}

	/**
	 * 登录成功后启动推送服务
	 */
	public void initMqttConnect() {
		// Starting the service as well as binding keeps it running after every screen unbinds.
		// Binding again is skipped when the shared client exists or this screen already holds a
		// connection.
		startService(new Intent(this, MqttClientHelper.class));
		if (mChatClient == null && !isChatBound) {
			isChatBound = bindService(new Intent(this, MqttClientHelper.class), mChatConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	protected void startLoginActivity() {
		Intent intent = new Intent(this, OBLLoginActivity.class);
		// With CLEAR_TOP, if a login screen is already in the task, the screens above it are
		// closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void changeUserLogin(String message) {
		UIUtils.getInstance().showSwitchUserDialog(this, message,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							dialog.dismiss();
							startLoginActivity();
						}
					}
				});
	}

	/**
	 * 登录失效:删除本地用户,重新登录
	 */
	public void showNoTokenDialog() {
		UIUtils.getInstance().showNoCancelDialog(this,
				OBUtil.getString(this, R.string.ob_login_other),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog has no cancel, so the only way on is clearing the stored user
						// and the static login state and going to login.
						dialog.dismiss();
						OBDataUtils.getInstance(OBLBaseActivity.this).deleteObUserInfo();
						OBMainApp.isLogin = false;
						OBMainApp.currentUser = null;
						startLoginActivity();
					}
				});
	}

	public void showExitConfirmDlg() {
		UIUtils.getInstance().showExitAppDialog(this,
				OBUtil.getString(this, R.string.alertdialog_message),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							OBMainApp.isLogin = false;
							OBMainApp.currentUser = null;
							// 通知上传文件的后台服务停止
							Intent goBack = new Intent("cn.com.obdarix.meos.ui.act.apps.UploadManager");
							goBack.putExtra("upload_activity_status", "upload_service_stop");
							sendBroadcast(goBack);
							// 清空临时目录
							if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
								File temp = new File(Environment.getExternalStorageDirectory()
										+ "/openlearningbar/download/temp/");
								// listFiles returns null when the temp folder is missing; only
								// plain files are deleted and subfolders stay.
								File[] files = temp.listFiles();
								if (files != null) {
									for (int i = 0; i < files.length; i++) {
										if (!files[i].isDirectory()) {
											files[i].delete();
										}
									}
								}
							}
							// After dismissing, the application's exit closes all base screens,
							// this one included, and stops the services.
							dialog.dismiss();
							((OBMainApp) getApplication()).exit();
						}
					}
				});
	}

	// 锁屏/亮屏
	protected BroadcastReceiver observeScreenOnOff = new BroadcastReceiver() {
		// This receiver and observeHomeClick are not registered in this class; a subclass
		// registers them (see isCountIntegral) to get offScreenSave, onScreenSave and
		// onHomeClicked.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				offScreenSave();
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				onScreenSave();
			}
		}
	};

	// Home键
	protected BroadcastReceiver observeHomeClick = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("homekey".equals(intent.getStringExtra("reason"))) {
				onHomeClicked();
			}
		}
	};

	public void offScreenSave() {
	}

	public void onScreenSave() {
	}

	public void onHomeClicked() {
	}
}
