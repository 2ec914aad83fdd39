/*
 * An inflated tab_item_layout view with a title TextView. A click first goes to the
 * OnTabClickListener. Then every ViewGroup child of the tab's parent is repainted, giving the
 * clicked one the selected background and all others the plain one. Only the one-argument
 * constructor sets the plain background at creation.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.inteface.OnTabClickListener;

public class OBLTab implements View.OnClickListener {
	private View mView;
	private TextView mTextView;
	private OnTabClickListener mOnTabClickListener;
	private Context mContext;

	public OBLTab(Context context) {
		initView(context);
	}

	public OBLTab(Context context, String title) {
		initView(context, title);
	}

	private void initView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(
				R.layout.tab_item_layout, null);
		mView.setBackgroundResource(R.drawable.actionbar_tab_bg);
		mView.setOnClickListener(this);
		mTextView = (TextView) mView.findViewById(R.id.TabName);
	}

	private void initView(Context context, String title) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(
				R.layout.tab_item_layout, null);
		mView.setOnClickListener(this);
		mTextView = (TextView) mView.findViewById(R.id.TabName);
		mTextView.setText(title);
	}

	public View findView() {
		return mView;
	}

	public void setTabTitle(String title) {
		mTextView.setText(title);
	}

	public void setTabTitle(int resID) {
		String title = mContext.getResources().getString(resID);
		setTabTitle(title);
	}

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.mOnTabClickListener = onTabClickListener;
	}

	/**
	 * A listener must be set before the first click, because it is called without a null check.
	 * The view must also already be in a parent.
	 */
	public void onClick(View view) {
		mOnTabClickListener.onTabClick(view);
		changeViewBg(view);
	}

	private void changeViewBg(View view) {
		ViewGroup parent = (ViewGroup) mView.getParent();
		int count = parent.getChildCount();

		for (int i = 0; i < count; i++) {
			View temp = parent.getChildAt(i);
			// Only ViewGroup children are repainted, so plain Views such as OBLTabView's split
			// lines keep their color.
			if (temp instanceof ViewGroup) {
				if (temp == view) {
					temp.setBackgroundResource(R.drawable.actionbar_tab_bg_selected);
				} else {
					temp.setBackgroundResource(R.drawable.actionbar_tab_bg);
				}
			}
		}
	}
}
