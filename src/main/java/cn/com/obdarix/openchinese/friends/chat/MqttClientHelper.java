/*
 * Runs in the background as an Android service: it keeps one MQTT push connection for the user in
 * the static userSubNumber, and it sends chat text, audio and images over HTTP. A start command
 * leads to startMqttConnect, which builds the client under the service's lock on a worker thread.
 * On connect, the service pulls pending messages with getNewMessge; on a push, it either asks the
 * shared MessageHandler to fetch new messages or broadcasts a forced re-login. ParseMessage turns
 * a server JSON reply into OBLFriendMessage records, stores them through OBDataUtils, forwards
 * them to the handler and posts a notification for the last item. userSubNumber must be set before
 * connecting, or no client is built.
 */
package cn.com.obdarix.openchinese.friends.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.com.obdarix.android.mqtt.MqttProxyClient;
import cn.com.obdarix.android.mqtt.MqttResponse;
import cn.com.obdarix.android.mqtt.MqttResponseCallback;
import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.activity_v8.friends.OBLFriendPrivateLetterChatActivity;
import cn.com.obdarix.openchinese.activity_v8.more.OBLRecSysNoticeActivity;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.Configuration;
import cn.com.obdarix.openchinese.utils.Constants;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import com.calbedor.ums.UmsAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 维护 MQTT 连接并处理推送消息的后台服务 */
public class MqttClientHelper extends Service {
    
    /**
     * Shared by every instance. startMqttConnect builds a client only when this is non-null, and
     * it is also used as the client's user id and as the prefix of chat session ids in
     * ParseMessage.
     */
    static public String userSubNumber;
    /**
     * Filled lazily by each send method from the stored login user when null, then reused for
     * every later request.
     */
    static public String token;
    
    public final static String MQTT_PING_ACTION = "cn.com.obdarix.mqtt.PING";

    public enum MQTTConnectionStatus {
        INITIAL,
        CONNECTING,
        CONNECTED,
        NOTCONNECTED_WAITINGFORINTERNET,
        NOTCONNECTED_USERDISCONNECT,
        NOTCONNECTED_DATADISABLED,
        NOTCONNECTED_UNKNOWNREASON
    }

    private int[] qualitiesOfService = new int[1];
    private String brokerHostName = "";
    private String topicName = "";
    /**
     * The one live client. It is replaced only inside the synchronized block of startMqttConnect
     * and set to null by disConnectMqtt; null means there is no client.
     */
    protected MqttProxyClient mqttClient = null;

    /**
     * Set by publishArrived when a push of type 1, code 4 arrives. The next startMqttConnect then
     * discards the current client even if it still reports connected, and the flag is cleared once
     * a new client is started.
     */
    private boolean isOffline; 
    
    String clientName;
    short keepAlive = 30;
    /**
     * Read once in onCreate and given to every new MqttProxyClient.
     */
    String connectString;
    /**
     * Returned by every onBind. It holds the service only weakly, and onDestroy closes and drops
     * it.
     */
    private LocalBinder<MqttClientHelper> mBinder;
    /**
     * Receives every result in this class: upload failures, fetch requests triggered by pushes,
     * and parsed messages from ParseMessage.
     */
    MessageHandler mHandler = MessageHandler.getInstance();

    private OBDataUtils mDb;
    /**
     * Created and registered the first time startMqttConnect runs, and unregistered and cleared by
     * disConnectMqtt, so it is registered at most once at a time.
     */
    private NetworkConnectionIntentReceiver netConnReceiver;//网络
    private BackgroundDataChangeIntentReceiver dataEnabledReceiver;//后台数据改变

    @Override
    public void onCreate() {
        Log.i("Mqtt", "MqttClientHelper--  onCreate()");
        super.onCreate();
        this.mBinder = new LocalBinder<MqttClientHelper>(this);
        // Resources are handed to Configuration before getMqttUrl is called, and every later HTTP
        // URL in this class is also looked up through Configuration.
        Configuration.setResources(this.getResources());//配置资源
        mDb = OBDataUtils.getInstance(this);
        this.connectString = Configuration.getMqttUrl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Mqtt", "MqttClientHelper--  onStartCommand()   startId = " + startId);
        // Each start command only spawns a thread; startMqttConnect spawns one more for the client
        // work, so this returns at once. Repeated starts are harmless because an already connected
        // client is kept.
        new Thread(new Runnable() {

            @Override
            public void run() {
            	startMqttConnect();
            }
        }, "MQTTservice").start();
        // START_STICKY asks the system to recreate the service after it is killed, which triggers
        // another start command and another connect attempt.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("Mqtt", "MqttClientHelper--  onBind()");
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i("Mqtt", "MqttClientHelper--  onRebind()");
        Log.i("Mqtt", "mqttClient = " + this);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("Mqtt", "MqttClientHelper--  onUnbind()");
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is disconnected and the network receiver unregistered before the binder is
        // closed.
        this.disConnectMqtt();
        Log.i("Mqtt", "MqttClientHelper-- onDestroy()");
        
        if(mBinder != null)
        {
            mBinder.close();
            mBinder = null;
        }
    }

