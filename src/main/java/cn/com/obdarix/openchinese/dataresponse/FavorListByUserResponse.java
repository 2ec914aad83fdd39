/*
 * Turns a server reply listing a user's favourites into FavoriteListByUserID beans kept in
 * curFavrioutListByUserID. parseDataToObject resets the list and walks the "Data" array. It passes
 * each element to dataSpeakListByUserID, which fills one bean and appends it, so that method
 * depends on the list already being created.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.FavoriteListByUserID;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavorListByUserResponse extends JsonAndXmlBusinessResponse {
	/**
	 * Null until a parse or the setter runs; each parse replaces it with a new list.
	 */
	ExtArrayList<FavoriteListByUserID> curFavrioutListByUserID;

	public FavorListByUserResponse() {
	}

	public FavorListByUserResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<FavoriteListByUserID> getCurFavrioutListByUserID() {
		return curFavrioutListByUserID;
	}

	public void setCurFavrioutListByUserID(
			ExtArrayList<FavoriteListByUserID> curFavrioutListByUserID) {
		this.curFavrioutListByUserID = curFavrioutListByUserID;
	}

	/**
	 * Delegates to the superclass's parseDataToObject through super, not to the override below.
	 */
	@Override
	public void parseJsonDataObject(JSONObject dataJSON) {
		super.parseDataToObject(dataJSON);
	}

	/**
	 * Always starts a new list, so a reply with no "Data" array yields an empty one. A
	 * JSONException on an element becomes a BarException, which ends parsing and keeps the items
	 * already appended.
	 */
	public void parseDataToObject(JSONObject dataJSON) {
		curFavrioutListByUserID = new ExtArrayList<FavoriteListByUserID>();
		JSONArray subitems = JsonHelper.getSubArrayObject(dataJSON, "Data");
		if (subitems != null) {

			for (int i = 0; i < subitems.length(); i++) {
				try {
					JSONObject firmJSON = (JSONObject) subitems.get(i);
					dataSpeakListByUserID(firmJSON);
				} catch (JSONException jsonException) {
					throw new BarException("解析SubItems出错", jsonException);
				}
			}

		}
	}

	/**
	 * The favouring user's id, name, icon and date come from the "jSupportId", "jSupportName",
	 * "jSupportIcon" and "jSupportDate" keys. The date goes through jsonToSpeakDate and the two
	 * states are read as ints.
	 */
	public void dataSpeakListByUserID(JSONObject dataJSON) {
		FavoriteListByUserID itemSpeakListByUserID = new FavoriteListByUserID();
		itemSpeakListByUserID.jSpeakID = JsonHelper.jsonToString(dataJSON,
				"jSpeakID");

		itemSpeakListByUserID.jThemeId = JsonHelper.jsonToString(dataJSON,
				"jThemeID");
		itemSpeakListByUserID.jSpeakerID = JsonHelper.jsonToString(dataJSON,
				"jSpeakerID");

		itemSpeakListByUserID.jFavoriteUserId = JsonHelper.jsonToString(
				dataJSON, "jSupportId");

		itemSpeakListByUserID.jFavoriteName = JsonHelper.jsonToString(dataJSON,
				"jSupportName");
		itemSpeakListByUserID.jFavoriteIcon = JsonHelper.jsonToString(dataJSON,
				"jSupportIcon");
		itemSpeakListByUserID.jSpeakContent = JsonHelper.jsonToString(dataJSON,
				"jSpeakContent");
		itemSpeakListByUserID.jFavoriteDateTime = JsonHelper.jsonToSpeakDate(
				dataJSON, "jSupportDate");
		itemSpeakListByUserID.jThemeState = JsonHelper.jsonToInt(dataJSON,
				"jThemeState");
		itemSpeakListByUserID.jspeakState = JsonHelper.jsonToInt(dataJSON,
				"jSpeakState");

		curFavrioutListByUserID.add(itemSpeakListByUserID);
	}
}
