/*
 * Shows friend rows with the parent's binding over a list of its own: the constructor passes a new
 * empty ArrayList and the search-result row layout.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.friend.FriendItem;

import java.util.ArrayList;

/**
 * 好友搜索结果适配器；未设置结果时为空列表
 */
public class OBFriendSearchResultAdapter extends OBFriendHisFriendAdapter {

	public OBFriendSearchResultAdapter(Context context) {
		super(context, new ArrayList<FriendItem>(), R.layout.friend_search_result_item_layout);
	}
}