    /**
     * mqtt消息通信开始
     */
    private void startMqttConnect(){
    	// May run on the main thread, for example when called from a broadcast receiver, so the
    	// blocking client work is moved onto its own thread while only the receiver registration
    	// happens here.
    	Log.e("Mqtt", "startMqttConnect userSubNumber = "+userSubNumber);
    	new Thread(new Runnable() {

			@Override
			public void run()
			{
				// Locking on the service serializes concurrent calls, such as a start command
				// racing a connectivity broadcast, so only one client is built at a time.
				synchronized (MqttClientHelper.this) {
				// 被挤出后重新登录, 或换了用户: 旧的客户端注册的不是当前用户, 断开后重建
				if(mqttClient != null && (isOffline || !mqttClient.getUserId().equals(userSubNumber)))
				{
					mqttClient.disconnect();
					mqttClient = null;
				}
				// The rebuild below is skipped while a client exists and reports itself connected.
				if(!isAlreadyConnected())
				{
					// With no user id yet nothing connects; a later start command or connectivity
					// change retries once userSubNumber is set.
					if(userSubNumber != null)
					{
						// A client that exists but is not connected is disconnected before being
						// replaced.
						if(mqttClient != null)
						{
							mqttClient.disconnect();
						}
						mqttClient = new MqttProxyClient(connectString);
						mqttClient.setAppKey("YOUR_MQTT_APP_KEY");
						mqttClient.setAppSecret("YOUR_MQTT_APP_SECRET");
						// The user id stored here is the one compared with userSubNumber on the
						// next call to detect a user switch.
						mqttClient.setUserId(userSubNumber);
				            /**
				             * register tp notify callback methods to client
				             * so,when something changes it can notify the application
				             * when user subscribed topic is pushed,
				             * the publishArrived method will be triggered.
				             */
				            registerMqttCb();
			        	// The callback is registered before start(), so connectionSuccess and any
			        	// pushes raised as soon as the client starts reach it. start(false) returns once
			        	// connected, so the next caller finds this client and the lock is let go.
			        	mqttClient.start(false);
			        	// Cleared only after the new client has started, so the kick-out flag
			        	// applies only to the client it was raised for.
			        	isOffline = false;
					    Log.e("Mqtt", "----------------------连接mqtt-----------------------");
					}
	        	}
				}
			}
		}, "MQTTservice").start();
	        /*
	         * Create an instance of this class so it will be notified
	         * whenever the connectivity state of the device changes
	         */
	        if (netConnReceiver == null){
	            // Connectivity changes then drive reconnection through
	            // NetworkConnectionIntentReceiver.
	            netConnReceiver = new NetworkConnectionIntentReceiver();
	            registerReceiver(netConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	        }
    }
    
    /**
     * 下线时停止mqtt
     */
    private void disConnectMqtt(){
	    // Both fields are nulled, so a later startMqttConnect builds a fresh client and registers
	    // the receiver again.
	    if(mqttClient != null){
	        mqttClient.disconnect();
	        mqttClient = null;
	    }
	    
	    if(netConnReceiver != null){
	        this.unregisterReceiver(this.netConnReceiver);
	        this.netConnReceiver = null;
	    }
    }
    
    /**
     * Installs the callback on the client currently in mqttClient, so the client must already
     * exist; startMqttConnect calls this right after creating it.
     */
    private void registerMqttCb(){
        //处理服务器发来的push信息
        mqttClient.setMqttResponseCallback(new MqttResponseCallback() {

            /**
             * at application level,whenever the topic pushed
             * you can handle the logic of application over here
             * the logic maybe about the alert event, and notification etc
             *
             * Noted:
             * 1. can't publish over here.
             * 2. can't call disconnect and connect method over here.
             */
            @Override
            public void publishArrived(MqttResponse content, int arg1, boolean arg2) throws Exception {
            	Log.e("Mqtt", "----------------------接收到消息-----------------------");
            	// The payload is expected to hold a colon-separated list in square brackets. For
            	// example, "x[2:10:5]" yields the substring "2:10:5" and the configs
            	// {"2","10","5"}. Without a closing bracket, or with fewer than three fields, an
            	// exception is thrown and leaves publishArrived.
            	String tempContent = content.getContent();
    			
				int startIndex = tempContent.indexOf("[");
				int endIdex = tempContent.indexOf("]");
    			String[] configs = tempContent.substring(startIndex+1, endIdex).split(":");
    			
    			// The handler is given this service on every push, before any message is sent to
    			// it.
    			mHandler.setMqttClient(MqttClientHelper.this);
    			if(configs[0] != null && configs[2] != null)
    			{
            		// Type "2" with code "10" only sends 20131101 to the handler; nothing is
            		// fetched here directly.
            		if(configs[0].equals("2") && configs[1].equals("10"))//有新消息通知
            		{
            			Log.e("Mqtt", "接收到"+configs[0]+configs[1]+"消息，去获取新消息");
            			mHandler.sendEmptyMessage(20131101);
            		}
            		// Type "1" with code "4" marks the client for replacement and broadcasts
            		// "android.action.user.login.again" with the extra node = 10004.
            		if(configs[0].equals("1") && configs[1].equals("4"))//挤出
            		{
            			Log.e("Mqtt", "接收到"+configs[0]+configs[1]+"消息，需要下线");
            			isOffline = true;
            			Intent intent = new Intent ("android.action.user.login.again");
            			intent.putExtra("node", 10004);
            			sendBroadcast(intent);
            		}
    			}
            }

            /**
             * at application level, when the connection is lost
             * you can handle the logic of application over here
             * maybe about the alert.
             *
             * NoteD:
             * 1. can't publish over here
             * 2. can't call disconnect and connect method over here.
             */
            @Override
            public void connectionLost() throws Exception {
                // Only logs. Reconnection comes from a later connectivity broadcast or start
                // command, which finds isAlreadyConnected false.
                Log.e("Mqtt", "----------------------连接断开-----------------------");
            }

            /**
    		 *mqtt连接成功，传入用户ID，获取用户消息
    		 */
            @Override
			public void connectionSuccess() {
            	Log.e("Mqtt", "----------------------连接成功-----------------------");
				// Each successful connect, including a reconnect, pulls pending messages for the
				// current userSubNumber.
				getNewMessge(userSubNumber);
			}
        });
    }

    /**
     * Check if we are connected to the MQTT broker
     * @return
     */
    public boolean isAlreadyConnected() {
    	// False when no client exists; otherwise this is the client's own connect status.
    	return ((mqttClient != null) && (mqttClient.isConnectStatus()));
    }


    /**
     * On each connectivity change, it reconnects if the device is online and the client is not
     * connected.
     */
    private class NetworkConnectionIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            Log.e("Mqtt", "----NetworkConnectionIntentReceiver---");
            Log.d("Mqtt", "onReceive action =" + intent.getAction());
            // we protect against the phone switching off
    		// by broadcasting a wake lock - stops the phone
    		// from sleeping right in the middle of the connection process
    		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		// A partial wake lock is held while the check runs and startMqttConnect is called.
    		// Because the client work runs on a new thread, the lock only covers starting that
    		// thread.
    		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
    		wl.acquire();

            if (MqttClientHelper.this.isOnline() && !MqttClientHelper.this.isAlreadyConnected()) {
                startMqttConnect();
            }
            wl.release();
        }
    }

     private boolean isOnline() {
        // The result is true only when an active network exists and reports both available and
        // connected. With no active network it returns false without reading further.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return ((cm.getActiveNetworkInfo() != null) &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * 发送语音
     * @param fromUser
     * @param toUser
     * @param uploadFile
     * @param audioDur
     * @return
     */
    public void sendAudioFile(String fromUser,String toUser,final File uploadFile,String audioDur,String id,Context mContext) {
        // The upload runs on a new thread. On failure, the local record with this id gets status
        // 3, and the handler receives 20131120 with id and isSuccess = false. On success, the
        // result goes through SocketHttpRequester with the handler and context.
        final String path=Configuration.getHttpUrl(R.string.msg_url_sendSoundFileMessage);
        final Map<String,String> params=new HashMap<String, String>();
        params.put("fromUser", fromUser);
        params.put("toUser", toUser);
        
		params.put("soundLength", audioDur);
		// File.length gives 0 for a file that does not exist, so fileSize is then "0".
		params.put("fileSize", String.valueOf(uploadFile.length()));
		// The stored token is fetched only once per process and then kept in the static field.
		if(token == null){
			token = OBDataUtils.getInstance(MqttClientHelper.this).getLoginUserInfo().token;
		}
        params.put("token",token);
        params.put("id",id);
        final String mId=id;
        final Context context = mContext;
		// The file is posted under the form field "uploadFile" as audio/mpeg.
		final FormFile formFile=new FormFile(uploadFile,"uploadFile","audio/mpeg");
        new Thread(new Runnable() {

            @Override
            public void run() {
                try
                {
                    SocketHttpRequester.post(path, params, formFile,mHandler,context);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("id",mId);
                    bundle.putBoolean("isSuccess", false);
                    // Without a context the database record is left as it is, but the handler is
                    // still told of the failure.
                    if(context != null)
                        OBDataUtils.getInstance(context).updateSpecityItem(mId, 3);
                    Message msg = new Message();
                    msg.what = 20131120;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 发送图片
     * @param fromUser
     * @param toUser
     * @param uploadFile
     * @return
     */
    public void sendFile(String fromUser, String toUser, final File uploadFile,String id,Context mContext) {
        // Same flow as sendAudioFile but posts to the image endpoint as image/png, with no sound
        // length or file size parameters.
        final String path=Configuration.getHttpUrl(R.string.msg_url_sendImageFileMessage);
        final Map<String,String> params=new HashMap<String, String>();
        params.put("fromUser", fromUser);
        params.put("toUser", toUser);
        if(token == null){
			token = OBDataUtils.getInstance(MqttClientHelper.this).getLoginUserInfo().token;
		}
        params.put("token",token);
        params.put("id",id);
        final String mId=id;
        final Context context = mContext;
        final FormFile formFile = new FormFile(uploadFile, "uploadFile","image/png");
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    SocketHttpRequester.post(path, params, formFile,mHandler,context);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("id",mId);
                    bundle.putBoolean("isSuccess", false);
                    if(context != null)
                        OBDataUtils.getInstance(context).updateSpecityItem(mId, 3);
                    Message msg = new Message();
                    msg.what = 20131120;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }
    
    /**
     * 发送用户头像
     * @param fromUser
     * @param uploadFile
     * @param toUrlId
     * @return
     */
    public void sendUserIcon(final String fromUser,final File uploadFile,int toUrlId)
    {
    	// The endpoint comes from the caller's string resource id, and the user id is sent both as
    	// userBaseID and as businessId.
    	final String url=Configuration.getHttpUrl(toUrlId);
        final Map<String,String> params=new HashMap<String, String>();
        params.put("userBaseID", fromUser);
        params.put("businessId", fromUser);
        if(token == null)
        {
			token = OBDataUtils.getInstance(MqttClientHelper.this).getLoginUserInfo().token;
		}
        params.put("token",token);

        final FormFile formFile=new FormFile(uploadFile,"uploadFile","image/png");
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                	 // No context is passed and failures are only printed, so no failure message
                	 // reaches the handler for this upload.
                	 SocketHttpRequester.post(url, params, formFile,mHandler,null);
                	
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                   
                }
            }
        }).start();
    }

    /**
     * 图片上传
     *
     * @param context
     * @param fromUser
     * @param toUser
     * @param uploadFile
     * @return
     */
    public void sendFilePro(Context context, int fromUser, int toUser, File uploadFile) {
        // Unlike the other senders, this passes the file path to HttpMultipartPost and calls
        // execute, instead of using a thread with SocketHttpRequester. No message id is sent, and
        // no failure message is posted to the handler from here.
        String path = Configuration.getHttpUrl(R.string.msg_url_sendImageFileMessage);
        Map<String,String> params=new HashMap<String, String>();
        params.put("fromUser", String.valueOf(fromUser));
        params.put("toUser", String.valueOf(toUser));
        if(token == null){
			token = OBDataUtils.getInstance(MqttClientHelper.this).getLoginUserInfo().token;
		}
        params.put("token",token);
        HttpMultipartPost post = new HttpMultipartPost(context, uploadFile.getAbsolutePath(), path, params);
        post.execute();
    }

    /**
     * 发送消息
     * @param fromUser
     * @param toUser
     * @param content
     */
        
    public void sendMessage(final int fromUser,final int toUser, String content, String Id,Context mContext) {
        // Text is sent as a UTF-8 form POST on a new thread. Failures follow the same path as the
        // file uploads: the record is set to status 3 and 20131120 is sent with isSuccess = false.
        final String path=Configuration.getHttpUrl(R.string.msg_url_sendTextMessage);
        final Map<String,String> params=new HashMap<String, String>();
        if(token == null){
			token = OBDataUtils.getInstance(MqttClientHelper.this).getLoginUserInfo().token;
		}
        params.put("token",token);
        params.put("fromUser", String.valueOf(fromUser));
        params.put("toUser", String.valueOf(toUser));
        params.put("content", content);
        params.put("id",Id);
        final String id = Id;
        final Context context = mContext;
        new Thread(new Runnable() {

              @Override
              public void run() {
                  try
                  {
                      SocketHttpRequester.sendPOSTRequest(path, params, "UTF-8", mHandler,context);
                  }
                  catch (Exception e)
                  {
                      e.printStackTrace();
                      Bundle bundle = new Bundle();
                      bundle.putString("id",id);
                      bundle.putBoolean("isSuccess", false);
                      if(context != null)
                          OBDataUtils.getInstance(context).updateSpecityItem(id, 3);
                      Message msg = new Message();
                      msg.what = 20131120;
                      msg.setData(bundle);
                      mHandler.sendMessage(msg);
                  }
              }
          }).start();
    }

    /**
     * 用户登陆成功后拉取信息
     * @param user
     */
    public void getNewMessge(String user) {
        // Asks for up to 999 pending messages addressed to user. The reply is delivered through
        // SocketHttpRequester to the handler, and failures on the worker thread are only printed.
        final String path=Configuration.getHttpUrl(R.string.msg_url_getNewMessage);
        final Map<String,String> params=new HashMap<String,String>();
        if(token == null){
			token = OBDataUtils.getInstance(MqttClientHelper.this).getLoginUserInfo().token;
		}
        params.put("token",token);
        params.put("toUser", user);
        params.put("pageSize", "999");
        // This outer try covers only creating and starting the thread.
        try{

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SocketHttpRequester.sendPOSTRequest(path,params,"UTF-8",mHandler,null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public OBDataUtils getObdInstance(){
       // Set in onCreate, so it is null before the service has been created.
       return mDb;
    }


    /**
     * Holds the service through a WeakReference, so a bound client keeping the binder does not
     * keep the service object alive; getService returns null once it has been collected.
     */
    public class LocalBinder<A> extends Binder {

        private WeakReference<A> mService = null;

        public LocalBinder(A service) {
             mService = new WeakReference<A>(service);
        }

        public A getService() {
             return mService.get();
        }

        public void close() {
            // Called from onDestroy to drop the link to the service.
            mService = null;
        }
    }

    /**
     * params[0] is the JSON reply text and params[1] is a request code, as a string, that decides
     * how each parsed item is routed. Items are read from payload.items[i].message, one
     * OBLFriendMessage per item.
     */
    public class ParseMessage extends AsyncTask<String, String, String> {

        private HashMap<String, ArrayList<OBLFriendMessage>> map;
        private ArrayList<OBLFriendMessage> list;
        private MessageHandler mHandler;
        private String message;
        /**
         * The item currently being parsed; it is a field so loadsoundFile can read its audio URL
         * and store the downloaded path.
         */
        OBLFriendMessage friendMessage;
        public ParseMessage(MessageHandler mHandler){
            this.mHandler = mHandler;
        }

        @Override
        protected String doInBackground(String... params) {

            try{

            JSONArray jsonArray = JsonHelper.getSubArrayObject(
                    JsonHelper.getSubObject(new JSONObject(params[0]), "payload"), "items");

            for (int i=0;i<jsonArray.length();i++) {
                try{
                JSONObject json = JsonHelper.getSubObject((JSONObject)jsonArray.get(i),"message");
                friendMessage = new OBLFriendMessage();
                friendMessage.setmMsgType(json.getString("type"));
                friendMessage.setmMsgCode(json.getString("code"));

                // Type "1" with code "20" is a system notice. It is stored with addNoticeMessage
                // under the session id userSubNumber, and a statistics event carrying its MsgId is
                // reported.
                if(friendMessage.getmMsgType().equals(String.valueOf(1)) && friendMessage.getmMsgCode().equals(String.valueOf(20))){
                    friendMessage.setmMsgContent((String)json.get("MsgContent"));
                    friendMessage.setmMsgTittle((String)json.get("MsgTitle"));
                    friendMessage.setmMsgBeginTime((String)json.get("MsgBeginTime"));
                    friendMessage.setmMsgEndTime((String)json.get("MsgEndTime"));
                    friendMessage.setmMsgSource((String)json.get("MsgSource"));
                    friendMessage.setmMsgCreateDate((String)json.get("CreateDate"));
                    friendMessage.setmMsgCreateMan((String)json.get("CreateMan"));
                    friendMessage.setmMsgCreateSendName((String)json.get("CreateSendName"));
                    friendMessage.setmMsgStatus(json.getString("MsgStatus"));
                    friendMessage.setmMegId(json.getString("MsgId"));
                    friendMessage.setmMsgPostTime(json.getString("postTime"));
                    friendMessage.setmMsgSessionID(userSubNumber);
                    mDb.addNoticeMessage(friendMessage);

                    // Through sendUserAction this becomes a#2 = "10600" and a#3 = the notice's
                    // MsgId.
                    sendUserAction("learnbar_push_msg", new String[]{"10600", friendMessage.getmMegId()});
                }else{
                    // Chat items use the session id "<userSubNumber>.<fromUser>"; for example,
                    // user "15" receiving from "42" gives "15.42".
                    friendMessage.setmMsgSessionID(userSubNumber+"."+json.getString("fromUser"));
                    friendMessage.setmMsgAhthorName(json.getString("fromUserName"));
                    friendMessage.setmMsgAhthorIcon(json.getString("fromUserSmallFace"));
                    friendMessage.setmMsgAcceptID(json.getString("toUser"));
                    friendMessage.setmMsgAhthorID(json.getString("fromUser"));
                    // Only types "1" and "2" are kept; any other type ends the whole parse with
                    // "", so later items in the batch are not processed.
                    if(String.valueOf(2).equals(friendMessage.getmMsgType()) ||
                            String.valueOf(1).equals(friendMessage.getmMsgType()) ){
                        //code 为 82 时结束解析
                        if("82".equals(friendMessage.getmMsgCode()))
                            return "";

                        friendMessage.setmMsgStatus(json.getString("status"));
                        // Both the receive time and the local receive time are taken from the
                        // server's postTime.
                        friendMessage.setReceiveTime(json.getString("postTime"));
                        friendMessage.setReceiveLocalTime(json.getString("postTime"));
                        friendMessage.setFromStatus("2");

                        // Content depends on the code. 81 uses a fixed string resource; 21 is
                        // audio with a placeholder text; 23 is an image with full and thumbnail
                        // URLs and send status 1; 20 is text with send status 2; any other code
                        // takes the raw content.
                        if("81".equals(friendMessage.getmMsgCode())){
                            friendMessage.setmMsgContent(getString(R.string.msg_81_code));                          //设置聊天内容
                        }else if (friendMessage.getmMsgCode().equals(String.valueOf(21))){
                            friendMessage.setmMsgAudioUrl(json.getString("url"));                                  //设置语音路径
                            friendMessage.setmMsgContent("[语音]");
                        }
                        else if (friendMessage.getmMsgCode().equals(String.valueOf(23))){
                            friendMessage.setmMsgContent("[图片]");
                            friendMessage.setmMsgSendStatus(String.valueOf(1));                                     //消息发送状态
                            friendMessage.setmMsgImgUrl(json.getString("url"));                                //原图
                            friendMessage.setmMsgImgPath(json.getString("smallurl"));                            //缩略图
                        }
                        else if (friendMessage.getmMsgCode().equals(String.valueOf(20))){
                            friendMessage.setmMsgContent((String)json.get("content"));
                            friendMessage.setmMsgSendStatus(String.valueOf(2));
                        }
                        else{
                            friendMessage.setmMsgContent((String)json.get("content"));
                        }

                        // Storage also depends on the code: 80 replaces or inserts one record, 83
                        // deletes the whole session, and everything else is added as a new
                        // message.
                        if("80".equals(friendMessage.getmMsgCode())){
                            mDb.replaceOrInsert(friendMessage);
                        }else if("83".equals(friendMessage.getmMsgCode())){
                            mDb.deleteMessageBySessionid(friendMessage.getmMsgSessionID());
                        }else{
                            if (friendMessage.getmMsgCode().equals(String.valueOf(21)) && friendMessage.getmMsgAudioPath() == null){
                                friendMessage.setmMsgVideoDuration(Integer.valueOf(json.getString("length")));
                                // The download runs synchronously on this background thread, so
                                // the record is stored after it finishes. If it fails, the audio
                                // path stays unset and the record is still stored.
                                loadsoundFile();
                                mDb.addFriendMessage(friendMessage);
                            }else{
                                mDb.addFriendMessage(friendMessage);
                            }
                        }
                    }else{
                        return "";
                    }
                }

                // Routing is by type. Notifications fire only for the last item of the batch, so a
                // batch of any size yields at most one notification per branch.
                switch (Integer.valueOf(friendMessage.getmMsgType())) {
                case 2:
                	
                    if (!"82".equals(friendMessage.getmMsgCode())) {
                        // Codes 80 and 81 notify on the last item whatever the request code. If a
                        // request-code branch below also notifies, notifyUser cancels and re-posts
                        // under the same id, so one notification remains.
                        if ("80".equals(friendMessage.getmMsgCode())) {
							if (i == jsonArray.length() - 1) {
								notifyUser("ticker", friendMessage.getmMsgAhthorID(), friendMessage);
							}
						}

                        if ("81".equals(friendMessage.getmMsgCode())) {
                            if (i == jsonArray.length() - 1) {
                                notifyUser("ticker", friendMessage.getmMsgAhthorID(), friendMessage);
                            }
                        }

                        // For 20131109, every item sends 20131107 and the last one also notifies.
                        if (params[1].equals("20131109")) {
                            if (i == jsonArray.length() - 1) {
                                notifyUser("ticker", friendMessage.getmMsgAhthorID(), friendMessage);
                            }
                            mHandler.sendEmptyMessage(20131107);
                        }

                        // With fromUser 42, an item from "42" is forwarded as 20131106 without a
                        // notification. An item from "7" is not forwarded but notifies if it is
                        // last. When fromUser is 0, the last item always notifies and nothing is
                        // forwarded.
                        if (params[1].equals("20131108")) {

                            if (OBLFriendPrivateLetterChatActivity.fromUser == 0) {
                                if (i == jsonArray.length() - 1) {
                                    notifyUser("ticker", friendMessage.getmMsgAhthorID(), friendMessage);
                                }
                            } else {
                                if (!friendMessage.getmMsgAhthorID().equals(String.valueOf(OBLFriendPrivateLetterChatActivity.fromUser))) {
                                    //如果发消息到达的用户id和当前聊天的id不一致 提示
                                    if (i == jsonArray.length() - 1) {
                                        notifyUser("ticker", friendMessage.getmMsgAhthorID(), friendMessage);
                                    }
                                }
                            }

                            Message msg = new Message();
                            msg.obj = friendMessage;
                            msg.what = 20131106;
                            if (friendMessage.getmMsgAhthorID().equals(String.valueOf(OBLFriendPrivateLetterChatActivity.fromUser))) {
                                mHandler.sendMessage(msg);
                            }
                        }

                        // For 20131111, every item is forwarded as 20131112 and the last one also
                        // notifies.
                        if (params[1].equals("20131111")) {
                            if (i == jsonArray.length() - 1) {
                                notifyUser("ticker", friendMessage.getmMsgAhthorID(), friendMessage);
                            }
                            Message msg = new Message();
                            msg.obj = friendMessage;
                            msg.what = 20131112;
                            mHandler.sendMessage(msg);
                        }
                        
                        if(params[1].equals("20131204")){
                            if (i == jsonArray.length() - 1)
                            {
								notifyUser("ticker", friendMessage.getmMsgAhthorID(), friendMessage);
							}
                        }
                    }
                    break;
                case 1:
			    	// For 20140704, every item is sent as 20140719, and the last one notifies only
			    	// while fromMoreNotice is 101. For any other request code, items go out as
			    	// 20140718 and the last one always notifies. "200" selects the system-notice
			    	// form in notifyUser.
			    	if (params[1].equals("20140704")) {
			    		if(OBLRecSysNoticeActivity.fromMoreNotice == 101){
	    		    		if (i == jsonArray.length() - 1) {
	                            notifyUser("ticker", "200", friendMessage);
	                        }
	    		    	}
			    		
			    		Message msg = new Message();
				        msg.obj = friendMessage;
				        msg.what = 20140719;
				        mHandler.sendMessage(msg);
				    }else{
				    	
				        Message msg = new Message();
				        msg.obj = friendMessage;
				        msg.what = 20140718;
				        mHandler.sendMessage(msg);

					    if (i == jsonArray.length() - 1) {
					        notifyUser("ticker", "200", friendMessage);
					        
					    }
				    }

                    break;

                default:
                    break;
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            }catch (Exception e){
                e.printStackTrace();
            }
            // This returns the request code both after a full pass and after an exception. An
            // exception in one item, such as a missing JSON key or a non-numeric "length", skips
            // only that item.
            return params[1];
        }

        @Override
        protected void onPostExecute(String s) {
        }

        /**
         * Downloads the current item's audio into a folder on external storage, named by the
         * current time in milliseconds with an .amr extension, using 1024-byte chunks. The audio
         * path is set only after the whole body has been written, so an IOException leaves it
         * unset.
         */
        public void loadsoundFile() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(friendMessage.getmMsgAudioUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                is = conn.getInputStream();
                long l = conn.getContentLength();

                String filepath = Environment.getExternalStorageDirectory().toString() + "/my/rece_audio/";
                File file = new File(filepath);
                if (!file.exists()){
                    file.mkdirs();
                }
                file = new File(filepath + "/" + System.currentTimeMillis() + ".amr");
                fos = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];

                while ((len = is.read(buffer)) != -1){
                    fos.write(buffer, 0, len);
                }
                is.close();
                fos.close();

                String audioPath = file.getPath();      //获取录音文件路径
                friendMessage.setmMsgAudioPath(audioPath);
            } catch (IOException e){
                e.printStackTrace();
            } finally {
                // The finally block releases the streams and the connection on the error path as
                // well.
                try { if (is != null) is.close(); } catch (IOException e) { e.printStackTrace(); }
                try { if (fos != null) fos.close(); } catch (IOException e) { e.printStackTrace(); }
                if (conn != null) conn.disconnect();
            }
        }
    }

    /**
     * 提醒用户
     * @param ticker tiket
     * @param userID 为 "200" 时显示系统通知，否则显示私信提醒
     */
    private void notifyUser(String ticker,String userID,OBLFriendMessage msg) {
        // Nothing is shown unless Constants.IS_SHOW_NOTICE is set. userID "200" builds a notice
        // that opens OBLRecSysNoticeActivity with the message's own title and content under the id
        // R.string.app_version. Any other value builds a generic one that opens
        // OBLCourseMainActivity under the id R.string.app_version_name. Each kind thus has one
        // slot, and cancel followed by notify replaces the previous notice.
        if (Constants.IS_SHOW_NOTICE) {
        	if ("200".equals(userID)) {
        		Intent notificationIntent = new Intent(this,OBLRecSysNoticeActivity.class);
                notificationIntent.setAction("cn.com.learningbar.action.recevierNMessage");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("notification", 20131128);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
                // this intent, so the newest extras are used.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                	        this,
                	        0,
                	        notificationIntent,
                	        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                Notification nitification = new NotificationCompat.Builder(this)
                .setContentTitle(msg.getmMsgTittle())
                .setContentText(msg.getmMsgContent())
                .setTicker(getString(R.string.msg_ticker))
                .setSmallIcon(R.drawable.img_learningbar_laucher)
                .setLargeIcon(null)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .build();
                
                // Sound and vibration follow the Constants flags, lights are always on, and the
                // notice is removed when tapped.
                if(Constants.IS_SHOW_VOICE) {
                	nitification.defaults |= Notification.DEFAULT_SOUND;
                }            
                if(Constants.IS_SHOW_VIBRATTION) {
                	nitification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                nitification.defaults |= Notification.DEFAULT_LIGHTS;
                nitification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The LED colour is opaque magenta in ARGB.
                nitification.ledARGB = 0xFFFF00FF; 
                nm.cancel(R.string.app_version);
                nm.notify(R.string.app_version, nitification);
			}else {
				Intent notificationIntent = new Intent(this,OBLCourseMainActivity.class);
		        notificationIntent.setAction("cn.com.learningbar.action.recevierMessage");
		        // Unlike the system-notice branch, this intent sets only FLAG_ACTIVITY_CLEAR_TOP,
		        // without FLAG_ACTIVITY_NEW_TASK.
		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        notificationIntent.putExtra("notification", 20131128);
		        PendingIntent pendingIntent = PendingIntent.getActivity(
		        	        this,
		        	        0,
		        	        notificationIntent,
		        	        PendingIntent.FLAG_CANCEL_CURRENT);
		        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		        Notification nitification = new NotificationCompat.Builder(this)
		        .setContentTitle(getString(R.string.msg_title))
		        .setContentText(getString(R.string.msg_content))
		        .setTicker(getString(R.string.msg_ticker))
		        .setSmallIcon(R.drawable.img_learningbar_laucher)
		        .setLargeIcon(null)
		        .setWhen(System.currentTimeMillis())
		        .setContentIntent(pendingIntent)
		        .build();
		        if(Constants.IS_SHOW_VOICE) {
		        	nitification.defaults |= Notification.DEFAULT_SOUND;
		        }            
		        if(Constants.IS_SHOW_VIBRATTION) {
		        	nitification.defaults |= Notification.DEFAULT_VIBRATE;
		        }
		        nitification.defaults |= Notification.DEFAULT_LIGHTS;
		        nitification.flags |= Notification.FLAG_AUTO_CANCEL;
		        nitification.ledARGB = 0xFFFF00FF;
		        nm.cancel(R.string.app_version_name);
		        nm.notify(R.string.app_version_name, nitification);
			}     
        }
    }

    
    
     /**
     * broadcast intent receiver that reconnects when the device is online
     */
    private class BackgroundDataChangeIntentReceiver extends BroadcastReceiver {

		@Override
        public void onReceive(Context ctx, Intent intent) {

        	Log.e("Mqtt", "mqttClient connect status = "+mqttClient.isConnectStatus());
            // Connecting goes through startMqttConnect, which keeps a client that is already
            // connected.
            if (isOnline()) {
                // Should MqttClientHelper be ONLINE
            	startMqttConnect();
            }
        }
    }

    /*上报用户行为统计*/
    public void sendUserAction(String label, String[] values) {
        // The event carries name#1 = the current user's userName, or "" when there is no
        // application or no logged-in user, then the values as a#2, a#3 and so on. For example,
        // {"10600","m1"} gives a#2 = "10600" and a#3 = "m1". It is posted under the label with
        // this class's name.
        HashMap<String, String> umsParams = new HashMap<String, String>();
        String name = "";

        if (MqttClientHelper.this.getApplication() != null) {
            if (((OBMainApp) MqttClientHelper.this.getApplication()).currentUser != null)
                name = ((OBMainApp) MqttClientHelper.this.getApplication()).currentUser.userName;
        }
        umsParams.put("name#1", name);

        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                umsParams.put("a#" + String.valueOf(i + 2), values[i]);
            }
        }
        UmsAgent.postEvent(MqttClientHelper.this.getApplicationContext(), label, MqttClientHelper.this.getClass().getName(), umsParams);
    }

    
}
