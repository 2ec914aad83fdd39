/*
 * An Android service that, when created, builds an MqttProxyClient from the connection string, app
 * key, secret and user id held in its fields and starts it, passing itself as the callback.
 * Incoming messages reach publishArrived, which only logs them and flags ones shorter than seven
 * characters. The connection callbacks do nothing.
 */
package cn.com.obdarix.android.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.obdarix.android.common.LOGGER;
import cn.com.obdarix.android.mqtt.MqttProxyClient;
import cn.com.obdarix.android.mqtt.MqttResponse;
import cn.com.obdarix.android.mqtt.MqttResponseCallback;

/**
 * 推送服务
 * 
 */
public class AbstractPushService extends Service implements MqttResponseCallback{

	MqttProxyClient mqttProxyClient;
	protected String mqtt_connectString="tcp://"+System.getProperty("obdarix.server", "127.0.0.1").split(":")[0]+":"+System.getProperty("obdarix.mqtt.port", "1883");
	protected String appKey = "YOUR_APP_KEY";
	protected String appSecret = "YOUR_APP_SECRET";
	protected String userId = "";
	
	/**
	 * Before onCreate this only stores the id, which onCreate then hands to the new client; after
	 * onCreate it also registers the id with the running client.
	 */
	public void registorUser(String userId) {
		this.userId = userId;
		if (mqttProxyClient != null)
			mqttProxyClient.registerUser(userId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mqttProxyClient = new MqttProxyClient(this.mqtt_connectString, this);
		mqttProxyClient.setAppSecret(this.appSecret);
		mqttProxyClient.setAppKey(this.appKey);
		mqttProxyClient.setUserId(this.userId);
		mqttProxyClient.start(false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void connectionLost() throws Exception {
		
	}

	@Override
	public void connectionSuccess() {
		
	}

	@Override
	public void publishArrived(MqttResponse response, int Qos, boolean retained) throws Exception {
		LOGGER.d("----------------------接收到消息-----------------------");
		LOGGER.d("订阅主题: " + response.getTopic());
		String message = new String(response.getContent());
		LOGGER.d("消息数据: " + message);
		LOGGER.d("消息级别(0,1,2): " + Qos);
		LOGGER.d("是否是实时发送的消息(false=实时，true=服务器上保留的最后消息): " + retained);
		if (message.length()<7){
			LOGGER.d("消息格式不正确，不能解析。");
		}
	}
}
