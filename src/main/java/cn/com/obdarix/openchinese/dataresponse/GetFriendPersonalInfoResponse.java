/*
 * Reads a friend's personal details (id, name, sex, email, location, phone, introduction, icon)
 * from a reply's "Data" object into a FriendPersonalInfo. parseDataToObject extracts "Data" and
 * passes it to parseFriendPersonalInfo. That method both stores the result in mFriendPersonalInfo
 * and returns it.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.friend.FriendPersonalInfo;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

public class GetFriendPersonalInfoResponse extends JsonAndXmlBusinessResponse{
	
	FriendPersonalInfo mFriendPersonalInfo;
	
	public GetFriendPersonalInfoResponse() {
		super();
	}

	public GetFriendPersonalInfoResponse(String jsonString) {
		super(jsonString);
	}

	public FriendPersonalInfo getFriendPersonalInfo() {
		return mFriendPersonalInfo;
	}
	
	@Override
	public void parseDataToObject(JSONObject json) {
		// Only the inner object reaches parseFriendPersonalInfo, which reads its keys without
		// further lookup.
		JSONObject jObject = JsonHelper.getSubObject(json, "Data");
		mFriendPersonalInfo = parseFriendPersonalInfo(jObject);
	}
	
	/**
	 * 解析朋友信息
	 */
	public FriendPersonalInfo parseFriendPersonalInfo(JSONObject object) {
		// Assigns the field directly as well as returning it. Calling this method alone therefore
		// also replaces what getFriendPersonalInfo returns.
		mFriendPersonalInfo = new FriendPersonalInfo();
		mFriendPersonalInfo.setmUserID(JsonHelper.jsonToInt(object, "jUserID"));
		mFriendPersonalInfo.setmUserName(JsonHelper.jsonToString(object, "jUserName"));
		mFriendPersonalInfo.setmUserSex(JsonHelper.jsonToString(object, "jUserSex"));
		mFriendPersonalInfo.setmUserEmail(JsonHelper.jsonToString(object,"jUserEmail"));
		// The location key "jUserLocal" fills the address field.
		mFriendPersonalInfo.setmUserAddress(JsonHelper.jsonToString(object,"jUserLocal"));
		mFriendPersonalInfo.setmUserPhoneNumber(JsonHelper.jsonToString(object, "jUserPhoneNumber"));
		mFriendPersonalInfo.setmUserIntroduce(JsonHelper.jsonToString(object, "jUserIntroduce"));
		mFriendPersonalInfo.setmUserIcon(JsonHelper.jsonToString(object, "jUserIcon"));
		return mFriendPersonalInfo;
	}
}
