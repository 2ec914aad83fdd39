/*
 * Parses a theme's speaks into SpeakList beans. parseDataToObject resets curSpeakList and passes
 * each "Data" element to dataToSpeakList. dataToModelList maps a second shape, a nested "speak"
 * object with short keys, into the same bean type and the same list. Both mapping methods append,
 * so dataToModelList needs a list that an earlier parseDataToObject or the setter has created.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.SpeakList;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSpeakListResponse extends JsonAndXmlBusinessResponse {
	ExtArrayList<SpeakList> curSpeakList;
	
	public ThemeSpeakListResponse(){
		
	}
	
	public ThemeSpeakListResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<SpeakList> getCurSpeakListl() {
		return curSpeakList;
	}
	
	public  void setCurSpeakList(ExtArrayList<SpeakList> curSpeakList){
		this.curSpeakList=curSpeakList;
	}
	
	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
	}

	@Override
	public void parseDataToObject(JSONObject data) {
		// The list is new on each parse, and an absent "Data" array leaves it empty.
		curSpeakList = new ExtArrayList<SpeakList>();
		JSONArray jsItems = JsonHelper.getSubArrayObject(data, "Data");
		if (jsItems == null) {
			return;
		}
		for (int i = 0; i < jsItems.length(); i++) {
			try {
				// Elements are cast to JSONObject, and a read error becomes BarException and stops
				// the loop.
				dataToSpeakList((JSONObject) jsItems.get(i));
			} catch (JSONException e) {
				throw new BarException("解析SubItems出错", e);
			}
		}

	}
	
	public void dataToSpeakList(JSONObject data) {
		SpeakList itemSpeakList= new SpeakList();
		// The speak ID is read as an integer here, while the theme ID and the other IDs are
		// strings.
		itemSpeakList.jSpeakID = JsonHelper.jsonToInt(data, "jSpeakID");
		itemSpeakList.jSpeakerName = JsonHelper.jsonToString(data, "jSpeakerName");
		itemSpeakList.jUserId = JsonHelper.jsonToString(data, "jSpeakerID");
		itemSpeakList.jSpeakerIcon = JsonHelper.jsonToString(data, "jSpeakerIcon");
		itemSpeakList.jSpeakContent = JsonHelper.jsonToString(data,"jSpeakContent");
		itemSpeakList.jThemeID=JsonHelper.jsonToString(data, "jThemeID");
		// jPId takes the forwarded speak's ID, jSId the original speak's ID, and jOriginalUserId
		// the original speaker's name.
		itemSpeakList.jPId= JsonHelper.jsonToString(data, "jBeForwardSpeakID");
		itemSpeakList.jSId= JsonHelper.jsonToString(data, "jOriginalSpeakID");
		itemSpeakList.jOriginalUserId= JsonHelper.jsonToString(data, "jOriginalSpeakName");
		itemSpeakList.jOriginalSpeakContent= JsonHelper.jsonToString(data, "jOriginalSpeakContent");
		itemSpeakList.jSpeakDateTime = JsonHelper.jsonToDateLong(data, "jSpeakDateTime");
		itemSpeakList.jSpeakReviewCount = JsonHelper.jsonToInt(data, "jSpeakReviewCount");
		itemSpeakList.jSpeakSupportCount = JsonHelper.jsonToInt(data, "jSpeakSupportCount");
		itemSpeakList.jSpeakTranspondCount = JsonHelper.jsonToInt(data, "jSpeakTranspondCount");
		itemSpeakList.jSpeakState = JsonHelper.jsonToInt(data, "jSpeakState");
		itemSpeakList.jOriginalStatus=JsonHelper.jsonToInt(data, "jOriginalSpeakState");
		itemSpeakList.jIsThemeFixedFollowByUser = JsonHelper.jsonToBoolean(data, "jIsThemeFixedFollowByUser");
		curSpeakList.add(itemSpeakList);
	}
	public void dataToModelList(JSONObject data){
		// Every field below comes from the "speak" sub-object of the given element.
		JSONObject speaks=JsonHelper.getSubObject(data, "speak");
		SpeakList itemSpeakList= new SpeakList();
		itemSpeakList.jSpeakID = JsonHelper.jsonToInt(speaks, "id");
		itemSpeakList.jThemeID = JsonHelper.jsonToString(speaks, "topic");
		itemSpeakList.jPId = JsonHelper.jsonToString(speaks, "pid");
		itemSpeakList.jSId = JsonHelper.jsonToString(speaks, "sid");
		itemSpeakList.jSpeakContent=JsonHelper.jsonToString(speaks, "content");
		itemSpeakList.jUserId=JsonHelper.jsonToString(speaks, "user");
		// The time uses jsonToDate, not jsonToDateLong as in dataToSpeakList.
		itemSpeakList.jSpeakDateTime=JsonHelper.jsonToDate(speaks, "time");
		// The counts still use the long "jSpeak..." keys despite the short keys above. Speaker
		// name, icon and states are not set here.
		itemSpeakList.jSpeakReviewCount=JsonHelper.jsonToInt(speaks, "jSpeakReviewCount");
		itemSpeakList.jSpeakSupportCount=JsonHelper.jsonToInt(speaks, "jSpeakSupportCount");
		itemSpeakList.jSpeakTranspondCount=JsonHelper.jsonToInt(speaks, "jSpeakTranspondCount");
		
		curSpeakList.add(itemSpeakList);
	}

}
