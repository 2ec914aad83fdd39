package cn.com.obdarix.android.mqtt;

/**
 * One incoming push: the topic it came on, the raw payload text and its parsed header.
 */
public class MqttResponse {

	String topic;

	String content = "";

	RequestData requestData = new RequestData();

	public MqttResponse() {

	}

	/**
	 * Keeps the payload as it came and parses its "[type:code:...]data" header into requestData.
	 */
	public void parse(String payload, int qos, boolean retained) {
		this.content = payload;
		this.requestData = new RequestData();
		this.requestData.parse(payload);
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public RequestData getRequestData() {
		return requestData;
	}
}
