package cn.com.obdarix.openchinese.friends.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.obdarix.openchinese.bean.OBLFriendMessage;

import java.util.ArrayList;

/**
 * 聊天消息分发：one Handler on the main thread for every chat event. Each message goes to the
 * screen that registered last with setMessageCallBack.
 */
public class MessageHandler extends Handler {

	private static MessageHandler sInstance;

	/** Messages counted unread by ParseMessageOther. */
	public static int unReadMessageNum = 0;

	public ArrayList<OBLFriendMessage> unReadList = new ArrayList<OBLFriendMessage>();

	private MessageHelperCallBack mCallBack;

	private MqttClientHelper mMqttClient;

	private MessageHandler() {
		super(Looper.getMainLooper());
	}

	public static synchronized MessageHandler getInstance() {
		if (sInstance == null) {
			sInstance = new MessageHandler();
		}
		return sInstance;
	}

	public void setMessageCallBack(MessageHelperCallBack callBack) {
		mCallBack = callBack;
	}

	public void setMqttClient(MqttClientHelper client) {
		mMqttClient = client;
	}

	@Override
	public void handleMessage(Message msg) {
		if (mCallBack != null) {
			mCallBack.getNewMessage(msg);
			return;
		}
		// No screen listens yet: the service still fetches and stores, and only notifies.
		if (mMqttClient == null) {
			return;
		}
		switch (msg.what) {
		case 20131101:
			mMqttClient.getNewMessge(MqttClientHelper.userSubNumber);
			break;
		case 20131102:
			mMqttClient.new ParseMessage(this).execute((String) msg.obj, "20131204");
			break;
		default:
			break;
		}
	}
}
