package cn.com.obdarix.openchinese.activity.more;

import android.os.Bundle;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBServiceMainActivity;
import cn.com.obdarix.openchinese.utils.OBUtil;

/**  
 * 版权声明     
 */
public class OBMoreCopyRightActivity extends OBServiceMainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The class name is set before super.onCreate, the same order every page in this package
		// uses.
		setClassName(this);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.more_copyright);
		//设置标题
	   	setActionBarTitle(R.string.ob_more_string_copyright);
	    //actionbar-背景---原生应用加
	    setActionBarBg(OBUtil.getDrawable(this,R.drawable.img_actionbar_bg));
	}
}
