/*
 * Shows the learning agreement screen: it sets the class name, the more_useragreement layout, the
 * title and the action bar background, and loads or handles no data of its own.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.os.Bundle;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.utils.OBUtil;

/**
* Description:学习协议Activity
*/
public class OBLMoreUserProtocolActivity extends OBLServiceMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setClassName(this);
		super.onCreate(savedInstanceState);
		setTitleBarContentView(R.layout.more_useragreement);
		setActionBarTitle(R.string.ob_more_string_proctrol);
		setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
	}
}
