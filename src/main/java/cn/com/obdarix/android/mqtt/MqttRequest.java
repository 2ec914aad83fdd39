package cn.com.obdarix.android.mqtt;

/**
 * One outgoing push: the request data stamped with the sender's token, so the receiver (the
 * process server) learns which token topic answers reach this client.
 */
public class MqttRequest {

	RequestData data;

	public MqttRequest(String fromToken, RequestData data) {
		this.data = data;
		this.data.setFromToken(fromToken);
	}

	/**
	 * The wire text, "[type:code:...]data:apnsToken" (RequestData.buildData).
	 */
	public String buildData() {
		return data.buildData();
	}
}
