/*
 * Stand-in for an outside library that can't be had here (the IBM MQTT client the push SDK was
 * written against). Written from its implementers in cn/com/obdarix/android/mqtt
 * (DefaultMqttAdvancedCallbackHandler, MqttResponseCallbackHandler). Own code.
 */
package com.ibm.mqtt;

/** Events of one MqttClient. */
public interface MqttAdvancedCallback {

	void published(int messageId);

	void subscribed(int messageId, byte[] grantedQos);

	void unsubscribed(int messageId);

	void connectionLost() throws Exception;

	void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;
}
