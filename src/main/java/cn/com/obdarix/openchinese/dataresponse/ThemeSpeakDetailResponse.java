/*
 * Parses the detail of one speak. "Data" is read as a single object, not an array, and
 * dataToSpeakDetail copies its fields into a SpeakDetail bean. The bean is appended to
 * curSpeakDetail and also kept in mSpeakDetail, so after a parse that finds "Data" the list holds
 * one entry and getSpeakDetail returns that same instance.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.SpeakDetail;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

public class ThemeSpeakDetailResponse extends JsonAndXmlBusinessResponse {
	ExtArrayList<SpeakDetail> curSpeakDetail;
	/**
	 * Only dataToSpeakDetail sets this field. A parse without "Data" leaves its earlier value,
	 * which is null on a new instance.
	 */
	SpeakDetail mSpeakDetail;
	
	public ThemeSpeakDetailResponse(){
		
	}
	
	public ThemeSpeakDetailResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<SpeakDetail> getCurSpeakDetail() {
		return curSpeakDetail;
	}
	
	public SpeakDetail getSpeakDetail(){
		return mSpeakDetail;
	}
	
	public  void setCurSpeakDetail(ExtArrayList<SpeakDetail> curSpeakDetail){
		this.curSpeakDetail=curSpeakDetail;
	}
	
	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
	}

	@Override
	public void parseDataToObject(JSONObject data) {
		// The list is replaced on each parse but mSpeakDetail is not, so the two can disagree
		// after a parse that finds no "Data".
		curSpeakDetail = new ExtArrayList<SpeakDetail>();
		JSONObject jsItems = JsonHelper.getSubObject(data, "Data");
		if (jsItems == null) {
			return;
		}
			
		dataToSpeakDetail(jsItems);

	}
	
	public void dataToSpeakDetail(JSONObject data) {
		SpeakDetail itemSpeakDetail= new SpeakDetail();
		itemSpeakDetail.jSpeakID = JsonHelper.jsonToString(data, "jSpeakID");
		itemSpeakDetail.jSpeakerID = JsonHelper.jsonToString(data, "jSpeakerID");
		itemSpeakDetail.jSpeakerName = JsonHelper.jsonToString(data, "jSpeakerName");
		itemSpeakDetail.jSpeakerIcon = JsonHelper.jsonToString(data, "jSpeakerIcon");
		// Only the time is converted, through jsonToDateLong. The counts and states below stay
		// strings here, unlike the integer counts in the list responses.
		itemSpeakDetail.jSpeakDateTime = JsonHelper.jsonToDateLong(data, "jSpeakDateTime");
		itemSpeakDetail.jSpeakContent = JsonHelper.jsonToString(data, "jSpeakContent");
		itemSpeakDetail.jBeForwardSpeakID = JsonHelper.jsonToString(data, "jBeForwardSpeakID");
		
		itemSpeakDetail.jThemeID = JsonHelper.jsonToString(data, "jThemeID");
		itemSpeakDetail.jThemeContent = JsonHelper.jsonToString(data, "jThemeContent");
		itemSpeakDetail.jThemeState = JsonHelper.jsonToString(data, "jThemeState");
		itemSpeakDetail.jOriginalSpeakID = JsonHelper.jsonToString(data, "jOriginalSpeakID");
		itemSpeakDetail.jOriginalSpeakName = JsonHelper.jsonToString(data, "jOriginalSpeakName");
		itemSpeakDetail.jOriginalSpeakContent = JsonHelper.jsonToString(data, "jOriginalSpeakContent");
		itemSpeakDetail.jOriginalSpeakState = JsonHelper.jsonToString(data, "jOriginalSpeakState");
		
		itemSpeakDetail.jSpeakTranspondCount = JsonHelper.jsonToString(data, "jSpeakTranspondCount");
		itemSpeakDetail.jSpeakSupportCount = JsonHelper.jsonToString(data, "jSpeakSupportCount");
		itemSpeakDetail.jSpeakReviewCount = JsonHelper.jsonToString(data, "jSpeakReviewCount");
		itemSpeakDetail.jSpeakState = JsonHelper.jsonToString(data, "jSpeakState");
		// The three flags are read as booleans through jsonToBoolean.
		itemSpeakDetail.jIsFavorite = JsonHelper.jsonToBoolean(data, "jIsFavorite");
		itemSpeakDetail.jIsSupportByCurrentUser = JsonHelper.jsonToBoolean(data, "jIsSupportByCurrentUser");
		itemSpeakDetail.jIsFollowTheme = JsonHelper.jsonToBoolean(data, "jIsFollowTheme");
		
		
		curSpeakDetail.add(itemSpeakDetail);
		// This is assigned after the add, so the list entry and the field refer to the same bean.
		mSpeakDetail = itemSpeakDetail;
	}

}
