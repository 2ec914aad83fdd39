/*
 * Stand-in for an outside library that can't be had here (the IBM MQTT client the push SDK was
 * written against). Written from its callers in cn/com/obdarix/android/mqtt; only the members they
 * call. Own code.
 */
package com.ibm.mqtt;

/** Thrown by subscribe and publish when the client has no open connection. */
public class MqttNotConnectedException extends MqttException {

	private static final long serialVersionUID = 1L;

	public MqttNotConnectedException() {
		super("not connected");
	}

	public MqttNotConnectedException(Throwable cause) {
		super(cause);
	}
}
