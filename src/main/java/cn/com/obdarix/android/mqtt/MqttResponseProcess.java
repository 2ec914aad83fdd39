/*
 * Lets a callback handler publish requests through its owning client and ask it to recover a lost
 * connection.
 */
package cn.com.obdarix.android.mqtt;

public interface MqttResponseProcess {

    int publish(String inTopic, MqttRequest request);

    void connectionLost();

}
