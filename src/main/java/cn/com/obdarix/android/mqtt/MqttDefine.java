/*
 * Shared constants for the push protocol: the system app identity, the token names of the server
 * roles, MQTT connect defaults, the type and code numbers carried in RequestData, and topic
 * strings.
 */
package cn.com.obdarix.android.mqtt;

public class MqttDefine {

    public static final int SYSTEM_APP_ID = 1;

    public static final String SYSTEM_APP_KEY = "system";
    public static final String SYSTEM_USER_ID = "1";

    public static final String TOKEN_PROCESS_SERVER = "processserver";
    public static final String TOKEN_PUSH_SERVER = "pushserver";
    public static final String TOKEN_MONITOR_SERVER = "monitorserver";

    public static final boolean MQTT_CLEAN_START = true;
    /**
     * Passed as the MQTT keep-alive interval, which the protocol counts in seconds.
     */
    public static final short MQTT_DEFAULT_KEEP_ALIVE = 30;
    public static final int MQTT_DEFAULT_QOS = 0;

    /**
     * Compared with RequestData.getType() in MqttResponseCallbackHandler. Only type 1 with codes
     * 1, 2, 5 and 6 gets a dedicated hook there.
     */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_RELAY = 2;

    public static final int CODE_SYSTEM_NOTICE = 1;
    public static final int CODE_SYSTEM_MESSAGE = 2;
    /**
     * Set by MqttTemplate.getRegisterUserData on the message that register sends to the process
     * server.
     */
    public static final int CODE_SYSTEM_REGISTOR = 3;
    public static final int CODE_SYSTEM_CLOSE = 4;
    public static final int CODE_SYSTEM_UPDATE = 5;
    public static final int CODE_SYSTEM_FORCED_UPDATE = 6;
    public static final int CODE_SYSTEM_FORCED_REGISTER = 7;
    public static final int CODE_RELAY_NEWMESSAGE = 10;

    public static final String TOPIC_DEFAULT = "cn/com/obdarix/push/topic/default";

    public static final String TOPIC_ALL_USER = "cn/com/obdarix/push/topic/user";
    /**
     * Base prefixes get an id appended, so user "42" gives ".../topic/user/42".
     */
    public static final String TOPIC_USER_BASE = "cn/com/obdarix/push/topic/user/";

    public static final String TOPIC_APP_BASE = "cn/com/obdarix/push/topic/app/";

    /**
     * Holds the same string as TOPIC_APP_BASE, so group ids and app keys share one topic
     * namespace.
     */
    public static final String TOPIC_APP_GROUP_BASE = "cn/com/obdarix/push/topic/app/";

    public static final String TOPIC_PUSH_SERVER = "cn/com/obdarix/push/topic/pushserver";

    /**
     * Equals MqttTemplate.TOPIC_PROCESS_SERVER, which is the constant MqttProxyServer actually
     * subscribes to.
     */
    public static final String TOPIC_PROCESS_SERVER = "cn/com/obdarix/push/topic/processserver";

}
