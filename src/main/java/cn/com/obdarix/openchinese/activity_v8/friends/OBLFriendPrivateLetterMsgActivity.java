/*
 * Lists the latest message of each private-letter session for the current user, newest first, with
 * a search filter, a multi-select delete mode and click-through to a chat or a friend-request
 * screen. prepareAdaperList queries stored messages through OBDataUtils, keeps one per session and
 * pushes the result to the adapter. It runs on creation, on resume, after text edits, after
 * deletes and on a MessageHandler reload callback. A long click enters selection mode, tracked by
 * the static isLongClick and by msgDeleteList; clicks then toggle rows and the action item becomes
 * delete, while back, a text edit or a reload callback leaves the mode.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.MessageHandler;
import cn.com.obdarix.openchinese.friends.chat.MessageHelperCallBack;
import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.views.adapter.OBLFriendMsgAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class OBLFriendPrivateLetterMsgActivity extends OBLServiceMainActivity
		implements TextWatcher, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		MessageHelperCallBack {

	private ListView mMsgListView;
	private EditText mSearchEdit;
	private OBLFriendMsgAdapter mMsgAdapter;
	/**
	 * Rows shown, one per session, in the order the adapter holds them; click positions index
	 * straight into this list.
	 */
	private ArrayList<OBLFriendMessage> msgList;
	/**
	 * Session id to its newest message; rebuilt on every prepareAdaperList call.
	 */
	private HashMap<String, OBLFriendMessage> msgTableMap;
	private ArrayList<OBLFriendMessage> msgDeleteList = new ArrayList<OBLFriendMessage>();
	private OBDataUtils obd;
	ArrayList<OBLFriendMessage> valuesMessage = new ArrayList<OBLFriendMessage>();
	/**
	 * Static, so the mode is shared by every instance; onDestroy resets it so a new screen does
	 * not open in selection mode.
	 */
	public static boolean isLongClick;
	/**
	 * Matches the flag value OBLFriendListActivity checks to make a tapped friend open a chat.
	 */
	public static final String SEND_MESSAGE_FLAG = "send_message";
	/**
	 * ADD_FRIEND_SEND_MSG and DELETE_FRIEND are action item ids, and the code swaps one for the
	 * other so only one shows at a time.
	 */
	private static final int ADD_FRIEND_SEND_MSG = 100112;
	private static final int DELETE_FRIEND = 20131207;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.friend_private_letter);
		setActionBarTitle(R.string.ob_string_friend_private_letter_msg);
		addActionMenuItem(ADD_FRIEND_SEND_MSG, R.drawable.actionbar_menu_send_msg_bg);
		obd = OBDataUtils.getInstance(this);
		
		findView();

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume so getNewMessage receives the handler's callbacks, and the
		// list is reloaded to pick up messages stored while the screen was away.
		MessageHandler.getInstance().setMessageCallBack(this);
		prepareAdaperList();
	}

	private void findView() {

		mSearchEdit = (EditText) findViewById(R.id.searchEditText);
		mMsgListView = (ListView) findViewById(R.id.friendMsgListView);
		mSearchEdit.setHint(OBUtil.getSearchTextDrawableString(this, OBUtil
				.getString(this, R.string.ob_string_friend_search)));

		mSearchEdit.addTextChangedListener(this);
		msgTableMap = new HashMap<String, OBLFriendMessage>();
		// Runs before the adapter exists, which is why prepareAdaperList checks mMsgAdapter for
		// null; mSearchEdit must already be assigned because the query reads its text.
		prepareAdaperList();
		mMsgAdapter = new OBLFriendMsgAdapter(this, msgList);
		mMsgListView.setAdapter(mMsgAdapter);
		mMsgListView.setOnItemClickListener(this);
		mMsgListView.setOnItemLongClickListener(this);
		
	}

	public void prepareAdaperList() {
		// When no user id is set yet, the stored login user's base id is used.
		if (MqttClientHelper.userSubNumber == null) {
			MqttClientHelper.userSubNumber = obd.getLoginUserInfo().userBaseID;
		}
		String keyword = mSearchEdit.getText().toString();
		if(keyword==null || keyword.trim().equals("")){
			msgList = obd.queryRecentMsgSort(MqttClientHelper.userSubNumber);
			
		}else{
			// A non-blank keyword is wrapped in percent signs before being handed to the query.
			msgList = obd.queryRecentMsgSort(MqttClientHelper.userSubNumber,"%"+keyword+"%");
		}
		msgTableMap.clear();
		// Sorting newest first and then putting from the last element back to the first lets each
		// session's newest message overwrite its older ones. E.g. session A at times 300 and 100
		// sorts to [300, 100]; the loop puts 100 then 300, so A keeps 300.
		sortMessageByReceriveTime(msgList);
		// keep one message per session
		for (int i = msgList.size() - 1; i >= 0; i--) {
			msgTableMap.put(msgList.get(i).getmMsgSessionID(), msgList.get(i));
		}
		// HashMap values have no defined order, so the list is sorted again.
		msgList = new ArrayList<OBLFriendMessage>(msgTableMap.values());
		sortMessageByReceriveTime(msgList);

		if (mMsgAdapter != null) {
			mMsgAdapter.updateList(msgList);
			mMsgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sorts in place by receive time, largest first; each receiveTime must parse as a long or
	 * Long.valueOf throws NumberFormatException. Equal times compare as 0 and keep their relative
	 * order, since Collections.sort is stable.
	 */
	public void sortMessageByReceriveTime(ArrayList<OBLFriendMessage> msgList) {

		Collections.sort(msgList, new Comparator<OBLFriendMessage>() {

			@Override
			public int compare(OBLFriendMessage object1,OBLFriendMessage object2) {
					return Long.valueOf(object1.getReceiveTime()) > Long.valueOf(object2.getReceiveTime()) ? -1 : 
							 Long.valueOf(object1.getReceiveTime()) < Long.valueOf(object2.getReceiveTime()) ? 1 : 0;
			}
		});	
	}

	@Override
	public void onSelectMenuItemClick(View v) {
		super.onSelectMenuItemClick(v);
		if (v.getId() == ADD_FRIEND_SEND_MSG) {
			Intent i = new Intent(this, OBLFriendListActivity.class);
			i.putExtra("flag", SEND_MESSAGE_FLAG);
			startActivity(i);
		}
		// Delete acts only when at least one session is selected; it removes every stored message
		// of those sessions, reloads, and restores the normal title and send item.
		if ((v.getId() == DELETE_FRIEND && msgDeleteList != null && msgDeleteList
				.size() > 0)) {
			String deleteID[] = new String[msgDeleteList.size()];
			for (int i = 0; i < msgDeleteList.size(); i++) {
				deleteID[i] = msgDeleteList.get(i).getmMsgSessionID();
			}
			obd.deleteMessageBySessionid(deleteID);// 调用删除消息的方法
			isLongClick = false;
			prepareAdaperList();
			
			msgDeleteList.clear();
			setActionBarTitle(R.string.ob_string_friend_private_letter_msg);
			removeActionMenuItem();
			addActionMenuItem(ADD_FRIEND_SEND_MSG, R.drawable.actionbar_menu_send_msg_bg);
			return;
		}		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit of the search text ends selection mode and drops selections made against the
		// previous rows.
		isLongClick = false;
		prepareAdaperList();
		msgDeleteList.clear();
		setActionBarTitle(R.string.ob_string_friend_private_letter_msg);
		removeActionMenuItem();
		addActionMenuItem(ADD_FRIEND_SEND_MSG, R.drawable.actionbar_menu_send_msg_bg);

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String keyword = mSearchEdit.getText().toString();
		// Selection mode can be entered only with an empty search box, and a long click while
		// already in the mode adds nothing; returning true consumes the event so no click follows.
		if(keyword==null || keyword.trim().equals("")){
			if (!isLongClick) {
				isLongClick = true;
				msgList.get(position).setSelected(true);
				if (!msgDeleteList.contains(msgList.get(position))) {
					msgDeleteList.add(msgList.get(position));
					setActionBarTitle(String.format(
							getString(R.string.msg_delete_text),
							msgDeleteList.size()));
					removeActionMenuItem();
					addActionMenuItem(DELETE_FRIEND, R.drawable.msg_delet);
				}
				mMsgAdapter.notifyDataSetChanged();
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In selection mode a click toggles the row and updates the count in the title; the mode
		// stays on even when the count reaches zero.
		if (isLongClick) {
			if (msgList.get(position).isSelected()) {
				msgList.get(position).setSelected(false);
				mMsgAdapter.notifyDataSetChanged();
				msgDeleteList.remove(msgList.get(position));
				setActionBarTitle(String.format(
						getString(R.string.msg_delete_text),
						msgDeleteList.size()));
			} else {
				msgList.get(position).setSelected(true);
				mMsgAdapter.notifyDataSetChanged();
				msgDeleteList.add(msgList.get(position));
				setActionBarTitle(String.format(
						getString(R.string.msg_delete_text),
						msgDeleteList.size()));
			}
		} else {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Cancels the notification posted under this id, then updates the session's stored
			// messages before opening it.
			notificationManager.cancel(R.string.app_version_name);
			OBLFriendMessage msg = msgList.get(position);
			obd.updateMessageBySessionid(msg.getmMsgSessionID());
			startFriendRequest(msg);
		}
	}

	private void startFriendRequest(OBLFriendMessage msg) {
		// Message code "80" opens the request screen with the author's id, name, content and icon;
		// any other code opens the chat for that session.
		if (msg.getmMsgCode().equals("80")) {
			Intent i = new Intent(this, OBLFriendRequestActivity.class);
			i.putExtra("baseUserID", msg.getmMsgAhthorID());
			i.putExtra("friendName", msg.getmMsgAhthorName());
			i.putExtra("content", msg.getmMsgContent());
			i.putExtra("friendicon", msg.getmMsgAhthorIcon());
			startActivity(i);
		} else {
			Intent intent = new Intent(this,OBLFriendPrivateLetterChatActivity.class);
			intent.putExtra("sessionId", msg.getmMsgSessionID());
			intent.putExtra("fromUserId", msg.getmMsgAhthorID());
			intent.putExtra("toUserId", msg.getmMsgAcceptID());
			intent.putExtra("friendName", msg.getmMsgAhthorName());
			intent.putExtra("friendicon", msg.getmMsgAhthorIcon());
			startActivity(intent);
		}
	}
	
	
	
	
	@Override
	public String getNewMessage(Message msg) {
		// Always returns null. Case 20131112 reloads the list, one row per session, and
		// leaves selection mode.
		switch (msg.what) {
		// The first two codes hand work to the chat client: fetching new messages for the current
		// user, and parsing the string in msg.obj in the background with mHandler and the tag
		// "20131111".
		case 20131101:
			mChatClient.getNewMessge(MqttClientHelper.userSubNumber);
			break;
		case 20131102:
			mChatClient.new ParseMessage(mHandler).execute((String) msg.obj,
					"20131111");
			break;
		case 20131112:

			prepareAdaperList();
	
			// Selections are dropped because the reload may change which rows exist and where they
			// sit.
			if (isLongClick && msgDeleteList != null) {
				isLongClick = false;
				msgDeleteList.clear();
				setActionBarTitle(R.string.ob_string_friend_private_letter_msg);
				removeActionMenuItem();
				addActionMenuItem(ADD_FRIEND_SEND_MSG, R.drawable.actionbar_menu_send_msg_bg);
			}
			break;
		case 20140101:
			showNoTokenDialog();
			break;
		default:
			break;
		}

		return null;
	}

	@Override
	protected void onDestroy() {
		isLongClick = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in selection mode leaves the mode, clears selections and reloads instead of closing
		// the screen.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && isLongClick) {
			isLongClick = false;
			if (msgDeleteList != null) {
				msgDeleteList.clear();
				prepareAdaperList();
				setActionBarTitle(R.string.ob_string_friend_private_letter_msg);
				removeActionMenuItem();
				addActionMenuItem(ADD_FRIEND_SEND_MSG, R.drawable.actionbar_menu_send_msg_bg);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
