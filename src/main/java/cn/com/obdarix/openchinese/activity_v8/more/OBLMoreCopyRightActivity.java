package cn.com.obdarix.openchinese.activity_v8.more;

import android.os.Bundle;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.utils.OBUtil;

public class OBLMoreCopyRightActivity extends OBLServiceMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As in the about screen, setClassName is called before super.onCreate; keep that order.
		setClassName(this);
		super.onCreate(savedInstanceState);
		setTitleBarContentView(R.layout.more_copyright);
		setActionBarTitle(R.string.ob_more_string_copyright);
		setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
	}

}
