/*
 * Contract for a view that handles multi-touch zoom events and can be told to reset its last touch
 * point after a zoom.
 */
package cn.com.obdarix.openchinese.utils;

import android.view.MotionEvent;

/**
 * 支持多点触控缩放的视图
 */
public interface MultiTouchZoom {

	/**
	 * 在缩放完成后是否重置最后的触点
	 * @return
	 */
	public boolean isResetLastPointAfterZoom();

	public void setResetLastPointAfterZoom(boolean resetLastPointAfterZoom);

	public boolean onTouchEvent(MotionEvent event);
}
