/*
 * Extends the parent topic-list adapter without changing how it shows rows; its constructor only
 * hands setThemeListItem a new empty ArrayList once super(context) has run.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;

import cn.com.obdarix.openchinese.bean.theme.ThemeList;

import java.util.ArrayList;

/**
 * 我关注的话题列表适配器：与他关注的话题列表同样显示；未设置列表时为空
 */
public class OBFriendAttentionThemeListAdapter extends OBHisAttentionThemeListAdapter {

	public OBFriendAttentionThemeListAdapter(Context context) {
		super(context);
		setThemeListItem(new ArrayList<ThemeList>());
	}
}
