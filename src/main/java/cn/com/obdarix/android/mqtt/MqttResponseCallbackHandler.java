/*
 * Connects the IBM client callback to the push protocol. Raw payloads are decoded with the
 * platform charset and parsed into MqttResponse. System messages with known codes go to protected
 * hooks, which subclasses can override, and then every message reaches the application callback.
 * On connection loss, the MqttResponseProcess reconnects and resubscribes before the application
 * is told.
 */
package cn.com.obdarix.android.mqtt;

import cn.com.obdarix.android.common.LOGGER;

import com.ibm.mqtt.MqttAdvancedCallback;

public class MqttResponseCallbackHandler implements MqttAdvancedCallback {

    MqttResponseProcess process;

    MqttResponseCallback mqttResponseCallback;

    public MqttResponseCallbackHandler(MqttResponseProcess inProcess, MqttResponseCallback mqttResponseCallback) {
        this.process = inProcess;
        this.mqttResponseCallback = mqttResponseCallback;
    }

    @Override
    public void published(int messageId) {
        LOGGER.d("-------发布完成------ 消息ID：" + messageId);
    }

    @Override
    public void subscribed(int messageId, byte[] type) {
        LOGGER.d("------订阅完成----消息ID：" + messageId + " 消息数据: " + new String(type));
    }

    @Override
    public void unsubscribed(int messageId) {
        LOGGER.d("-------取消订阅完成--------消息ID：" + messageId);
    }

    @Override
    public void connectionLost() throws Exception {
        LOGGER.d("----------------------连接断开-----------------------");
        // process is not null-checked, so the constructor needs a non-null value. The reconnect
        // attempt has returned before the application callback runs.
        this.process.connectionLost();
        if (mqttResponseCallback != null) {
            mqttResponseCallback.connectionLost();
        }
    }

    @Override
    public void publishArrived(String topicName, byte[] inData, int Qos, boolean retained) throws Exception {
        // When no application callback is set, messages are dropped without parsing.
        if (mqttResponseCallback != null) {
            String dataStr = new String(inData);
            MqttResponse response = new MqttResponse();
            response.setTopic(topicName);
            response.parse(dataStr, Qos, retained);
            // System message
            if (MqttDefine.TYPE_SYSTEM == response.getRequestData().getType()) {
                // Codes 3, 4, 7 and unknown codes get no hook. Every message is still forwarded
                // below, so type 1 code 5 is logged by systemUpdate and then passed to
                // publishArrived.
                switch (response.getRequestData().getCode()) {
                case MqttDefine.CODE_SYSTEM_NOTICE:
                    systemNotice(response);
                    break;
                case MqttDefine.CODE_SYSTEM_MESSAGE:
                    systemMessage(response);
                    break;
                case MqttDefine.CODE_SYSTEM_UPDATE:
                    systemUpdate(response);
                    break;
                case MqttDefine.CODE_SYSTEM_FORCED_UPDATE:
                    systemForcedUpdate(response);
                    break;
                }
            }

            // Other message
            mqttResponseCallback.publishArrived(response, Qos, retained);
        }
    }

    /**
     * The system hooks only log; a subclass can override them to act on the message.
     */
    protected void systemNotice(MqttResponse response) {
        LOGGER.d("SYSTEM NOTICE " + response.getRequestData().getData());
    }

    protected void systemMessage(MqttResponse response) {
        LOGGER.d("SYSTEM MESSAGE " + response.getRequestData().getData());
    }

    protected void systemUpdate(MqttResponse response) {
        LOGGER.d("SYSTEM UPDATE " + response.getRequestData().getData());
    }

    protected void systemForcedUpdate(MqttResponse response) {
        LOGGER.d("SYSTEM FORCED UPDATE " + response.getRequestData().getData());
    }

}
