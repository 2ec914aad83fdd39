/*
 * Single method that receives the clicked View, so implementers can tell which tab fired.
 */
package cn.com.obdarix.openchinese.inteface;

import android.view.View;

/**
 * 主页面tab点击事件协议
 */
public interface OnTabClickListener {
	public void onTabClick(View view);
}
