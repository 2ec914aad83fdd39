/*
 * Shows the About screen: this class is registered with the base activity before its onCreate
 * runs, then the about layout, title and action-bar background are set.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.os.Bundle;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.utils.OBUtil;

public class OBLMoreAboutActivity extends OBLServiceMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setClassName(this);

		super.onCreate(savedInstanceState);
		setTitleBarContentView(R.layout.more_about);
		setActionBarTitle(R.string.ob_more_string_about);
		setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
	}

}
