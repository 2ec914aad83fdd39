/*
 * Adds to OBLBaseActivity a BindDataService binding held from onCreate to onDestroy. initLoadData
 * runs when the service connects and, while isReLoading is true, on each resume after that. The
 * counting and score helpers call the bound service directly, so they need the connection to
 * exist.
 */
package cn.com.obdarix.openchinese.activity_v8;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import cn.com.obdarix.openchinese.service.BindDataService;

/**
 * 描述: 绑定数据服务 BindDataService 的新版界面基类
 */
public class OBLServiceMainActivity extends OBLBaseActivity {

	public BindDataService mService;
	// 每次onResume时是否重新加载数据
	private boolean isReLoading = true;
	private boolean isBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof BindDataService.LocalBinder) {
				mService = ((BindDataService.LocalBinder) service).getService();
				initLoadData();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBound = bindService(new Intent(this, BindDataService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setReLoading(false) stops only these resume reloads; the load on connect still happens.
		if (isReLoading && mService != null) {
			initLoadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isBound) {
			isBound = false;
			unbindService(mConnection);
		}
	}

	/**
	 * 服务绑定后加载数据,子类覆盖
	 */
	public void initLoadData() {
	}

	public void setReLoading(boolean reLoading) {
		isReLoading = reLoading;
	}

	/**
	 * 用户行为计数
	 */
	public void addUserActionCount(String courseID, String id, String actionType) {
		// mService is null before the connection and after a disconnect, and a call then throws
		// NullPointerException. The screen's class, user id and student code are added here; the
		// last two are null when nobody is logged in.
		mService.addUserActionCount(getClass(), getUserID(), getStudentCode(), courseID, id, actionType);
	}

	/**
	 * 增加用户积分
	 */
	public void addUserScore(String userBaseID, String type, String delta) {
		mService.addPersonalUserScore(getClass(), userBaseID, type, delta);
	}
}
