/*
 * Turns a server reply listing the comments tied to a user into CommentListByUserID beans kept in
 * curCommentListByUserID. parseDataToObject resets that list and walks the "Data" array. It hands
 * each element to dataSpeakListByUserID, which fills one bean from fixed JSON keys and appends it.
 * The list is state shared by these two methods, so dataSpeakListByUserID relies on
 * parseDataToObject having created it first. Callers read the result through
 * getCurCommentListByUserID once parsing has run.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.CommentListByUserID;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListByUserResponse extends JsonAndXmlBusinessResponse {
	/**
	 * Null until parseDataToObject runs or the setter is called; each parse swaps in a fresh list.
	 */
	ExtArrayList<CommentListByUserID> curCommentListByUserID;

	public CommentListByUserResponse() {
	}

	public CommentListByUserResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<CommentListByUserID> getCurCommentListByUserID() {
		return curCommentListByUserID;
	}

	public void setCurCommentListByUserID(
			ExtArrayList<CommentListByUserID> curFavrioutListByUserID) {
		this.curCommentListByUserID = curFavrioutListByUserID;
	}

	/**
	 * Passes the object to the superclass's parseDataToObject, called through super, not to the
	 * version declared in this class.
	 */
	@Override
	public void parseJsonDataObject(JSONObject dataJSON) {
		super.parseDataToObject(dataJSON);
	}

	/**
	 * Builds a new list on every call, so earlier results are dropped. A missing "Data" array
	 * leaves the list empty. A JSONException on any element is rethrown as BarException and ends
	 * the loop, and the beans added before it stay in the list.
	 */
	public void parseDataToObject(JSONObject dataJSON) {
		curCommentListByUserID = new ExtArrayList<CommentListByUserID>();
		JSONArray subitems = JsonHelper.getSubArrayObject(dataJSON, "Data");
		if (subitems != null) {

			for (int i = 0; i < subitems.length(); i++) {
				try {
					// Each array element must be a JSON object; the cast has no check of its own.
					JSONObject firmJSON = (JSONObject) subitems.get(i);
					dataSpeakListByUserID(firmJSON);
				} catch (JSONException jsonException) {
					throw new BarException("解析SubItems出错", jsonException);
				}
			}

		}
	}

	/**
	 * Maps one comment object onto a bean and appends it to curCommentListByUserID, which must
	 * already exist. Several fields read keys with different names, such as jReviewerUserID from
	 * "jReviewerID", jOrignalContent from "jOriginalCommentContent" and jCommentedState from
	 * "jOriginalCommentState". A key renamed on the server must be matched here.
	 */
	public void dataSpeakListByUserID(JSONObject dataJSON) {
		CommentListByUserID itemSpeakListByUserID = new CommentListByUserID();
		itemSpeakListByUserID.jReviewID = JsonHelper.jsonToString(dataJSON,
				"jReviewID");
		itemSpeakListByUserID.jReviewerUserID = JsonHelper.jsonToString(
				dataJSON, "jReviewerID");
		itemSpeakListByUserID.jReviewName = JsonHelper.jsonToString(dataJSON,
				"jReViewerName");
		itemSpeakListByUserID.jReviewerIcon = JsonHelper.jsonToString(dataJSON,
				"jReviewerIcon");
		// The review time goes through jsonToSpeakDate rather than jsonToDate, so its parsing
		// follows that helper.
		itemSpeakListByUserID.jReviewDateTime = JsonHelper.jsonToSpeakDate(
				dataJSON, "jReviewDateTime");
		itemSpeakListByUserID.jReviewContent = JsonHelper.jsonToString(dataJSON,
				"jReviewContent");
		itemSpeakListByUserID.jSpeakId = JsonHelper.jsonToString(dataJSON,
				"jSpeakId");

		// The two comment ids and all the state fields are read as ints, while the remaining ids
		// stay strings.
		itemSpeakListByUserID.jCommentPId = JsonHelper.jsonToInt(dataJSON,
				"jCommentPId");
		itemSpeakListByUserID.jCommentSId = JsonHelper.jsonToInt(dataJSON,
				"jCommentSId");
		itemSpeakListByUserID.jCommenterID = JsonHelper.jsonToString(dataJSON,
				"jCommenterID");
		itemSpeakListByUserID.jThemeId = JsonHelper.jsonToString(dataJSON,
				"jThemeID");
		itemSpeakListByUserID.jSpeakContent = JsonHelper.jsonToString(dataJSON,
				"jSpeakContent");

		itemSpeakListByUserID.jReviewParentID = JsonHelper.jsonToString(
				dataJSON, "jReviewParentID");
		itemSpeakListByUserID.jReviewParentName = JsonHelper.jsonToString(
				dataJSON, "jReviewParentName");
		itemSpeakListByUserID.jOrignalContent = JsonHelper.jsonToString(
				dataJSON, "jOriginalCommentContent");
		itemSpeakListByUserID.jCommentState = JsonHelper.jsonToInt(dataJSON,
				"jCommentState");
		itemSpeakListByUserID.jCommentedState = JsonHelper.jsonToInt(dataJSON,
				"jOriginalCommentState");
		itemSpeakListByUserID.jThemeState = JsonHelper.jsonToInt(dataJSON,
				"jThemeState");
		itemSpeakListByUserID.jSpeakState = JsonHelper.jsonToInt(dataJSON,
				"jSpeakState");
		itemSpeakListByUserID.jIsFollowTheme = JsonHelper.jsonToBoolean(
				dataJSON, "jIsFollowTheme");

		curCommentListByUserID.add(itemSpeakListByUserID);
	}
}
