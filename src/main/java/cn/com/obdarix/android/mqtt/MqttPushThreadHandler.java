/*
 * Runnable that performs one MqttTemplate.doPublish with the given topic, message, QoS and
 * retained flag (off) on whatever thread runs it. The publish status is discarded.
 */
package cn.com.obdarix.android.mqtt;

public class MqttPushThreadHandler implements Runnable {

    MqttTemplate mqttTemplate;
    String topic;
    String message;
    int qosValue;
    boolean off;

    public MqttPushThreadHandler(MqttTemplate mqttTemplate, String topic, String message, int qosValue, boolean off) {
        this.mqttTemplate = mqttTemplate;
        this.topic = topic;
        this.message = message;
        this.qosValue = qosValue;
        this.off = off;
    }

    @Override
    public void run() {
        mqttTemplate.doPublish(topic, message, qosValue, off);

    }

}
