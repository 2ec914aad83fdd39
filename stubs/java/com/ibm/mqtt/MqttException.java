/*
 * Stand-in for an outside library that can't be had here (the IBM MQTT client the push SDK was
 * written against). Written from its callers in cn/com/obdarix/android/mqtt; only the members they
 * call. Own code: the work is handed on to Eclipse Paho.
 */
package com.ibm.mqtt;

/** Any failure of the MQTT client. */
public class MqttException extends Exception {

	private static final long serialVersionUID = 1L;

	public MqttException() {
		super();
	}

	public MqttException(String msg) {
		super(msg);
	}

	public MqttException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
