/*
 * Binds a list of FriendItem objects to rows of friend_list_item, filling each row's name, icon
 * and an alphabetical index header. The header is shown only on friends flagged as the first of
 * their index group, and only while search mode is off. isSearchResult switches that mode, and the
 * list passed to the constructor stays the adapter's only data source.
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
 * @className 列表adapter
 */
public class OBLFriendListAdapter extends BaseAdapter {

	private ArrayList<FriendItem> mFriends;
	private Context mContext;

	/**
	 * When true, getView skips the header step entirely and sets only the name and icon.
	 */
	private boolean mIsSearchResult;
	private String mCharValue = "";

	public void isSearchResult(boolean iss) {
		this.mIsSearchResult = iss;
	}

	public OBLFriendListAdapter(Context context, ArrayList<FriendItem> friends) {
		this.mFriends = friends;
		this.mContext = context;

	}

	public int getCount() {

		// The list is stored by reference, so changes the caller makes to it appear here once the
		// list is redrawn.
		return mFriends.size();
	}

	public Object getItem(int position) {
		return mFriends.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not tied to a particular friend.
		return position;
	}

	public View getView(int position, View mConvertView, ViewGroup parent) {
		View convertView = mConvertView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friend_list_item, null);
		}
		FriendItem theFriend = mFriends.get(position);
		View contactHeadView = (View) convertView
				.findViewById(R.id.ContactHeadView);

		TextView nameIndexTxt = (TextView) convertView
				.findViewById(R.id.nameIndexText);
		ImageView img = (ImageView) convertView
				.findViewById(R.id.contactIcon);
		TextView name = (TextView) convertView.findViewById(R.id.ContactName);
		if (!mIsSearchResult) {
			// isFirstIndex marks one friend per group, so the header appears once per letter, with
			// firstKey upper-cased; for example "a" shows as "A".
			if (theFriend.isFirstIndex == true) {
				contactHeadView.setVisibility(View.VISIBLE);
				nameIndexTxt.setText(theFriend.firstKey.toUpperCase());

			} else {
				contactHeadView.setVisibility(View.GONE);
			}
		}
		name.setText(theFriend.getmUserName());
		// The user id, turned into a string, is passed along with the icon value to ImageUtil,
		// which loads it into the row's image.
		ImageUtil.getInstance(mContext).setUserIconImage(img, theFriend.getmUserIcon(),
				String.valueOf(theFriend.getmUserID()));
		return convertView;
	}

}
