/*
 * Stand-in for an outside library that can't be had here (the IBM MQTT client the push SDK was
 * written against). Written from its callers in cn/com/obdarix/android/mqtt/MqttTemplate; only the
 * members they call. Own code: every call is handed on to Eclipse Paho
 * (org.eclipse.paho.client.mqttv3), which speaks MQTT 3.1/3.1.1 over TCP.
 */
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * One connection to a broker. The constructor only keeps the address ("tcp://host:port"); the
 * Paho client is made by connect, because Paho needs the client id up front.
 */
public class MqttClient {

	/** Seconds to wait for the broker to accept a connection. */
	private static final int CONNECT_TIMEOUT = 10;

	private final String mServerUri;
	private volatile MqttAdvancedCallback mCallback;
	private volatile org.eclipse.paho.client.mqttv3.MqttClient mPaho;

	public MqttClient(String connectionString) throws MqttException {
		if (connectionString == null || connectionString.length() == 0) {
			throw new MqttException("no connection string");
		}
		mServerUri = connectionString;
	}

	public void registerAdvancedHandler(MqttAdvancedCallback callback) {
		mCallback = callback;
	}

	/** Opens the connection; blocks until the broker answers and throws when it does not. */
	public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
		try {
			final org.eclipse.paho.client.mqttv3.MqttClient paho = new org.eclipse.paho.client.mqttv3.MqttClient(
					mServerUri, clientId, new MemoryPersistence());
			paho.setCallback(new Bridge(paho));
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(cleanStart);
			options.setKeepAliveInterval(keepAlive);
			options.setAutomaticReconnect(false);
			options.setConnectionTimeout(CONNECT_TIMEOUT);
			try {
				paho.connect(options);
			} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
				closeQuietly(paho);
				throw e;
			}
			mPaho = paho;
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw wrap(e);
		}
	}

	public boolean isConnected() {
		return mPaho != null && mPaho.isConnected();
	}

	/** Closes the connection; a client that is not connected is only released. */
	public void disconnect() throws MqttException {
		org.eclipse.paho.client.mqttv3.MqttClient paho = mPaho;
		mPaho = null;
		if (paho == null) {
			return;
		}
		try {
			if (paho.isConnected()) {
				paho.disconnect(0);
			}
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw wrap(e);
		} finally {
			closeQuietly(paho);
		}
	}

	/** Subscribes and returns the message id of the request. */
	public int subscribe(String[] topics, int[] qos) throws MqttException {
		org.eclipse.paho.client.mqttv3.MqttClient paho = connected();
		try {
			IMqttToken token = paho.subscribeWithResponse(topics, qos);
			int[] granted = token.getGrantedQos();
			byte[] grantedBytes = new byte[granted == null ? 0 : granted.length];
			for (int i = 0; i < grantedBytes.length; i++) {
				grantedBytes[i] = (byte) granted[i];
			}
			if (mCallback != null) {
				mCallback.subscribed(token.getMessageId(), grantedBytes);
			}
			return token.getMessageId();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw wrap(e);
		}
	}

	/** Publishes and returns the message id (0 for QoS 0). */
	public int publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
		org.eclipse.paho.client.mqttv3.MqttClient paho = connected();
		try {
			MqttMessage message = new MqttMessage(payload);
			message.setQos(qos);
			message.setRetained(retained);
			MqttDeliveryToken token = paho.getTopic(topic).publish(message);
			token.waitForCompletion();
			return token.getMessageId();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw wrap(e);
		}
	}

	private org.eclipse.paho.client.mqttv3.MqttClient connected() throws MqttNotConnectedException {
		org.eclipse.paho.client.mqttv3.MqttClient paho = mPaho;
		if (paho == null || !paho.isConnected()) {
			throw new MqttNotConnectedException();
		}
		return paho;
	}

	private static MqttException wrap(org.eclipse.paho.client.mqttv3.MqttException e) {
		if (e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_NOT_CONNECTED
				|| e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CONNECTION_LOST) {
			return new MqttNotConnectedException(e);
		}
		return new MqttException(e);
	}

	private static void closeQuietly(org.eclipse.paho.client.mqttv3.MqttClient paho) {
		try {
			paho.close();
		} catch (Exception e) {
			// already closed
		}
	}

	/** Hands Paho's events to the registered callback. */
	private class Bridge implements MqttCallback {

		private final org.eclipse.paho.client.mqttv3.MqttClient mOwner;

		Bridge(org.eclipse.paho.client.mqttv3.MqttClient owner) {
			mOwner = owner;
		}

		@Override
		public void connectionLost(Throwable cause) {
			final MqttAdvancedCallback callback = mCallback;
			// The callback reconnects and may sleep a long time: keep it off Paho's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (mPaho == mOwner) {
						mPaho = null;
					}
					closeQuietly(mOwner);
					if (callback != null) {
						try {
							callback.connectionLost();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, "MqttConnectionLost").start();
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) {
			MqttAdvancedCallback callback = mCallback;
			if (callback == null) {
				return;
			}
			// Paho drops the connection when this throws, so failures stay here.
			try {
				callback.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			MqttAdvancedCallback callback = mCallback;
			if (callback != null) {
				try {
					callback.published(token.getMessageId());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
}
