/*
 * Parses the speaks posted by one user. dataSpeakListByUserID maps each element of the "Data"
 * array into a SpeakListByUserID bean and appends it in array order. Several bean field names
 * differ from the JSON keys, so the mapping method shows which key feeds which field.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.SpeakListByUserID;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSpeakListByUserIDResponse extends JsonAndXmlBusinessResponse {
	ExtArrayList<SpeakListByUserID> curSpeakListByUserID;
	
	public ThemeSpeakListByUserIDResponse(){
		
	}
	
	public ThemeSpeakListByUserIDResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<SpeakListByUserID> getCurSpeakListByUserID() {
		return curSpeakListByUserID;
	}
	
	public  void setCurSpeakListByUserID(ExtArrayList<SpeakListByUserID> curSpeakListByUserID){
		this.curSpeakListByUserID=curSpeakListByUserID;
	}
	
	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
	}

	@Override
	public void parseDataToObject(JSONObject data) {
		// The list is replaced on each parse, and with no "Data" array it stays empty, not null.
		curSpeakListByUserID = new ExtArrayList<SpeakListByUserID>();
		JSONArray jsItems = JsonHelper.getSubArrayObject(data, "Data");
		if (jsItems == null) {
			return;
		}
		for (int i = 0; i < jsItems.length(); i++) {
			try {
				// A non-object element fails the cast. A JSONException becomes BarException and
				// ends the parse with the earlier items kept.
				dataSpeakListByUserID((JSONObject) jsItems.get(i));
			} catch (JSONException e) {
				throw new BarException("解析SubItems出错", e);
			}
		}

	}
	
	public void dataSpeakListByUserID(JSONObject data) {
		SpeakListByUserID itemSpeakListByUserID= new SpeakListByUserID();
		// The original speak's ID fills jOriginalID, and below, the forwarded speak's ID fills
		// jSpeakLikeId.
		itemSpeakListByUserID.jOriginalID=JsonHelper.jsonToString(data, "jOriginalSpeakID");
		itemSpeakListByUserID.jOriginalSpeakName=JsonHelper.jsonToString(data, "jOriginalSpeakName");
		itemSpeakListByUserID.jSpeakLikeId=JsonHelper.jsonToString(data, "jBeForwardSpeakID");
		itemSpeakListByUserID.jThemeId=JsonHelper.jsonToString(data, "jThemeID");
		itemSpeakListByUserID.jSpeakID=JsonHelper.jsonToString(data, "jSpeakID");
		itemSpeakListByUserID.jSpeakerName=JsonHelper.jsonToString(data, "jSpeakerName");
		itemSpeakListByUserID.jSpeakerIcon=JsonHelper.jsonToString(data, "jSpeakerIcon");
		itemSpeakListByUserID.jSpeakContent=JsonHelper.jsonToString(data, "jSpeakContent");
		itemSpeakListByUserID.jOriginalSpeakContent=JsonHelper.jsonToString(data, "jOriginalSpeakContent");
		// The time goes through jsonToSpeakDate, not jsonToDateLong as in the other speak
		// responses.
		itemSpeakListByUserID.jSpeakDateTime=JsonHelper.jsonToSpeakDate(data, "jSpeakDateTime");
		itemSpeakListByUserID.jSpeakState=JsonHelper.jsonToInt(data, "jSpeakState");
		itemSpeakListByUserID.jSpeakerID=JsonHelper.jsonToString(data, "jSpeakerID");
		itemSpeakListByUserID.jThemeState=JsonHelper.jsonToInt(data, "jThemeState");
		itemSpeakListByUserID.jThemeContent=JsonHelper.jsonToString(data, "jThemeContent");
		itemSpeakListByUserID.jOriginalState=JsonHelper.jsonToInt(data, "jOriginalSpeakState");
		// The three counts are read as integers into jSupportNum, jReviewNum and jTranspondNum.
		itemSpeakListByUserID.jSupportNum=JsonHelper.jsonToInt(data, "jSpeakSupportCount");
		itemSpeakListByUserID.jReviewNum=JsonHelper.jsonToInt(data, "jSpeakReviewCount");
		itemSpeakListByUserID.jTranspondNum=JsonHelper.jsonToInt(data, "jSpeakTranspondCount");
		
		curSpeakListByUserID.add(itemSpeakListByUserID);
	}

}
