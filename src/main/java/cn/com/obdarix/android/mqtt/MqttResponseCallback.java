/*
 * Application hooks for parsed messages, connection loss and successful connects.
 */
package cn.com.obdarix.android.mqtt;

public interface MqttResponseCallback {

    void publishArrived(MqttResponse response, int Qos, boolean retained) throws Exception;

    void connectionLost() throws Exception;

    void connectionSuccess();
}
