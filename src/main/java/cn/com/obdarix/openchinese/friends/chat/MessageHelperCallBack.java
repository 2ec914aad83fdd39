package cn.com.obdarix.openchinese.friends.chat;

import android.os.Message;

/**
 * A screen that takes the chat events of MessageHandler (codes 2013xxxx / 2014xxxx).
 */
public interface MessageHelperCallBack {

	String getNewMessage(Message msg);
}
