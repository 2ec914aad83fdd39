package cn.com.obdarix.openchinese.dataresponse;

/**
 * 基类 of the replies of the OBS (user base) server; their data sits under "payload" and is read
 * by the subclass in parseDataToObject.
 */
public class JsonAndXmlObsBusinessResponse extends JsonAndXmlBusinessResponse {

	private static final long serialVersionUID = 1L;

	public JsonAndXmlObsBusinessResponse() {
		super();
	}

	public JsonAndXmlObsBusinessResponse(String content) {
		super(content);
	}
}
