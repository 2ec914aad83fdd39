/*
 * Reads one friend's profile from a reply's "Data" object into a FriendDetailInfo kept in
 * mFriendDetailInfo. parseDataToObject hands the whole reply to parseFriendDetailInfo, which does
 * the "Data" lookup itself. It then copies id, name, icon, introduction, score, counts and the
 * friendship flag through JsonHelper.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.friend.FriendDetailInfo;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

public class GetFriendDetailResponse extends JsonAndXmlBusinessResponse{

	private FriendDetailInfo mFriendDetailInfo;
	
	public FriendDetailInfo getFriendDetailInfo() {
		return mFriendDetailInfo;
	}
	
	public GetFriendDetailResponse() {
		super();
	}
	
	public GetFriendDetailResponse(String jsonString) {
		super(jsonString);
	}
	
	@Override
	public void parseDataToObject(JSONObject json) {
		// Passes the outer reply, not its "Data" object, because parseFriendDetailInfo extracts
		// "Data" itself. The homepage and personal-info parsers instead expect the inner object.
		mFriendDetailInfo  = parseFriendDetailInfo(json);
	}
	
	/**
	 * 解析好友信息
	 */
	public FriendDetailInfo parseFriendDetailInfo(JSONObject json) {
		JSONObject object = JsonHelper.getSubObject(json, "Data");
		FriendDetailInfo friendDetailInfo = new FriendDetailInfo();
		friendDetailInfo.setmUserID(JsonHelper.jsonToInt(object, "jUserID"));
		friendDetailInfo.setmUserName(JsonHelper.jsonToString(object, "jUserName"));
		friendDetailInfo.setmUserIcon(JsonHelper.jsonToString(object, "jUserIcon"));
		friendDetailInfo.setmFriendIntroduce(JsonHelper.jsonToString(object, "jPersonIntroduce"));
		friendDetailInfo.setmFriendScore(JsonHelper.jsonToInt(object, "jPersonalScore"));
		friendDetailInfo.setmThemeAttentionCount(JsonHelper.jsonToInt(object, "jAttentionThemeCount"));
		friendDetailInfo.setmFriendCount(JsonHelper.jsonToInt(object, "jFriendCount"));
		// jIsFriend is the only field here read with jsonToBoolean; the rest are ints or strings.
		friendDetailInfo.setFriend(JsonHelper.jsonToBoolean(object, "jIsFriend"));
		return friendDetailInfo;
	}	
	
	
	
	
	
}
