/*
 * Builds a list of VideoItem from a public-course reply along the two paths that the base parse
 * chooses. An object root reaches parseDataToObject, which starts a fresh list and reads the
 * "Data" array. An array root reaches parseJsonDataToArray, which appends that array's items. Both
 * paths share addItems and dataToCourse.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公开课列表: one page of public course videos from "Data" (same item keys as the recommended
 * list), with the number of all public courses in the envelope.
 */
public class GetPubCourseListResponse extends JsonAndXmlBusinessResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until a parse runs; it is package-private, so classes in this package can reach it
	 * directly.
	 */
	ExtArrayList<VideoItem> coursesList;

	public ExtArrayList<VideoItem> getCoursesList() {
		return coursesList;
	}

	public GetPubCourseListResponse() {
		super();
	}

	public GetPubCourseListResponse(String jsonString) {
		super(jsonString);
	}

	@Override
	public void parseJsonDataToArray(JSONArray jsonArray) {
		super.parseJsonDataToArray(jsonArray);
		// Created only when null, so a second array parse on the same object appends to the list
		// instead of replacing it.
		if (coursesList == null) {
			coursesList = new ExtArrayList<VideoItem>();
		}
		addItems(jsonArray);
	}

	@Override
	public void parseDataToObject(JSONObject json) {
		// A new list on every object parse, so items from an earlier parse are dropped.
		coursesList = new ExtArrayList<VideoItem>();
		addItems(JsonHelper.getSubArrayObject(json, "Data"));
	}

	private void addItems(JSONArray jsonArray) {
		// A null array adds nothing and leaves the list empty but not null.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					coursesList.add(dataToCourse((JSONObject) jsonArray.get(i)));
				} catch (JSONException e) {
					// A JSONException from reading an element is wrapped in BarException, which
					// ends the parse partway through the list.
					throw new BarException("解析SubItems出错", e);
				}
			}
		}
	}

	public VideoItem dataToCourse(JSONObject jsonObject) {
		VideoItem videoItem = new VideoItem();
		videoItem.videoId = JsonHelper.jsonToInt(jsonObject, "id");
		videoItem.videoName = JsonHelper.jsonToString(jsonObject, "title");
		videoItem.videoUrl = JsonHelper.jsonToString(jsonObject, "videoUrl");
		videoItem.VideoPicUrl = JsonHelper.jsonToString(jsonObject, "imgUrl");
		videoItem.videoTime = JsonHelper.jsonToInt(jsonObject, "createDate");
		// No key is read for the play count; it is always set to the text "0".
		videoItem.VideoPlayCount = "0";
		return videoItem;
	}
}
