/*
 * Shows the user agreement screen: it passes itself to setClassName before the base onCreate runs,
 * then sets the more_useragreement layout, the action bar title and the shared action bar
 * background.
 */
package cn.com.obdarix.openchinese.activity.more;

import android.os.Bundle;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.utils.OBUtil;

/**  
 * 服务协议     
 */
public class OBMoreUserProtocolActivity extends OBServiceMainActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setClassName(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_useragreement);
		//设置标题
    	setActionBarTitle(R.string.ob_more_string_proctrol);
        //actionbar-背景---原生应用加
        setActionBarBg(OBUtil.getDrawable(this,R.drawable.img_actionbar_bg));
	}
}
