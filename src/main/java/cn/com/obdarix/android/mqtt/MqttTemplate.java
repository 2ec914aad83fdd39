/*
 * Wraps one IBM MqttClient connection for the push service. It connects using the token as client
 * id and retries every minute until the broker accepts. The last subscription map is kept, so a
 * lost connection can be reopened and the same topics subscribed again. It publishes UTF-8
 * payloads to topics built from token or app-key prefixes. Subscribe and publish call connectCheck
 * first, so connection happens lazily. A successful connect calls connectionSuccess and then
 * heartbeat, which subclasses override to register. The client, status, cache and credentials are
 * plain fields used by callers and the callback handler with no locking.
 */
package cn.com.obdarix.android.mqtt;

import cn.com.obdarix.android.common.LOGGER;

import com.ibm.mqtt.MqttAdvancedCallback;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MqttTemplate implements MqttResponseProcess {

    // MQTT 配置
    boolean clean_start = DEFAULT_CLEAN_START;
    /**
     * Interval in seconds passed to MqttClient.connect. connect reads this field and clean_start
     * on each attempt, so setter changes apply from the next connect.
     */
    short keepAlive = DEFAULT_KEEP_ALIVE;
    static final boolean DEFAULT_CLEAN_START = true;
    static final short DEFAULT_KEEP_ALIVE = 30;

    /**
     * Epoch milliseconds of the last successful connect. connect uses it to skip connectionSuccess
     * for reconnects within 500 ms.
     */
    long lastLoginSuccessTime = 0;
    // 缓存轮询
    Map<String, Integer> topicMapCache;

    // 包含URL和端口的完整连接地址
    private String connectionString = "";

    // APP账户
    protected String appKey = "";
    /**
     * Sent as the data field of the registration message.
     */
    protected String appSecret = "";

    // USER 账户
    protected String userId = "";
    /**
     * Used as the MQTT client id and as the suffix of this client's own token topic.
     */
    protected String token = "";

    // 连接参数
    protected String apsnToken = "";
    // MQTT功能回调
    protected MqttAdvancedCallback mqttAdvancedCallback;

    // Mqtt Client
    private MqttClient mqttClient;
    // Mqtt 如果 true 代表连接,false 代表 断开连接
    boolean connectStatus = false;

    public MqttTemplate(String connectionString) {
        // The empty token makes the other constructor generate a random one.
        this(connectionString, "");
    }

    public MqttTemplate(String connectionString, String token) {
        this.connectionString = connectionString;
        this.token = token;
        // Only an empty string is replaced; a null token stays null.
        if ("".equals(token)) {
            this.token = getRandomClientId();
        }
        // 注册MQTT消息处理
        mqttAdvancedCallback = new DefaultMqttAdvancedCallbackHandler(this);
    }

    /**
     * 心跳
     */
    void heartbeat() {

    }

    /**
     * 连接检查 如果断开,重新连接
     */
    protected void connectCheck() {
        // connect returns only after success or throws on interrupt. Here the exception is logged
        // and swallowed, and the caller continues.
        if (mqttClient == null || !mqttClient.isConnected()) {
            try {
                connect();
            } catch (MqttException e) {
                LOGGER.e(e.getMessage());
                e.printStackTrace();

            }
        }

    }

    @Override
    public void connectionLost() {
        // connect retries until it succeeds. The cached topics are then subscribed again; the
        // cache is null if nothing was subscribed yet.
        LOGGER.d("RE CONNECT...");
        try {
            connect();
        } catch (MqttException e) {
            LOGGER.e("RE CONNECT FAILD ", e);
        }

        // 订阅topic
        if (topicMapCache != null) {
            subscribe(topicMapCache);
        }
    }

    /**
     * Nulling the client makes the next connectCheck build a fresh one. connectStatus keeps its
     * current value.
     */
    public void disconnect() {
        LOGGER.d("DISCONNECT CONNECT...");
        try {
            if (mqttClient != null) {
                mqttClient.disconnect();
                mqttClient = null;
            }
        } catch (MqttException e) {
            LOGGER.e("DISCONNECT CONNECT FAILD ", e);
        }
    }

    protected void connect() throws MqttException {
        // isConnectStatus reports false for the whole attempt.
        connectStatus = false;
        LOGGER.d("BEGIN CONNECT TO MQTT BROKER.");
        LOGGER.d("MQTT CONNECTION STRING:" + connectionString);
        LOGGER.d("CLIENT_TOKEN:" + token);
        while (true) {
            // Each attempt creates a new client. The handler is registered before connecting, so
            // events from this connection reach it.
            mqttClient = new MqttClient(connectionString);
            // 注册MQTT消息处理
            if (mqttAdvancedCallback == null) {
                // Recreates the default handler if a setter has cleared it.
                mqttAdvancedCallback = new DefaultMqttAdvancedCallbackHandler(this);
            }
            mqttClient.registerAdvancedHandler(mqttAdvancedCallback);
            try {
                // Passes the token as client id, together with the clean-start flag and the
                // keep-alive.
                mqttClient.connect(token, clean_start, keepAlive);
                break;
            } catch (Exception e) {
                // 如果连接失败，休眠1分钟
                try {
                    // Each failed attempt blocks the calling thread for 60 seconds, then the loop
                    // tries again. The method returns only after a successful attempt; an interrupt
                    // ends it with an exception.
                    Thread.sleep(60000);
                    // The failed client is closed before the next attempt. An MqttException thrown
                    // here escapes connect, because only InterruptedException is caught.
                    LOGGER.d("CLOSE CONNECT...");
                    if (mqttClient != null) {
                        mqttClient.disconnect();
                        mqttClient = null;
                    }
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag, then leaves through the declared MqttException.
                    Thread.currentThread().interrupt();
                    throw new MqttException(e1.getMessage());
                }
                LOGGER.d("RE CONNECT...");
            }
        }
        // 第一次和重连，或网络切换时，第二次跳过
        long loginTime = new Date().getTime();
        // Example: a success at 1000 ms followed by one at 1300 skips the call, because 1300 is
        // not greater than 1500; a success at 2000 makes the call. The first connect always makes
        // it, because the field starts at 0.
        if (loginTime > (lastLoginSuccessTime + 500)) {
            // Runs before connectStatus becomes true. Heartbeats check mqttClient.isConnected, not
            // connectStatus, so they are not affected.
            connectionSuccess();
        }
        lastLoginSuccessTime = loginTime;

        LOGGER.d("CONNECT SUCCESS.");
        connectStatus = true;
    }

    void connectionSuccess() {
        // 心跳
        heartbeat();
    }

    /**
     * 默认的订阅
     */
    public List<String> getDefaultTopics() {
        // A new list on each call, in this order: all-token topic, app topic, own token topic. An
        // empty appKey gives the bare app prefix.
        List<String> arrayTopics = new LinkedList<String>();
        // 全体主题
        arrayTopics.add(TOPIC_ALL_TOKEN);
        // 服务组主题
        arrayTopics.add(getAppTopic(appKey));
        // 用户主题
        arrayTopics.add(getTokenTopic(token));
        return arrayTopics;
    }

    /**
     * For example, token "abc" gives "cn/com/obdarix/push/topic/token/abc".
     */
    public static String getTokenTopic(String inToken) {
        return TOPIC_TOKEN_BASE + inToken;
    }

    public static String getAppTopic(String inAppKey) {
        // Example: app key "demo" gives "cn/com/obdarix/push/topic/app/demo".
        return TOPIC_APP_BASE + inAppKey;
    }

    /**
     * 初始化随机串
     */
    public String getRandomClientId() {
        // Create a random client id
        UUID uuid = UUID.randomUUID();
        // The UUID's 32 hex digits are cut to 23, the client-id limit of MQTT 3.1.
        String strRandomClientId = uuid.toString().replace("-", "").substring(0, 23);
        return strRandomClientId;
    }

    public static String[] convertList(List<String> inList) {
        String[] arrayTopics = new String[inList.size()];
        int index = 0;
        for (String subscribeTopic : inList) {
            arrayTopics[index] = inList.get(index);
            index++;
        }
        return arrayTopics;
    }

    /**
     * 订阅默认QOS
     * 
     * @param inList
     */
    public int subscribe(Collection<String> inList) {
        // Uses DEFAULT_QOS_VALUE for each topic.
        return subscribe(inList, DEFAULT_QOS_VALUE);
    }

    /**
     * 订阅指定的QOS
     * 
     * @param inList
     * @param inQosValue
     */
    public int subscribe(Collection<String> inList, int inQosValue) {
        // A HashMap merges duplicate topics and does not keep the input order.
        Map<String, Integer> listTopics = new HashMap<String, Integer>();
        for (String topic : inList) {
            listTopics.put(topic, inQosValue);
        }
        // 订阅topic
        return subscribe(listTopics);
    }

    /**
     * 订阅默认的QOS
     * 
     * @param inArray
     */
    public int subscribe(String[] inArray) {
        return subscribe(inArray, DEFAULT_QOS_VALUE);
    }

    /**
     * 订阅指定的QOS
     * 
     * @param inArray
     * @param inQosValue
     */
    public int subscribe(String[] inArray, int inQosValue) {
        Map<String, Integer> listTopics = new HashMap<String, Integer>();
        for (String topic : inArray) {
            listTopics.put(topic, inQosValue);
        }
        // 订阅topic
        return subscribe(listTopics);
    }

    public int subscribe(Map<String, Integer> listTopics) {
        // 缓存轮询
        this.topicMapCache = listTopics;

        // Parallel arrays: topics[i] is subscribed with qoss[i].
        String[] topics = new String[listTopics.size()];
        int[] qoss = new int[listTopics.size()];
        int index = 0;
        for (Map.Entry<String, Integer> entry : listTopics.entrySet()) {
            topics[index] = entry.getKey();
            qoss[index] = entry.getValue();
            index++;
        }
        return subscribe(topics, qoss);
    }

    /**
     * 订阅topic
     */
    public int subscribe(String[] topics, int[] qoss) {
        // Connects first if needed, so subscribe also works as the first call on a new instance.
        connectCheck();
        for (String topic : topics) {
            LOGGER.i("SUBSCRIBE TOPIC :" + topic);
        }
        // 订阅用户消息频道
        int returnStatus = 0;
        try {
            // Returns 0 on failure. On MqttNotConnectedException it reconnects but does not retry
            // the subscription.
            returnStatus = mqttClient.subscribe(topics, qoss);
        } catch (MqttException e) {
            if (e instanceof MqttNotConnectedException) {
                try {
                    LOGGER.i("RE CONNECT...");
                    connect();
                } catch (MqttException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();

        }
        return returnStatus;
    }

    /**
     * 注册用户资料
     */
    public int register() {
        // 构造body
        RequestData data = getRegisterUserData(userId);
        // 发送到token
        return publishToToken(TOKEN_PROCESS_SERVER, token, data);
    }

    /**
     * Builds a system message with code CODE_SYSTEM_REGISTOR. register sends it to the
     * "processserver" token topic, with this client's token as sender.
     */
    public RequestData getRegisterUserData(String userId) {
        // 构造body
        RequestData data = new RequestData();
        data.setFromAppKey(appKey);
        data.setFromUser(userId);
        data.setData(appSecret);
        data.setApnsToken(apsnToken);
        data.setType(MqttDefine.TYPE_SYSTEM);
        data.setCode(MqttDefine.CODE_SYSTEM_REGISTOR);
        return data;
    }

    @Override
    public int publish(String inTopic, MqttRequest request) {
        // Entry point for MqttResponseProcess callers; uses the default QoS and no retain flag.
        return doPublish(inTopic, request.buildData());
    }

    // 发布消息的默认QoS级别
    static final int[] QOS_VALUES = { MqttDefine.MQTT_DEFAULT_QOS, 0, 2, 0 };
    /**
     * Resolves to QOS_VALUES[0], which is MqttDefine.MQTT_DEFAULT_QOS, so 0.
     */
    static final int DEFAULT_QOS_VALUE = QOS_VALUES[0];

    public int doPublish(String inTopic, String inData) {
        return doPublish(inTopic, inData, DEFAULT_QOS_VALUE);
    }

    public int doPublish(String inTopic, String inData, int qosValue) {
        return doPublish(inTopic, inData, qosValue, false);
    }

    public int doPublish(String inTopic, String inData, int qosValue, boolean retained) {
        // Returns 1 on success and 0 on any exception. Exceptions never propagate, and a null
        // inData also gives 0.
        int returnStatus = 1;
        try {
            connectCheck();
            LOGGER.d(String.format("PUBLISH:TOPIC[%s]%s", inTopic, inData));
            byte[] data = inData.getBytes("UTF8");
            mqttClient.publish(inTopic, data, qosValue, retained);

        } catch (Exception e) {
            LOGGER.e("PUBLISH TOPIC FAILD", e);
            if (e instanceof MqttNotConnectedException) {
            }
            returnStatus = 0;
            e.printStackTrace();
        }
        return returnStatus;
    }

    /**
     * 发布到Token标记的客户端
     * 
     * @param toToken
     * @param inMqttRequest
     */
    public int publishToToken(String toToken, MqttRequest inMqttRequest) {
        String topic = getTokenTopic(toToken);
        return doPublish(topic, inMqttRequest.buildData());
    }

    public int publishToToken(String toToken, String fromToken, RequestData inData) {
        // Wraps the sender token and the body, then sends to the target's token topic.
        MqttRequest inMqttRequest = new MqttRequest(fromToken, inData);
        return publishToToken(toToken, inMqttRequest);
    }

    public boolean isClean_start() {
        return clean_start;
    }

    public void setClean_start(boolean clean_start) {
        this.clean_start = clean_start;
    }

    public short getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(short keepAlive) {
        this.keepAlive = keepAlive;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public void setConnectionString(String connectionString) {
        // Read by connect, so a new address takes effect at the next connect.
        this.connectionString = connectionString;
    }

    public MqttAdvancedCallback getMqttAdvancedCallback() {
        return mqttAdvancedCallback;
    }

    public void setMqttAdvancedCallback(MqttAdvancedCallback mqttAdvancedCallback) {
        this.mqttAdvancedCallback = mqttAdvancedCallback;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // Changes the client id and the own topic only for later connects and later
        // getDefaultTopics calls.
        this.token = token;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 返回 Mqtt 是否连接服务器了
     */
    public boolean isConnectStatus() {
        // Set true only at the end of a successful connect, and reset only when connect starts.
        return connectStatus;
    }

    /**
     * 返回设备id
     */
    public String getApsnToken() {
        return apsnToken;
    }

    public void setApsnToken(String apsnToken) {
        this.apsnToken = apsnToken;
    }

    /**
     * Constants callers reach through MqttTemplate. TOPIC_PROCESS_SERVER, TOKEN_PROCESS_SERVER and
     * TOPIC_APP_BASE equal their MqttDefine counterparts.
     */
    public static final String TOPIC_PROCESS_SERVER = "cn/com/obdarix/push/topic/processserver";
    public static final String TOPIC_MQTT_SERVER = "cn/com/obdarix/push/topic/MQTTserver";

    public static final String TOKEN_PROCESS_SERVER = "processserver";
    public static final String TOPIC_APP_BASE = "cn/com/obdarix/push/topic/app/";
    /**
     * Prefix for per-token topics, used by getTokenTopic. MqttDefine has no matching constant.
     */
    public static final String TOPIC_TOKEN_BASE = "cn/com/obdarix/push/topic/token/";
    public static final String TOPIC_ALL_TOKEN = "cn/com/obdarix/push/topic/alltoken";
}
