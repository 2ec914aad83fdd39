/*
 * Shows friends with the same icon-and-name binding as the parent adapter, but inflates
 * friend_same_subject_friend_layout for each row, so that layout must provide friendIconView and
 * friendNameView.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.friend.FriendItem;

import java.util.ArrayList;

/**
 * 同专业好友网格适配器：头像和名字
 */
public class OBFriendSameSubjectFriendsAdapter extends OBFriendHisFriendAdapter {

	public OBFriendSameSubjectFriendsAdapter(Context context, ArrayList<FriendItem> friends) {
		super(context, friends, R.layout.friend_same_subject_friend_layout);
	}
}
