/*
 * Parses a page of reviews. The top-level "totalCount" gives the total, and dataToReviewList turns
 * each "Data" element into a ReviewList bean and appends it in order. Fourteen fields are copied,
 * all as strings except the review time, which goes through jsonToDateLong.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.ReviewList;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeReviewListResponse extends JsonAndXmlBusinessResponse {
	ExtArrayList<ReviewList> curReviewList;
	public int totalCount = 0;
	
	public ThemeReviewListResponse(){
		
	}
	
	public ThemeReviewListResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<ReviewList> getCurReviewList() {
		return curReviewList;
	}
	
	public  void setCurReviewList(ExtArrayList<ReviewList> curReviewList){
		this.curReviewList=curReviewList;
	}
	
	public int getReviewTotalCount(){		
		return totalCount;
	}
	
	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseDataToObject(jsonObject);
	}

	@Override
	public void parseDataToObject(JSONObject data) {
		// The list is created before totalCount is parsed, so if that parse throws, the getter
		// still returns an empty list.
		curReviewList = new ExtArrayList<ReviewList>();
		// Unlike ThemeListResponse, the count is read as text and then converted. A value that is
		// not a decimal integer, such as "12a", throws NumberFormatException out of this method,
		// and no items are read.
		totalCount = Integer.valueOf(JsonHelper.jsonToString(data, "totalCount"));
		JSONArray jsItems = JsonHelper.getSubArrayObject(data, "Data");
		if (jsItems == null) {
			return;
		}
		for (int i = 0; i < jsItems.length(); i++) {
			try {
				
				// Each element must be a JSONObject; a read failure becomes BarException and stops
				// the loop.
				dataToReviewList((JSONObject) jsItems.get(i));
				
			} catch (JSONException e) {
				throw new BarException("解析SubItems出错", e);
			}
		}

	}
	
	public void dataToReviewList(JSONObject data) {
		ReviewList itemReviewList= new ReviewList();
		itemReviewList.jReviewID = JsonHelper.jsonToString(data, "jReviewID");
		itemReviewList.jReviewerID = JsonHelper.jsonToString(data, "jReviewerID");
		itemReviewList.jReViewerName = JsonHelper.jsonToString(data, "jReViewerName");
		itemReviewList.jReviewerIcon = JsonHelper.jsonToString(data, "jReviewerIcon");
		itemReviewList.jReviewDateTime = JsonHelper.jsonToDateLong(data, "jReviewDateTime");
		itemReviewList.jReviewContent = JsonHelper.jsonToString(data, "jReviewContent");
		itemReviewList.jSpeakId = JsonHelper.jsonToString(data, "jSpeakId");
		itemReviewList.jCommentPId = JsonHelper.jsonToString(data, "jCommentPId");
		itemReviewList.jCommentSId = JsonHelper.jsonToString(data, "jCommentSId");
		itemReviewList.jThemeID = JsonHelper.jsonToString(data, "jThemeID");
		itemReviewList.jSpeakContent = JsonHelper.jsonToString(data, "jSpeakContent");
		// The parent ID and name are copied as given, and nothing here links a reply to its parent
		// bean.
		itemReviewList.jReviewParentID = JsonHelper.jsonToString(data, "jReviewParentID");
		itemReviewList.jReviewParentName = JsonHelper.jsonToString(data, "jReviewParentName");
		itemReviewList.jCommentState = JsonHelper.jsonToString(data, "jCommentState");
		curReviewList.add(itemReviewList);
	}

}
