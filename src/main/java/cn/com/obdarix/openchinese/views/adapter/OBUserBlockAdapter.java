/*
 * Lists user-block notices from UserBlockInfo entries, each row showing a fixed title, a short
 * send time and an HTML message. The message is built from the blocked user's name, the rule, and
 * the start and end times. setThemeListItem must supply the list before the adapter is attached,
 * because getCount and getView read it directly. Each bind inflates more_user_block_info if needed
 * and builds a new ViewHolder to find its views.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.UserBlockInfo;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OBUserBlockAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Public, so callers can read or replace the list directly as well as through
	 * setThemeListItem.
	 */
	public ArrayList<UserBlockInfo> mThemeListItems;
	public OBUserBlockAdapter(Context context){
		this.mContext = context;
		
	}
	
	public void setThemeListItem(ArrayList<UserBlockInfo> themeItems){
		this.mThemeListItems = themeItems;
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
		
		if (null==convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.more_user_block_info, null);
		}
		// A fresh holder per bind, not stored as a tag, so the lookups run every time.
		final ViewHolder holder = new ViewHolder(convertView);
		holder.findView();
		
		final UserBlockInfo themeTaskItem = mThemeListItems.get(position);
		// A new formatter is made for each row. Its format call accepts a Date or a Number of
		// epoch milliseconds, giving a two-digit month and day followed by 24-hour time.
		SimpleDateFormat formatter   =   new SimpleDateFormat   ("MM-dd HH:mm");
		String showTime = formatter.format(themeTaskItem.jSendDateTime);
		// The title comes from a fixed resource and is the same for every row.
		holder.mUserName.setText(R.string.ob_more_string_userBlock_title);
		holder.mSendDateTime.setText(showTime);
		// The user name, rule, start time and end time fill the resource's format arguments in
		// that order, and the result is rendered as HTML.
		String noticeContent = OBUtil.getString(mContext, R.string.ob_more_string_userBlock_content, themeTaskItem.jUserName, themeTaskItem.mRule, themeTaskItem.mStartTime, themeTaskItem.mEndTime);
		holder.mContent.setText(Html.fromHtml(noticeContent));
		
		return convertView;
	}

	
	public final class ViewHolder {
		
		private View mParentView;
		TextView mUserName;
		ImageView mUserIcon;
		TextView mContent;
		TextView mSendDateTime;
	
		public ViewHolder(View view) {
			this.mParentView = view;
		}
		
		/**
		 * Fills the four view fields from the row view through their getters.
		 */
		public void findView() {
			mUserName = getmUserName();
			mUserIcon = getmUserIcon();
			mContent = getmContent();
			mSendDateTime = getmSendDateTime();
		}
		public TextView getmUserName() {
			return (TextView) mParentView.findViewById(R.id.user_block_name);
		}
		public ImageView getmUserIcon() {
			return (ImageView) mParentView.findViewById(R.id.user_block_img);
		}
		public TextView getmSendDateTime() {
			return (TextView) mParentView.findViewById(R.id.user_block_date);
		}
		public TextView getmContent() {
			return (TextView) mParentView.findViewById(R.id.user_block_content);
		}
	}
}
