/*
 * Binds the left-hand list of topic categories, one row per ThemeList showing its name and an
 * HTML-formatted total count. Each row's ViewHolder is cached as the view's tag, so child views
 * are looked up only when a row is first inflated.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.text.Html;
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
 * ClassName: 左侧话题分类列表数据适配器. <br/> 
 */
public class OBGroupThemeClassAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Public and held by reference, so outside code may read or replace it; getCount needs it to
	 * be non-null.
	 */
	public ArrayList<ThemeList> mThemeListItems;

	public OBGroupThemeClassAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	
	public void setThemeListItem(ArrayList<ThemeList>  themeItems){
		mThemeListItems = themeItems;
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
		View view = convertView;
		ViewHolder viewHolder;
        if (view == null) {
            
            view = LayoutInflater.from(mContext).inflate(R.layout.group_theme_class_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView)view.findViewById(R.id.theme_class_name);
            viewHolder.countTextView = (TextView)view.findViewById(R.id.theme_class_speak_num);
            // The tag is the only link from a recycled row back to its holder, and the else branch
            // depends on it.
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
            
        }
        viewHolder.nameTextView.setText(mThemeListItems.get(position).jThemeName);
		// The count resource is filled with jThemeCount and then parsed as HTML, so any markup in
		// the resource styles the number.
		viewHolder.countTextView.setText(Html.fromHtml(OBUtil.getString(mContext, R.string.ob_group_theme_total_count, mThemeListItems.get(position).jThemeCount)));
		return view;
	}

	class ViewHolder {
        TextView nameTextView;
        TextView countTextView;
    }
}
