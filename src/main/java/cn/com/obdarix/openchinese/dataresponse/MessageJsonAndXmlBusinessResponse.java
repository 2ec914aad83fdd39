package cn.com.obdarix.openchinese.dataresponse;

/**
 * 基类 of the replies of the message server; their data sits under "payload".
 */
public class MessageJsonAndXmlBusinessResponse extends JsonAndXmlBusinessResponse {

	private static final long serialVersionUID = 1L;

	public MessageJsonAndXmlBusinessResponse() {
		super();
	}

	public MessageJsonAndXmlBusinessResponse(String content) {
		super(content);
	}
}
