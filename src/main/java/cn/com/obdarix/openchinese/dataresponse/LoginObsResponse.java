/*
 * Builds an OBBarUser from the payload object of the data, reading its id, face, nickname and
 * token.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 登录数据解析类
 * 
 */
public class LoginObsResponse extends JsonAndXmlObsBusinessResponse {

	public OBBarUser user;

	public LoginObsResponse() {
		super();

	}

	public LoginObsResponse(String content) {
		super(content);
	}

	// 解析json对象到相关实例
	@Override
	public void parseDataToObject(JSONObject data) {

		JSONObject mPayLoadJson = JsonHelper.getSubObject(data, "payload");
		// Without a payload object, user is not assigned, so it stays null or keeps a value from
		// an earlier parse.
		if (mPayLoadJson != null) {
			dataToObsLoginFormat(mPayLoadJson);
		}

	}

	public void dataToObsLoginFormat(JSONObject data) {

		// Each call replaces user with a new instance.
		user = new OBBarUser();
		user.userBaseID = JsonHelper.jsonToString(data, "id");
		user.faceUrl = JsonHelper.jsonToString(data, "face");
		user.nickname = JsonHelper.jsonToString(data, "nickname");
		user.token = JsonHelper.jsonToString(data, "token");

	}

}
