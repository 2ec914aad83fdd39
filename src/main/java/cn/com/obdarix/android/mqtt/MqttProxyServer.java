/*
 * Server-side MqttTemplate. Its heartbeat reconnects when needed and registers the token, and it
 * also subscribes to the process-server topic. Each call to super.getDefaultTopics returns a fresh
 * list, so adding to it is local.
 */
package cn.com.obdarix.android.mqtt;

import java.util.List;

public class MqttProxyServer extends MqttTemplate {

    public MqttProxyServer(String inURL, String inToken) {
        super(inURL, inToken);

    }

    public MqttProxyServer(String inURL) {
        super(inURL);

    }

    /**
     * 心跳
     */
    @Override
    public void heartbeat() {
        connectCheck();
        // 登录token
        register();
    }

    @Override
    public List<String> getDefaultTopics() {
        List<String> arrayTopics = super.getDefaultTopics();
        arrayTopics.add(TOPIC_PROCESS_SERVER);
        return arrayTopics;
    }
}
