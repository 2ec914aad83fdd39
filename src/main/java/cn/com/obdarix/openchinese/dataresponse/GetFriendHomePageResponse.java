/*
 * Builds a FriendHomepage from a reply's "Data" object, covering the user's counts, icon and score
 * plus a list of recent visitors. parseDataToObject extracts "Data" and passes it to
 * parseFriendHomePage. That method fills the scalar fields first, then walks the "jVisitors" array
 * into FriendVisit entries.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.friend.FriendHomepage;
import cn.com.obdarix.openchinese.bean.friend.FriendVisit;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendHomePageResponse extends JsonAndXmlBusinessResponse{
	FriendHomepage mFriendHomepage;
	
	public FriendHomepage getFriendHomepage() {
		return mFriendHomepage;
	}
	
	public GetFriendHomePageResponse() {
		super();
	}
	
	public GetFriendHomePageResponse(String jsonString) {
		super(jsonString);
	}
	@Override
	public void parseDataToObject(JSONObject json) {
		// The inner "Data" object is extracted here, so parseFriendHomePage works on the inner
		// payload directly.
		JSONObject object = JsonHelper.getSubObject(json, "Data");
		mFriendHomepage = parseFriendHomePage(object);
	}
	
	/**
	 * 解析好友首页
	 */
	public FriendHomepage parseFriendHomePage(JSONObject object) {
		FriendHomepage friendHomepage = new FriendHomepage();
		friendHomepage.setUserId(JsonHelper.jsonToInt(object, "jUserID"));
		friendHomepage.setUserName(JsonHelper.jsonToString(object, "jUserName"));
		friendHomepage.setMessageCount(JsonHelper.jsonToInt(object, "jNoReadLetterCount"));
		friendHomepage.setFriendCount(JsonHelper.jsonToInt(object, "jFriendCount"));
		friendHomepage.setNoticeCount(JsonHelper.jsonToInt(object, "jNoReadNoticeCount"));
		friendHomepage.setUserIconUrl(JsonHelper.jsonToString(object, "jUserIcon"));
		friendHomepage.setFavoriteCount(JsonHelper.jsonToInt(object, "jSpeakFavoriteCount"));
		friendHomepage.setUserScore(JsonHelper.jsonToInt(object, "jUserScore"));
		//解析最近访客
		JSONArray jArray = JsonHelper.getSubArrayObject(object, "jVisitors");			
		// Built fresh each call, but attached to the homepage only when jVisitors exists.
		ArrayList<FriendVisit> friendVisit = new ArrayList<FriendVisit>();
		if(jArray != null) {
			for(int i=0; i < jArray.length(); i++) {
				FriendVisit fVisit = new FriendVisit();
				JSONObject jsonObject = null;
				try {
					jsonObject = jArray.getJSONObject(i);
				} catch (JSONException e) {
					// An unreadable element is logged and skipped rather than failing the parse.
					// For example, three visitors with one bad element yield a list of two.
					e.printStackTrace();
				}
				if(jsonObject != null) {
					fVisit.setmFriendID(JsonHelper.jsonToInt(jsonObject, "jUserID"));
					fVisit.setmFriendName(JsonHelper.jsonToString(jsonObject, "jUserName"));
					fVisit.setmFriendIcon(JsonHelper.jsonToString(jsonObject, "jUserIcon"));
					// The visit time is read with jsonToLongDate from "time", unlike the
					// j-prefixed keys above.
					fVisit.setmFriendVisitTime(JsonHelper.jsonToLongDate(jsonObject, "time"));
					friendVisit.add(fVisit);
				}	
			}
			friendHomepage.setmFriendVisit(friendVisit);
		}else {
			return friendHomepage;
		}	
		return friendHomepage;
	}
}
