/*
 * Turns a reply into a list of UserNoSpeakInfo records. parseJsonDataObject runs the base
 * parseDataToObject, which does nothing, and the base parse then calls this class's
 * parseDataToObject, so each object reply builds the list exactly once. parseJsonDataToArray is
 * not overridden, so an array-root reply leaves the list as it was, which is null on a fresh
 * object.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.UserNoSpeakInfo;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户禁言信息: the ban record of the current user, read from "Data" (an array of records, or one
 * record object).
 */
public class ThemeUserNoSpeakInfoResponse extends JsonAndXmlBusinessResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so classes in this package can read or replace it without the accessors.
	 */
	ExtArrayList<UserNoSpeakInfo> curUserNoSpeakInfo;

	public ThemeUserNoSpeakInfoResponse() {
		super();
	}

	public ThemeUserNoSpeakInfoResponse(String content) {
		super(content);
	}

	public ExtArrayList<UserNoSpeakInfo> getCurUserNoSpeakInfo() {
		return curUserNoSpeakInfo;
	}

	public void setCurUserNoSpeakInfo(ExtArrayList<UserNoSpeakInfo> curUserNoSpeakInfo) {
		this.curUserNoSpeakInfo = curUserNoSpeakInfo;
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
	}

	@Override
	public void parseDataToObject(JSONObject data) {
		// Reset on every parse, so the list is empty rather than null when "Data" yields nothing.
		curUserNoSpeakInfo = new ExtArrayList<UserNoSpeakInfo>();
		JSONArray items = JsonHelper.getSubArrayObject(data, "Data");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				curUserNoSpeakInfo.add(dataToNoSpeakInfo(items.optJSONObject(i)));
			}
		} else {
			// Reached only when "Data" gave no array; a single object becomes a one-element list.
			JSONObject item = JsonHelper.getSubObject(data, "Data");
			if (item != null) {
				curUserNoSpeakInfo.add(dataToNoSpeakInfo(item));
			}
		}
	}

	/**
	 * Copies the five boolean flags and the two times into a new bean; it reads only these keys
	 * and sets no other field.
	 */
	public UserNoSpeakInfo dataToNoSpeakInfo(JSONObject data) {
		UserNoSpeakInfo info = new UserNoSpeakInfo();
		info.enable = JsonHelper.jsonToBoolean(data, "enable");
		info.jIsSpeak = JsonHelper.jsonToBoolean(data, "jIsSpeak");
		info.jIsReview = JsonHelper.jsonToBoolean(data, "jIsReview");
		info.jIsRevert = JsonHelper.jsonToBoolean(data, "jIsRevert");
		info.jIsTranspond = JsonHelper.jsonToBoolean(data, "jIsTranspond");
		info.jBeginTime = JsonHelper.jsonToDate(data, "jBeginTime");
		info.jEndTime = JsonHelper.jsonToDate(data, "jEndTime");
		return info;
	}
}
