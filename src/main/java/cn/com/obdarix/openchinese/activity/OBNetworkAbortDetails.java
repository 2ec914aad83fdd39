/*
 * Shows the network-abort details layout under an action bar with a fixed title and background
 * image. onCreateOptionsMenu closes the menu it receives and returns true.
 */
package cn.com.obdarix.openchinese.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.utils.OBUtil;

public class OBNetworkAbortDetails extends OBServiceMainActivity {

	private ActionBar mainActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setClassName(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ob_networkabortdetails);
		setActionBarTitle(R.string.networkabort_details_title);
		setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
		mainActionBar = getActionBar();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.close();
		return true;
	}
	

}
