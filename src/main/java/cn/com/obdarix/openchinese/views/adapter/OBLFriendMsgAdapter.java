/*
 * Renders private-letter conversations as rows showing a time label, author icon, name, content,
 * unread badge and selection checkbox. Each row's time label comes from calculateDifftime, which
 * measures how far the message lies before today's midnight. Unread counts are queried from
 * OBDataUtils on every bind. Checkbox visibility follows the static isLongClick flag on
 * OBLFriendPrivateLetterMsgActivity, and selection is read from each message. updateList swaps the
 * backing list but does not redraw it.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.friends.OBLFriendPrivateLetterMsgActivity;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OBLFriendMsgAdapter extends BaseAdapter {
	/**
	 * Used for messages received today, shown as 24-hour time.
	 */
	SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	/**
	 * Shared by calculateDifftime, which formats and re-parses the current time with it to get
	 * midnight, and by the label for older messages.
	 */
	SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Context mContext;
	/**
	 * Obtained once in the constructor and used for the per-session unread query.
	 */
	private OBDataUtils obd;
	private ArrayList<OBLFriendMessage> arrayList;

	public OBLFriendMsgAdapter(Context context,
			ArrayList<OBLFriendMessage> arrayList) {
		this.mContext = context;
		this.arrayList = arrayList;
		obd = OBDataUtils.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is stored as the view's tag, so findViewById runs only when a row is first
		// inflated.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friend_private_letter_item, null);
			holder = new ViewHolder();
			holder.friendNameText = (TextView) convertView
					.findViewById(R.id.friendMsgNameText);
			holder.content = (TextView) convertView
					.findViewById(R.id.friendMsgContent);
			holder.receiveTime = (TextView) convertView
					.findViewById(R.id.friendMsgDateText);
			holder.unReadNum = (TextView) convertView
					.findViewById(R.id.unReadNumber);
			holder.unReadTip = (ImageView) convertView
					.findViewById(R.id.unReadTip);
			holder.friendIcon = (ImageView) convertView
					.findViewById(R.id.friendIcon);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.msgCheckbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        Log.d("Mqtt", "OBLFriendMsgAdapter- arrayList = " + arrayList);
        // receiveTime is a string of epoch milliseconds, and the result is midnight today minus
        // that time, so any message from today gives zero or less.
        long differTime = calculateDifftime(Long.valueOf(arrayList.get(
				position).getReceiveTime()));
		// Example: midnight today minus a message at 01:00 two days earlier is 47 hours, or
		// 169,200,000 ms. That is above 86,400,000 and at most 172,800,000, so the row shows the
		// day-before-yesterday label.
		if (differTime <= 0) {
			holder.receiveTime.setText(format.format(new Date(Long
					.valueOf(arrayList.get(position).getReceiveTime()))));
		} else if (differTime > 0 && differTime <= 24 * 60 * 60 * 1000) {
			holder.receiveTime.setText(R.string.msg_yestoday);
		} else if (differTime > 24 * 60 * 60 * 1000
				&& differTime <= 2 * 24 * 60 * 60 * 1000) {
			holder.receiveTime.setText(R.string.msg_before_yestoday);
		} else {
			// Anything more than 48 hours before today's midnight shows its yyyy-MM-dd date.
			holder.receiveTime.setText(ymdFormat.format(new Date(Long
					.valueOf(arrayList.get(position).getReceiveTime()))));
		}

        ImageUtil.getInstance(mContext).setUserIconImage(holder.friendIcon, arrayList.get(position).getmMsgAhthorIcon(),
                arrayList.get(position).getmMsgAhthorID());
		// Code "80" rows get a fixed title from msg_frd_req. Their content is the author name
		// followed by the msg_80_code text instead of the message body.
		if (arrayList.get(position).getmMsgCode().equals("80")) {
			holder.friendNameText.setText(mContext
					.getString(R.string.msg_frd_req));
			holder.content.setText(new StringBuilder(String.valueOf(arrayList.get(position)
					.getmMsgAhthorName())).append(
					mContext.getString(R.string.msg_80_code)).toString());
		} else {
			holder.friendNameText.setText(arrayList.get(position)
					.getmMsgAhthorName());
			// Other rows show the author name and pass the content through OBUtil.getSpannedText.
			holder.content.setText(OBUtil
					.getSpannedText(
							arrayList.get(position).getmMsgContent(), mContext));
		}

		// The badge appears only for status "1" with a count above zero. Every other path clears
		// both the icon and the number, so a recycled row never keeps an old count.
		if (arrayList.get(position).getmMsgStatus().equalsIgnoreCase("1")) {
			int unReadNum = obd.queryUnReadMsgBySessionId(arrayList
					.get(position).getmMsgSessionID());
			if (unReadNum > 0) {
				holder.unReadTip.setVisibility(View.VISIBLE);
				holder.unReadNum.setText(String.valueOf(unReadNum));
			} else {
				holder.unReadTip.setVisibility(View.INVISIBLE);
				holder.unReadNum.setText("");
			}
		} else {
			holder.unReadTip.setVisibility(View.INVISIBLE);
			holder.unReadNum.setText("");
		}
		// The static flag is read on each bind, so a change to it shows only after rows are
		// redrawn.
		if (OBLFriendPrivateLetterMsgActivity.isLongClick) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		// Selection lives on the message object, so it survives view recycling. Unselected rows
		// get color 0, which is transparent.
		if (arrayList.get(position).isSelected()) {
			convertView.setBackgroundResource(R.drawable.msg_list_delet_back);
			holder.checkBox.setChecked(true);
		} else {
			convertView.setBackgroundColor(0);
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	/**
	 * Formatting now as yyyy-MM-dd and parsing it back yields midnight today in the default time
	 * zone. For a message at 23:00 yesterday, this returns 3,600,000, which the caller labels as
	 * yesterday.
	 */
	private long calculateDifftime(Long long1) {
		String today = ymdFormat.format(Long.valueOf(new Date().getTime()));
		Date initD = null;
		try {
			initD = ymdFormat.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return initD.getTime() - long1;
	}

	class ViewHolder {
		TextView friendNameText, content, receiveTime, unReadNum;
		ImageView unReadTip, friendIcon;
		CheckBox checkBox;
	}

	/**
	 * Only the list reference and a log line change, so the caller must call notifyDataSetChanged
	 * for the rows to redraw.
	 */
	public void updateList(ArrayList<OBLFriendMessage> valuesMessage) {
		this.arrayList = valuesMessage;
        Log.d("Mqtt", "OBLFriendMsgAdapter updateList：size = " + arrayList.size());
	}
}
