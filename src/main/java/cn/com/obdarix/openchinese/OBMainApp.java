/*
 * Holds the process-wide login state in static fields, which screens read and clear. Also holds
 * one shared soft-reference bitmap cache, created once in onCreate and handed out through
 * getmObSoftRefrences.
 */
package cn.com.obdarix.openchinese;

import android.app.Application;
import android.content.Intent;

import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.service.OBVersionDownloadService;
import cn.com.obdarix.openchinese.utils.Configuration;
import cn.com.obdarix.openchinese.utils.OBSoftReference;

/**
 * 应用入口：保存当前登录用户和共用的图片缓存
 */
public class OBMainApp extends Application {

	/** 当前登录用户，null 为未登录 */
	public static OBBarUser currentUser;
	public static boolean isLogin;

	private OBSoftReference mObSoftRefrences;

	@Override
	public void onCreate() {
		super.onCreate();
		Configuration.setResources(getResources());
		mObSoftRefrences = new OBSoftReference();
	}

	public OBSoftReference getmObSoftRefrences() {
		return mObSoftRefrences;
	}

	/** 退出应用：通知各页面关闭，停止后台服务 */
	public void exit() {
		// Each OBLBaseActivity screen still alive has registered for "meos.closeapp" and finishes
		// when it arrives; the background services are stopped after that.
		sendBroadcast(new Intent("meos.closeapp"));
		stopService(new Intent(this, OBDownloadService.class));
		stopService(new Intent(this, OBVersionDownloadService.class));
		stopService(new Intent(this, MqttClientHelper.class));
	}
}
