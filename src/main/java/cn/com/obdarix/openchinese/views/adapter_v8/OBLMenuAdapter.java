/*
 * Shows each string of an array as one menu row, writing it into menuItemText of
 * ob_menu_list_item. A null array gives an empty menu.
 */
package cn.com.obdarix.openchinese.views.adapter_v8;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;

/**
 * 标题栏下拉菜单项适配器
 */
public class OBLMenuAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItems;

	public OBLMenuAdapter(Context context, String[] items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows, so the list asks no row of getItem or getView.
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when no view is recycled; a reused row keeps its layout and
			// only its text is reset.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ob_menu_list_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.menuItemText);
		text.setText(mItems[position]);
		return convertView;
	}
}
