/*
 * Logs the IBM client's advanced callback events and, when the connection drops, hands control to
 * an optional MqttResponseProcess; MqttTemplate reconnects there. Acknowledgements are only
 * logged. Arriving payloads are decoded with the platform charset and logged, and payloads shorter
 * than seven characters are rejected.
 */
package cn.com.obdarix.android.mqtt;

import cn.com.obdarix.android.common.LOGGER;

import com.ibm.mqtt.MqttAdvancedCallback;

public class DefaultMqttAdvancedCallbackHandler implements MqttAdvancedCallback {

	MqttResponseProcess process;
	
	public DefaultMqttAdvancedCallbackHandler() {
		
	}
	
	public DefaultMqttAdvancedCallbackHandler(MqttResponseProcess process) {
		this.process = process;
	}

	@Override
	public void published(int messageId) {
		LOGGER.d("-------发布完成------ 消息ID："+messageId);		
	}

	@Override
	public void subscribed(int messageId, byte[] type) {
		LOGGER.d("------订阅完成----消息ID："+messageId + " 消息数据: "+new String(type));		
	}

	@Override
	public void unsubscribed(int messageId) {
		LOGGER.d("-------取消订阅完成--------消息ID："+messageId);		
	}

	@Override
	public void connectionLost() throws Exception {
		LOGGER.d("----------------------连接断开-----------------------");
		// The no-argument constructor leaves process null, and then a lost connection is only
		// logged.
		if(process != null) {
			this.process.connectionLost();
		}
	}

	@Override
	public void publishArrived(String topicName, byte[] data, int Qos, boolean retained)
			throws Exception {
		LOGGER.d("----------------------接收到消息-----------------------");
		LOGGER.d("订阅主题: " + topicName);
		String content =  new String(data);
		LOGGER.d("消息数据: " + content );
		LOGGER.d("消息级别(0,1,2): "+Qos);
		LOGGER.d("是否是实时发送的消息(false=实时，true=服务器上保留的最后消息): " + retained);
		if(content.length()<7)
		{
			LOGGER.d("消息格式不正确，不能解析。");
			return;
		}
		
	}



}
