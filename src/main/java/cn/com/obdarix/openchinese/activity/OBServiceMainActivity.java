/*
 * Base screen that keeps BindDataService bound for its whole life, binding in onCreate and
 * releasing in onDestroy. Subclasses put their loading in initLoadData, which runs once the
 * service connects and again on each later resume.
 */
package cn.com.obdarix.openchinese.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import cn.com.obdarix.openchinese.service.BindDataService;

/**
 * 描述: 绑定数据服务 BindDataService 的Activity基类
 */
public class OBServiceMainActivity extends OBBaseActivity {

	public BindDataService mService;
	private boolean isBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof BindDataService.LocalBinder) {
				mService = ((BindDataService.LocalBinder) service).getService();
				// The binding is asynchronous and mService may still be null at the first
				// onResume, so the first load is started here.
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

	/**
	 * 返回界面时重新加载数据(首次由服务绑定后加载)
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			initLoadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindService throws for a connection that is not bound, so the result of bindService
		// guards it.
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
}
