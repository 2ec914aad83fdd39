/*
 * Binds FriendItem entries to rows that show each friend's name and icon. The list passed in is
 * kept by reference, so getCount, getItem and getView read it as it is at that moment. The public
 * constructor fixes the row layout, and subclasses choose their own layout through the protected
 * one. Any layout used must contain friendIconView and friendNameView.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.friend.FriendItem;
import cn.com.obdarix.openchinese.utils.ImageUtil;

import java.util.ArrayList;

/**
 * 他的好友网格适配器：头像和名字
 */
public class OBFriendHisFriendAdapter extends BaseAdapter {

	private Context mContext;
	/** 列表按引用保存，调用者修改后 notifyDataSetChanged 即可显示 */
	private ArrayList<FriendItem> mFriends;
	private int mItemLayout;

	public OBFriendHisFriendAdapter(Context context, ArrayList<FriendItem> friends) {
		this(context, friends, R.layout.friend_list_layout_item);
	}

	/** 同样的头像和名字，换一个行布局 */
	protected OBFriendHisFriendAdapter(Context context, ArrayList<FriendItem> friends, int itemLayout) {
		this.mContext = context;
		this.mFriends = friends;
		this.mItemLayout = itemLayout;
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, not user ids, so a row's id changes when items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, so only the name text and icon image are set
			// again below.
			convertView = LayoutInflater.from(mContext).inflate(mItemLayout, null);
		}
		FriendItem friend = mFriends.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.friendIconView);
		TextView name = (TextView) convertView.findViewById(R.id.friendNameView);
		name.setText(friend.getmUserName());
		ImageUtil.getInstance(mContext).setUserIconImage(icon, friend.getmUserIcon(),
				String.valueOf(friend.getmUserID()));
		return convertView;
	}
}
