package cn.com.obdarix.openchinese.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.OBSharedPreferences;

/*
 * 广播接收者，用来监视应用版本的升级的
 */
public class OBLSystemBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("------------------", "----------onReceive = "+intent.getAction());
		// Only a package-replaced broadcast for this app clears stored user info and shared preferences, so the
		// app starts without saved user data after an update.
		if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())
				&& intent.getData() != null
				&& context.getPackageName().equals(intent.getData().getSchemeSpecificPart())){
			//1.清空个人信息
			//2.清空Sharedpreference
			OBDataUtils user =OBDataUtils.getInstance(context);
			user.deleteObUserInfo();
			
			OBSharedPreferences sharedpre=OBSharedPreferences.getInstance(context);
			sharedpre.clearSharedPreferences();
		}
	}

}
