/*
 * Fallback MqttResponseCallback that MqttProxyClient installs when no callback is given. It only
 * logs parsed messages, connects and disconnects.
 */
package cn.com.obdarix.android.mqtt;

import cn.com.obdarix.android.common.LOGGER;

public class DefaultMqttResponseCallback implements MqttResponseCallback {

    @Override
    public void publishArrived(MqttResponse response, int Qos, boolean retained) throws Exception {
        LOGGER.d("----------------------接收到消息-----------------------");
        LOGGER.d("订阅主题: " + response.getTopic());
        String content = new String(response.getContent());
        LOGGER.d("消息数据: " + content);
        LOGGER.d("消息级别(0,1,2): " + Qos);
        LOGGER.d("是否是实时发送的消息(false=实时，true=服务器上保留的最后消息): " + retained);
        // Content under seven characters is logged as unparseable; longer content gets no further
        // handling.
        if (content.length() < 7) {
            LOGGER.d("消息格式不正确，不能解析。");
            return;
        }
    }

    @Override
    public void connectionLost() throws Exception {
        // Only logs. MqttResponseCallbackHandler calls MqttTemplate.connectionLost, which
        // reconnects, before it calls this method.
        LOGGER.d("断开连接，重新连接 ");

    }

    @Override
    public void connectionSuccess() {
        LOGGER.d("连接成功.");
    }

}
