/*
 * Converts a recommended-course reply into VideoItem objects in coursesList. parseDataToObject
 * creates the list from the "Data" array, while parseJsonDataToArray hands a bare array to the
 * base class and appends to that same list. dataToCourse maps this payload's short lowercase keys
 * onto VideoItem, setting six fields.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendCourseListResponse extends JsonAndXmlBusinessResponse{
	
	/**
	 * Assigned only in parseDataToObject, so getCoursesList returns null before that call.
	 */
	ExtArrayList<VideoItem> coursesList;
	
	public ExtArrayList<VideoItem> getCoursesList() {
		return coursesList;
	}

	public GetRecommendCourseListResponse(){
		super();
	}
	
	public GetRecommendCourseListResponse(String jsonString) {
		super(jsonString);
	}
	
	@Override
	public void parseJsonDataToArray(JSONArray jsonArray) {
		 super.parseJsonDataToArray(jsonArray);
		// Appends to coursesList without creating it, so parseDataToObject has to run first on
		// this instance.
		if(jsonArray != null)
	        {
	            for (int i = 0; i < jsonArray.length(); i++)
	            {
	                try {
	                    VideoItem item = dataToCourse((JSONObject)jsonArray.get(i));
	                    coursesList.add(item);
	                }
	                catch (JSONException e) {
	                    // Wraps JSONException in BarException and stops at the failing element; a
	                    // ClassCastException from the cast is not caught.
	                    throw new BarException("解析SubItems出错", e);
	                }   
	            }
	        }
	}
	
	@Override
	public void parseDataToObject(JSONObject json) {
		// A fresh list per parse replaces the previous results.
		coursesList = new ExtArrayList<VideoItem>(); 
        JSONArray jsonArray = JsonHelper.getSubArrayObject(json, "Data");
		
        if(jsonArray != null)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                try {
                    VideoItem item = dataToCourse((JSONObject)jsonArray.get(i));
                    coursesList.add(item);
                }
                catch (JSONException e) {
                    throw new BarException("解析SubItems出错", e);
                }   
            }
        }
	}
	
	public VideoItem dataToCourse(JSONObject jsonObject)
    {
		// Only six fields are set; rowNum, size, status, dates and author fields keep VideoItem's
		// defaults.
		VideoItem videoItem = new VideoItem();
		videoItem.videoId = JsonHelper.jsonToInt(jsonObject, "id");
		videoItem.videoName = JsonHelper.jsonToString(jsonObject, "title");
		videoItem.videoUrl = JsonHelper.jsonToString(jsonObject, "videoUrl");
		videoItem.VideoPicUrl = JsonHelper.jsonToString(jsonObject, "imgUrl");
		// The "createDate" value is read as an int into videoTime.
		videoItem.videoTime = JsonHelper.jsonToInt(jsonObject, "createDate");
		// Always set to "0" rather than read from the JSON.
		videoItem.VideoPlayCount = "0";
		return videoItem;
    }

}
