/*
 * A LinearLayout that holds OBLTab views, puts a one-pixel split line between each pair of tabs,
 * gives every tab weight 1, and marks one tab as selected by its position.
 */
package cn.com.obdarix.openchinese.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.obdarix.openchinese.R;

@SuppressLint("NewApi")
public class OBLTabView extends LinearLayout {
	private Context mContext;

	public OBLTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OBLTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OBLTabView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context mContext) {
		this.mContext = mContext;
	}

	public void addTab(OBLTab tab) {
		if (getChildCount() > 0) {
			addSplitLine();
		}

		View view = tab.findView();
		// After addView the child carries LinearLayout.LayoutParams, which the casts in
		// setViewStyle and addSplitLine rely on.
		addView(tab.findView());

		setViewStyle(view);
	}

	public void setViewStyle(View view) {
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		lParams.weight = 1;
		lParams.height = LayoutParams.MATCH_PARENT;
		lParams.width = LayoutParams.MATCH_PARENT;
		view.setLayoutParams(lParams);
	}

	public void addSplitLine() {
		View view = new View(mContext);
		view.setBackgroundColor(mContext.getResources().getColor(R.color.ob_menu_split_line));
		addView(view);

		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		// Sizes are raw pixels: a 1 px wide line with 10 px margins above and below.
		lParams.width = 1;
		lParams.topMargin = 10;
		lParams.bottomMargin = 10;
		view.setLayoutParams(lParams);
	}

	/**
	 * Only ViewGroup children are counted, so split lines do not shift the numbering. For children
	 * [tab, line, tab, line, tab], index 2 selects the fifth child, which is the third tab.
	 */
	public void setDisplayTabIndex(int index) {
		int count = getChildCount();
		int serial = 0;
		for (int i = 0; i < count; i++) {
			View temp = getChildAt(i);
			if (temp instanceof ViewGroup) {
				if (serial == index) {
					temp.setBackgroundResource(R.drawable.actionbar_tab_bg_selected);
				} else {
					temp.setBackgroundResource(R.drawable.actionbar_tab_bg);
				}
				serial++;
			}
		}
	}

}
