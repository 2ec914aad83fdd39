/*
 * Parses a friend's score reply into a total and a per-activity breakdown. parseDataToObject takes
 * "Data", stores its "score" in mTotalScore, and passes the nested "items" object to
 * dataFriendScore. dataFriendScore copies that total plus nine per-activity values into a
 * FriendScoreInfo.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.friend.FriendScoreInfo;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

public class GetFriendScoreResponse extends JsonAndXmlBusinessResponse{

	FriendScoreInfo mFriendScoreInfo;
	/**
	 * Set by parseDataToObject and copied into each FriendScoreInfo that dataFriendScore builds.
	 */
	private int mTotalScore;
	
	public int getmTotalScore() {
		return mTotalScore;
	}

	public GetFriendScoreResponse() {
		super();
	}
	
	public GetFriendScoreResponse(String jsonString) {
		super(jsonString);
	}
	
	public FriendScoreInfo getmFriendScoreInfo() {
		return mFriendScoreInfo;
	}
	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseDataToObject(json);
	}
	
	@Override
	public void parseDataToObject(JSONObject json) {
		JSONObject jObject = JsonHelper.getSubObject(json, "Data");
		// Must be assigned before dataFriendScore runs, because that method reads this field
		// rather than the JSON for the total.
		mTotalScore = JsonHelper.jsonToInt(jObject, "score");
		JSONObject scoreObject = JsonHelper.getSubObject(jObject, "items");
		mFriendScoreInfo = dataFriendScore(scoreObject);
	}
	
	/**friendScore**/
	public FriendScoreInfo dataFriendScore(JSONObject object) {
		FriendScoreInfo friendScore = new FriendScoreInfo();
		// Copies the field, so calling dataFriendScore before any parse stores 0, the int default.
		friendScore.setmTotalScore(mTotalScore);
		friendScore.setmLoginScore(JsonHelper.jsonToInt(object, "login"));
		friendScore.setmDownloadDocumentSocre(JsonHelper.jsonToInt(object, "downDoc"));
		friendScore.setmLookVideo(JsonHelper.jsonToInt(object, "lookVideo"));
		friendScore.setmDownloadVideoScore(JsonHelper.jsonToInt(object, "downVideo"));
		friendScore.setmSubmitHomeworkScore(JsonHelper.jsonToInt(object, "homework"));
		friendScore.setmFollowTopicScore(JsonHelper.jsonToInt(object, "topicFollow"));
		friendScore.setmSpeakScore(JsonHelper.jsonToInt(object, "speak"));
		friendScore.setmSendMsgScore(JsonHelper.jsonToInt(object, "sendMsg"));
		friendScore.setmAddTopicScore(JsonHelper.jsonToInt(object, "topic"));
		return friendScore;
	}
}
