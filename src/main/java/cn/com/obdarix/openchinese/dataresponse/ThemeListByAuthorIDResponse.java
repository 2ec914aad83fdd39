/*
 * Turns a JSON list of one author's themes into ThemeListByAuthorID beans. parseDataToObject
 * resets the list, walks the "payload" array and passes each element to dataThemeListByAuthorID,
 * which copies five fields and appends the bean. The list is the only state, and the getter
 * returns null until a parse or the setter has run.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.ThemeListByAuthorID;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListByAuthorIDResponse extends JsonAndXmlBusinessResponse {
	ExtArrayList<ThemeListByAuthorID> curThemeListByAuthorID;
	
	public ThemeListByAuthorIDResponse(){
		
	}
	
	public ThemeListByAuthorIDResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<ThemeListByAuthorID> getCurThemeListByAuthorID() {
		return curThemeListByAuthorID;
	}
	
	public  void setCurThemeAuthorDetail(ExtArrayList<ThemeListByAuthorID> curThemeListByAuthorID){
		this.curThemeListByAuthorID=curThemeListByAuthorID;
	}
	
	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
	}

	@Override
	public void parseDataToObject(JSONObject data) {
		// The list is new on every parse, so a missing "payload" array leaves an empty list rather
		// than null or the previous result.
		curThemeListByAuthorID = new ExtArrayList<ThemeListByAuthorID>();
		JSONArray jsItems = JsonHelper.getSubArrayObject(data, "payload");
		if (jsItems == null) {
			return;
		}
		for (int i = 0; i < jsItems.length(); i++) {
			// Only a JSONException from reading an element is wrapped in BarException; an element
			// that is not a JSONObject fails the cast instead.
			try {
				dataThemeListByAuthorID((JSONObject) jsItems.get(i));
			} catch (JSONException e) {
				throw new BarException("解析SubItems出错", e);
			}
		}

	}
	
	public void dataThemeListByAuthorID(JSONObject data) {
		ThemeListByAuthorID itemThemeListByAuthorID= new ThemeListByAuthorID();
		itemThemeListByAuthorID.jThemeID = JsonHelper.jsonToString(data, "jThemeID");
		itemThemeListByAuthorID.jThemeAuthorName = JsonHelper.jsonToString(data, "jThemeAuthorName");
		itemThemeListByAuthorID.jThemeName = JsonHelper.jsonToString(data, "jThemeName");
		itemThemeListByAuthorID.jSpeakCount = JsonHelper.jsonToInt(data, "jSpeakCount");
		itemThemeListByAuthorID.jIsAttentionByCurrentUser=JsonHelper.jsonToBoolean(data, "jIsAttentionByCurrentUser");
		
		curThemeListByAuthorID.add(itemThemeListByAuthorID);
	}

}
