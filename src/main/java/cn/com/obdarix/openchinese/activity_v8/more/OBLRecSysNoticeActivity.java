/*
 * Lists the system notices stored locally for the logged-in user and opens one in
 * OBLSysNoticeDetailActivity when it is tapped. onResume rebuilds the list from OBDataUtils
 * through prepareAdaperList, keyed by the static MqttClientHelper.userSubNumber. The activity
 * registers itself as the message callback on mHandler. getNewMessage then asks the chat client
 * for new messages, starts parsing an arrived payload, or reloads the list once new data is
 * stored. messageList is shared by the adapter and the click handler and is replaced wholesale on
 * each reload.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.MessageHelperCallBack;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;

public class OBLRecSysNoticeActivity extends OBLServiceMainActivity implements
		MessageHelperCallBack, AdapterView.OnItemClickListener {
	
	/**
	 * Static flag set to 100 in onResume and to 101 in onStop, so it reads 100 only while this
	 * screen is between those two calls.
	 */
	public static int fromMoreNotice = 0;

	private ListView mListView;

	OBLUserNoticeAdapter adapter;

	/**
	 * The adapter reads this list directly instead of keeping its own copy, which is why each
	 * reload also builds a new adapter.
	 */
	private ArrayList<OBLFriendMessage> messageList;
	private OBDataUtils obd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.more_user_block_layout);
		setActionBarTitle(R.string.ob_more_string_mineNotice);

		mListView = (ListView) findViewById(R.id.userBlockList);
		obd = OBDataUtils.getInstance(this);
		// Without this registration, getNewMessage would receive no handler messages.
		mHandler.setMessageCallBack(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fromMoreNotice = 100;
		// Reloading on every resume makes changes written by updateMessageByMesgID in onItemClick
		// show up when the user returns from the detail screen.
		prepareAdaperList();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		fromMoreNotice = 101;
	}
	
	public void initLoadData() {
		super.initLoadData();

	}

	private void prepareAdaperList() {
		// userSubNumber is static and shared with the chat helper; it is filled from the logged-in
		// user's userBaseID only when no value is set yet.
		if(MqttClientHelper.userSubNumber==null)
		{
			MqttClientHelper.userSubNumber = obd.getLoginUserInfo().userBaseID;
		}
		
		messageList = (ArrayList<OBLFriendMessage>) obd
				.querySysNoticeByMsgId(MqttClientHelper.userSubNumber);
		// A fresh adapter bound to the new messageList is set on the ListView so that the view
		// redraws from the current data.
		adapter = new OBLUserNoticeAdapter(this);
		mListView.setAdapter(adapter);
	}

	@Override
	public String getNewMessage(Message msg) {
		switch (msg.what) {
		// fetch new messages in the background
		case 20131101:

			Log.d("Mqtt", "OBLMoreMineNoticeActivity 开始获取新消息");
			mChatClient
					.getNewMessge(MqttClientHelper.userSubNumber);
			break;
		// parse a newly arrived message
		case 20131102:
			Log.d("Mqtt", "OBLMoreMineNoticeActivity ---start parse---");
			// msg.obj must be a String here. It is passed with a fixed second argument to a
			// ParseMessage task, which gets mHandler to report back through.
			mChatClient.new ParseMessage(mHandler).execute((String) msg.obj,
					"20140704");
			break;
		// new data stored locally, reload the list
		case 20140719:

			prepareAdaperList();

			break;
		}
		// The return value is always null.
		return null;
	}

	class OBLUserNoticeAdapter extends BaseAdapter {
		private Context mContext;

		public OBLUserNoticeAdapter(Context context) {

			mContext = context;
		}

		@Override
		public int getCount() {
			// messageList is always assigned in prepareAdaperList before an adapter exists, so it
			// is set by the time these methods run.
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The row is inflated and its children are looked up only once; the holder is cached
			// in the tag and reused when the ListView recycles the row.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.course_notice_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mNoticeNewIcon = (ImageView) convertView
						.findViewById(R.id.noticeNewIcon);
				viewHolder.mNoticeIcon = (ImageView) convertView
						.findViewById(R.id.noticeIcon);
				viewHolder.mNoticeName = (TextView) convertView
						.findViewById(R.id.noticeName);
				viewHolder.mNoticeDate = (TextView) convertView
						.findViewById(R.id.noticeDate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			OBLFriendMessage messageItem = messageList.get(position);
			viewHolder.mNoticeName.setText(messageItem.getmMsgTittle());
			viewHolder.mNoticeDate.setText(messageItem.getmMsgBeginTime());
			// Status "1" gets the new-notice icon and a visible badge. Any other value, null
			// included, gets the plain icon and an INVISIBLE badge, which still keeps its layout
			// space.
			if ("1".equals(messageItem.getmMsgStatus())) {
				viewHolder.mNoticeIcon.setBackgroundDrawable(OBUtil.getDrawable(
						mContext, R.drawable.img_course_notice_new));
				viewHolder.mNoticeNewIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mNoticeIcon.setBackgroundDrawable(OBUtil.getDrawable(
						mContext, R.drawable.img_course_notice_icon));
				viewHolder.mNoticeNewIcon.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	class ViewHolder {
		ImageView mNoticeNewIcon;
		ImageView mNoticeIcon;
		TextView mNoticeName;
		TextView mNoticeDate;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, OBLSysNoticeDetailActivity.class);
		intent.putExtra("title", messageList.get(position).getmMsgTittle());
		intent.putExtra("date", messageList.get(position).getmMsgDate());
		intent.putExtra("content", messageList.get(position).getmMsgContent());
		startActivity(intent);
		// Cancels the notification posted under the id R.string.app_version.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_version);
		obd.updateMessageByMesgID(messageList.get(position).getmMegId());
		// Logs the view under the event name with the code "10601" and the message id.
		sendUserAction(
				"learnbar_push_msg_view",
				new String[] {
						"10601",messageList.get(position).getmMegId() });
	}

}
