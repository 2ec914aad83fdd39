/*
 * Works like the author list but builds ThemeListByUserID beans. parseDataToObject clears the
 * list, reads the "payload" array and hands each element to dataThemeListByUserID, which fills
 * four fields and appends the bean. No attention flag is read for these items.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.ThemeListByUserID;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListByUserIdResponse extends JsonAndXmlBusinessResponse {
	ExtArrayList<ThemeListByUserID> curThemeListByUserID;
	
	public ThemeListByUserIdResponse(){
		
	}
	
	public ThemeListByUserIdResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<ThemeListByUserID> getCurThemeListByUserID() {
		return curThemeListByUserID;
	}
	
	public  void setCurThemeListByUserID(ExtArrayList<ThemeListByUserID> curThemeListByUserID){
		this.curThemeListByUserID=curThemeListByUserID;
	}
	
	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
	}

	@Override
	public void parseDataToObject(JSONObject data) {
		// The list is rebuilt on each parse, and with no "payload" array the result is an empty
		// list.
		curThemeListByUserID = new ExtArrayList<ThemeListByUserID>();
		JSONArray jsItems = JsonHelper.getSubArrayObject(data, "payload");
		if (jsItems == null) {
			return;
		}
		for (int i = 0; i < jsItems.length(); i++) {
			try {
				// The cast assumes every array element is an object. A JSONException on read is
				// rethrown as BarException, which ends the parse and keeps the items read so far.
				dataThemeListByUserID((JSONObject) jsItems.get(i));
			} catch (JSONException e) {
				throw new BarException("解析SubItems出错", e);
			}
		}

	}
	
	public void dataThemeListByUserID(JSONObject data) {
		ThemeListByUserID itemThemeListByUserID= new ThemeListByUserID();
		itemThemeListByUserID.jThemeID = JsonHelper.jsonToString(data, "jThemeID");
		itemThemeListByUserID.jThemeAuthorName = JsonHelper.jsonToString(data, "jThemeAuthorName");
		itemThemeListByUserID.jThemeName = JsonHelper.jsonToString(data, "jThemeName");
		itemThemeListByUserID.jSpeakCount = JsonHelper.jsonToInt(data, "jSpeakCount");
		
		curThemeListByUserID.add(itemThemeListByUserID);
	}
}
