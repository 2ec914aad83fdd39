/*
 * Parses a page of themes. The total count comes from the top level, and dataToThemeFormat turns
 * each element of the "Data" array into a ThemeList bean and appends it in array order. totalCount
 * is public and is also returned by getThemeTotalCount.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListResponse extends JsonAndXmlBusinessResponse {
	ExtArrayList<ThemeList> curThemeList;
	public int totalCount = 0 ;
	
	public ThemeListResponse(){
		
	}
	
	public ThemeListResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<ThemeList> getCurThemeList() {
		return curThemeList;
	}
	
	public int getThemeTotalCount(){		
		return totalCount;
	}
	
	public  void setCurThemeList(ExtArrayList<ThemeList> curThemeList){
		this.curThemeList=curThemeList;
	}
	
	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
	}

	@Override
	public void parseDataToObject(JSONObject data) {
		curThemeList = new ExtArrayList<ThemeList>();
		// The count is read before the array check, so it is updated even when "Data" is absent
		// and the list ends up empty.
		totalCount = JsonHelper.jsonToInt(data, "totalCount");
		JSONArray jsItems = JsonHelper.getSubArrayObject(data, "Data");
		if (jsItems == null) {
			return;
		}
		for (int i = 0; i < jsItems.length(); i++) {
			try {
				dataToThemeFormat((JSONObject) jsItems.get(i));
			} catch (JSONException e) {
				throw new BarException("解析SubItems出错", e);
			}
		}

	}
	
	public void dataToThemeFormat(JSONObject data) {
		ThemeList itemThemeList= new ThemeList();
		itemThemeList.jThemeID = JsonHelper.jsonToString(data, "jThemeID");
		itemThemeList.jThemeName = JsonHelper.jsonToString(data, "jThemeName");
		itemThemeList.jThemeAuthorName = JsonHelper.jsonToString(data, "jThemeAuthorName");
		// The speak count comes from the key "jThemeAuthorSpeakCount", not "jSpeakCount" as in the
		// other theme responses.
		itemThemeList.jSpeakCount = JsonHelper.jsonToInt(data, "jThemeAuthorSpeakCount");
		itemThemeList.jAttentionUser = JsonHelper.jsonToBoolean(data, "jIsAttentionByCurrentUser");
		// This is a second flag, read from the "Fixed" variant of the attention key.
		itemThemeList.jAttentionUserFixed = JsonHelper.jsonToBoolean(data, "jIsAttentionByCurrentUserFixed");
		itemThemeList.jThemeState = JsonHelper.jsonToInt(data, "jThemeState");
		curThemeList.add(itemThemeList);
	}

}
