/*
 * Shows a fixed details screen about network interruption inside the shared title bar, with its
 * own title and background, and hides the action-bar menu.
 */
package cn.com.obdarix.openchinese.activity_v8;

import android.os.Bundle;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.utils.OBUtil;

public class OBLNetworkAbortDetails extends OBLServiceMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setClassName(this);
		super.onCreate(savedInstanceState);
		setTitleBarContentView(R.layout.ob_networkabortdetails);
		setActionBarTitle(R.string.networkabort_details_title);
	    setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
	    mActionBar.disappearMenu();
	}
}
