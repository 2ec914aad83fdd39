package cn.com.obdarix.openchinese.friends.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异步消息处理类
 */
public class ParseMessageOther extends AsyncTask<String, String, String> {
	/**
	 * Handler that receives the unread list, the unread count and the result messages; the
	 * background thread writes to it directly.
	 */
	private MessageHandler mHandler;
	private OBDataUtils mDb;
	 String tempContent;
	 /**
	  * Holds the last message parsed; onPostExecute sends this one only.
	  */
	 OBLFriendMessage friendMessage;
	 private String message;

	 private HashMap< String ,ArrayList<OBLFriendMessage> > map ;
	 
	 private ArrayList<OBLFriendMessage> list ;

	/**
	 * 异步消息处理
	 */
	public ParseMessageOther(MessageHandler handler, Context context) {
		mHandler = handler;
		mDb = OBDataUtils.getInstance(context);
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onPostExecute(String result) {

		// result is the mode passed as params[1]; it selects which message, if any, goes to the
		// handler.
		if (result.equals("20131109")) {
			if (mHandler.unReadMessageNum > 0 && mHandler != null) {
				mHandler.sendEmptyMessage(20131107);
			}

		}
	  if (result.equals("20131108")) {   
			Message msg = mHandler.obtainMessage();
			msg.obj = friendMessage;
			msg.what = 20131106;
			mHandler.sendMessage(msg);

		}
		if (result.equals("20131111")) {
			Message msg = mHandler.obtainMessage();
			msg.obj = friendMessage;
			msg.what = 20131112;
			mHandler.sendMessage(msg);

		}
		

	}

	@Override
	protected String doInBackground(String... params) {

		try {
			// Expected input shape: {"payload":{"items":[{"message":{...}}]}}.
			JSONArray messages = JsonHelper.getSubArrayObject(JsonHelper.getSubObject(new JSONObject(params[0]), "payload"), "items");
			for (int i = 0; i < messages.length(); i++) {
				try {
				JSONObject message = JsonHelper.getSubObject((JSONObject) messages.get(i), "message");
				friendMessage = new OBLFriendMessage();
				  			
				// Session id is the current user's base id, a dot, and the sender, e.g. "12.34".
				friendMessage.setmMsgSessionID(OBMainApp.currentUser.userBaseID+"."+message.getString("fromUser"));
				friendMessage.setmMsgContent((String) message.get("content"));
				friendMessage.setmMsgAcceptID(message.getString("toUser"));
				friendMessage.setmMsgAhthorID(message.getString("fromUser"));
				friendMessage.setmMsgType(message.getString("type"));
				friendMessage.setmMsgCode(message.getString("code"));
				friendMessage.setmMsgStatus(message.getString("status"));
				friendMessage.setReceiveTime(message.getString("postTime"));
				friendMessage.setReceiveLocalTime(message.getString("postTime"));
				friendMessage.setFromStatus("2");
				mDb.addFriendMessage(friendMessage);
				tempContent = (String) message.get("content");

				// Messages in mode "20131108" are stored but not counted as unread.
				if (!params[1].equals("20131108")) {
					mHandler.unReadList.add(friendMessage);
					mHandler.unReadMessageNum++;
				}
				} catch (Exception e) {
					// A bad item is skipped; the rest of the batch is still stored.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.e("Mqtt", "ParseMessageOther- unReadMessageNum = "+mHandler.unReadMessageNum);

		return params[1];
	}

}
