/*
 * Client side of the push service built on MqttTemplate. On every connect it installs a
 * MqttResponseCallbackHandler, so payloads are parsed and passed to a MqttResponseCallback. Its
 * heartbeat reconnects if needed and registers the user and token with the process server. start
 * subscribes the default topics, which connects through connectCheck, then runs a heartbeat, and
 * by default it blocks the calling thread. publishToServer sends a message over HTTP rather than
 * MQTT.
 */
package cn.com.obdarix.android.mqtt;

import cn.com.obdarix.android.http.BusinessResponseCallBack;
import cn.com.obdarix.android.http.HttpResponseUtil;
import cn.com.obdarix.android.mqtt.response.SendPushServerResponse;

import com.ibm.mqtt.MqttException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MqttProxyClient extends MqttTemplate {

    MqttResponseCallback mqttResponseCallback;

    public MqttProxyClient(String inURL, MqttResponseCallback mqttResponseCallback) {
        super(inURL);
        this.mqttResponseCallback = mqttResponseCallback;
    }

    public MqttProxyClient(String inURL) {
        super(inURL);
        this.mqttResponseCallback = new DefaultMqttResponseCallback();
    }

    @Override
    protected void connect() throws MqttException {
        // 注册MQTT消息处理
        this.setMqttAdvancedCallback(new MqttResponseCallbackHandler(this, mqttResponseCallback));
        super.connect();
    }

    @Override
    void connectionSuccess() {
        // The superclass runs heartbeat. By this point mqttClient is connected, so the
        // connectCheck inside heartbeat does not reconnect again.
        super.connectionSuccess();
        if (mqttResponseCallback != null) {
            mqttResponseCallback.connectionSuccess();
        }

    }

    @Override
    void heartbeat() {
        connectCheck();
        // register publishes the current userId, which stays an empty string until registerUser or
        // setUserId sets it.
        register();
    }

    public void start() {
        start(true);
    }

    public void start(boolean isloop) {
        // 订阅默认消息
        List<String> arrayTopics = getDefaultTopics();
        // 订阅topic
        subscribe(arrayTopics);
        // 心跳
        heartbeat();

        // With isloop true this loop never exits, and interrupts are printed and swallowed. With
        // false, start returns right after subscribing and the heartbeat.
        while (isloop) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void registerUser(String inUserId) {
        // The new id goes out in the registration message published by the heartbeat below.
        this.userId = inUserId;
        // 心跳
        heartbeat();

    }

    public void publishToServer(String inHost, String inAppKey, String inToToken, int inType, int inCode,
            String inData, BusinessResponseCallBack<SendPushServerResponse> inCallBack) {
        String url = inHost + "/api/push/mqtt/fullPostPush2user.json";

        // inAppKey fills both toAppkey and fromAppKey. The sender is this client's userId and
        // token, and toUser carries the target token.
        Map params = buildParams(inAppKey, inType, inCode, inAppKey, this.userId, this.token, inData);

        params.put("toUser", inToToken);
        HttpResponseUtil.post(url, null, params, SendPushServerResponse.class, inCallBack);

    }

    protected Map buildParams(String inAppKey, int inType, int inCode, String inFromAppKey, String inFromUserId,
            String inFromToken, String inData) {
        Map map = new LinkedHashMap();
        map.put("toAppkey", inAppKey);
        map.put("type", inType);
        map.put("code", inCode);
        map.put("fromAppKey", inFromAppKey);
        map.put("fromUser", inFromUserId);
        map.put("fromToken", inFromToken);
        // An empty string is sent if encoding fails. Java always supports UTF-8, so that branch
        // should not run. Example: "a b&c" is encoded as "a+b%26c".
        String dataEncode = "";
        try {
            dataEncode = URLEncoder.encode(inData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("data", dataEncode);
        return map;
    }

    public MqttResponseCallback getMqttResponseCallback() {
        return mqttResponseCallback;
    }

    public void setMqttResponseCallback(MqttResponseCallback mqttResponseCallback) {
        this.mqttResponseCallback = mqttResponseCallback;
    }

}
