/*
 * Parses a message result by running the base message parsing, then looking up the payload object
 * of the data.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

public class MessageResultResponse extends MessageJsonAndXmlBusinessResponse {
	@Override
	public void parseJsonDataObject(JSONObject data) {
		super.parseJsonDataObject(data);

		// 获取数据对象
		JsonHelper.getSubObject(data, "payload");
	}
}
