/*
 * Stand-in for the app's backend (test scope, not shipped): the embedded MQTT broker (moquette) and
 * the push "process server" on it. Clients register on .../token/processserver with
 * [1:3:fromApp:appKey:token:userBaseID:...]; the server keeps userBaseID → token, rings a user's
 * doorbell ([2:10:...], fetch new messages) and tells an older live client of the same user that it
 * was logged in elsewhere ([1:4:...]).
 */
package cn.com.obdarix.standin;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

public class Broker {

	public static final String TOPIC_PREFIX = "cn/com/obdarix/push/topic/";
	public static final String PROCESS_SERVER = "processserver";
	public static final String APP_KEY = "YOUR_MQTT_APP_KEY";

	private final Store mStore;
	private Server mServer;

	public Broker(Store store) {
		mStore = store;
	}

	public void start(int port) throws Exception {
		Properties props = new Properties();
		props.setProperty("host", "127.0.0.1");
		props.setProperty("port", String.valueOf(port));
		props.setProperty("websocket_port", "disabled");
		props.setProperty("allow_anonymous", "true");
		props.setProperty("persistence_enabled", "false");
		props.setProperty("telemetry_enabled", "false");
		props.setProperty("netty.epoll", "false");
		Server server = new Server();
		InterceptHandler handler = new AbstractInterceptHandler() {
			@Override
			public String getID() {
				return "stand-in-process-server";
			}

			@Override
			public void onPublish(InterceptPublishMessage msg) {
				String topic = msg.getTopicName();
				if (topic.equals(TOPIC_PREFIX + "token/" + PROCESS_SERVER) || topic.equals(TOPIC_PREFIX + PROCESS_SERVER)) {
					register(msg.getPayload().toString(StandardCharsets.UTF_8));
				}
			}

			@Override
			public void onSessionLoopError(Throwable error) {
				System.err.println("stand-in broker: " + error);
			}
		};
		server.startServer(new MemoryConfig(props), Collections.singletonList(handler));
		mServer = server;
	}

	public void stop() {
		if (mServer != null) {
			mServer.stopServer();
			mServer = null;
		}
	}

	/** [1:3:fromApp:fromAppKey:fromToken:fromUser:toApp:toAppKey:toToken:toUser:sendtype]data */
	void register(String payload) {
		int a = payload.indexOf('[');
		int b = payload.indexOf(']');
		if (a < 0 || b < a) {
			return;
		}
		String[] f = payload.substring(a + 1, b).split(":", -1);
		if (f.length < 6 || !f[0].equals("1") || !f[1].equals("3")) {
			return;
		}
		String token = f[4];
		int user = Store.toInt(f[5], -1);
		if (token.length() == 0 || user < 0) {
			return;
		}
		String old;
		synchronized (mStore) {
			old = mStore.mqttTokens.put(Integer.valueOf(user), token);
		}
		if (old != null && !old.equals(token) && connected(old)) {
			publish(old, header("1", "4", old, user) + ":");
		}
	}

	private boolean connected(String clientId) {
		if (mServer == null) {
			return false;
		}
		for (ClientDescriptor c : mServer.listConnectedClients()) {
			if (clientId.equals(c.getClientID())) {
				return true;
			}
		}
		return false;
	}

	private static String header(String type, String code, String token, int user) {
		return "[" + type + ":" + code + ":1:system:" + PROCESS_SERVER + ":1:1:" + APP_KEY + ":" + token + ":" + user
				+ ":0]";
	}

	/** rings user's doorbell: the client then fetches its new messages; false if it has no registration */
	public boolean ring(int user) {
		String token;
		synchronized (mStore) {
			token = mStore.mqttTokens.get(Integer.valueOf(user));
		}
		if (token == null) {
			return false;
		}
		publish(token, header("2", "10", token, user) + ":");
		return true;
	}

	/** a push of any type/code with data to user (fullPostPush2user) */
	public boolean push(int user, String type, String code, String fromAppKey, String fromToken, String fromUser,
			String data) {
		String token;
		synchronized (mStore) {
			token = mStore.mqttTokens.get(Integer.valueOf(user));
		}
		if (token == null) {
			return false;
		}
		publish(token, "[" + type + ":" + code + ":1:" + fromAppKey + ":" + fromToken + ":" + fromUser + ":1:" + APP_KEY
				+ ":" + token + ":" + user + ":0]" + data);
		return true;
	}

	private void publish(String token, String payload) {
		if (mServer == null) {
			return;
		}
		MqttPublishMessage msg = MqttMessageBuilders.publish().topicName(TOPIC_PREFIX + "token/" + token)
				.retained(false).qos(MqttQoS.AT_MOST_ONCE)
				.payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build();
		mServer.internalPublish(msg, PROCESS_SERVER);
	}
}
