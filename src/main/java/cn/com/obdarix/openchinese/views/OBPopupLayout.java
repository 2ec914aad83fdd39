/*
 * Full-area wrapper for the title bar menu. It takes every touch, and when a touch is released
 * outside the bounds of every child, it asks the action bar set with setmActionBar to dismiss its
 * menu.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 标题栏弹出菜单的外层: 点到菜单以外的地方时关闭菜单
 */
public class OBPopupLayout extends FrameLayout {

	private OBCustomActionBar mActionBar;

	public OBPopupLayout(Context context) {
		super(context);
	}

	public OBPopupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActionBar(OBCustomActionBar actionBar) {
		mActionBar = actionBar;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Rect rect = new Rect();
			boolean inMenu = false;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Hit rects are in this layout's coordinates, the same frame as the event's x and
				// y.
				child.getHitRect(rect);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					inMenu = true;
				}
			}
			if (!inMenu && mActionBar != null) {
				mActionBar.dismissMenu();
			}
		}
		// Consumes all events so touches do not reach the views beneath; dismissal happens only on
		// ACTION_UP, once per gesture.
		return true;
	}
}
