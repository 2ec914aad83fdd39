package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;

/**
 * 我关注的话题列表适配器；未设置列表时为空
 */
public class OBFriendAttentionThemeListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ThemeList> mThemeListItems = new ArrayList<ThemeList>();

	public OBFriendAttentionThemeListAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mThemeListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mThemeListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_attention_theme_list_item, null);
		}
		ThemeList theme = mThemeListItems.get(position);
		TextView themeName = (TextView) convertView.findViewById(R.id.his_theme_name);
		TextView themeAuthorName = (TextView) convertView.findViewById(R.id.his_theme_author_name);
		themeName.setText(theme.jThemeName);
		themeAuthorName.setText(OBUtil.getString(mContext, R.string.ob_group_theme_promulgator, theme.jThemeAuthorName));
		return convertView;
	}
}
