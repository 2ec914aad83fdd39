/*
 * Converts a course video list reply into VideoItem objects stored in coursesList.
 * parseDataToObject creates the list from the reply's "Data" array, while parseJsonDataToArray
 * passes a bare array to the base class and then appends to that same list. Every element goes
 * through dataToCourse, which copies twelve fields.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.VideoItem;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCourseVideoListResponse extends JsonAndXmlBusinessResponse{
	
	/**
	 * Only parseDataToObject assigns this list, so getCoursesList returns null until that has run.
	 */
	ExtArrayList<VideoItem> coursesList;
	
	public GetCourseVideoListResponse(){
		super();
	}
	
	public GetCourseVideoListResponse(String jsonString) {
		super(jsonString);
	}
	
	public ExtArrayList<VideoItem> getCoursesList() {
		return coursesList;
		
	}
	
	@Override
	public void parseJsonDataToArray(JSONArray jsonArray) {
		 super.parseJsonDataToArray(jsonArray);
		// Adds to coursesList without initialising it, so this depends on a prior
		// parseDataToObject call.
		if(jsonArray != null)
	        {
	            for (int i = 0; i < jsonArray.length(); i++)
	            {
	                try {
	                    VideoItem item = dataToCourse((JSONObject)jsonArray.get(i));
	                    coursesList.add(item);
	                }
	                catch (JSONException e) {
	                    // Converts a JSONException into BarException, ending the parse at the
	                    // failing element. The cast to JSONObject can throw ClassCastException,
	                    // which is not caught here.
	                    throw new BarException("解析SubItems出错", e);
	                }   
	            }
	        }
	}
	
	@Override
	public void parseDataToObject(JSONObject json) {
		// A new list per call keeps repeated parses from accumulating duplicates.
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
	
	/**
	 * Reads size, duration, both dates and the author id and name from capitalised keys. Only the
	 * lowercase "rownum" key fills rowNum.
	 */
	public VideoItem dataToCourse(JSONObject jsonObject)
    {
		VideoItem videoItem = new VideoItem();
		videoItem.rowNum = JsonHelper.jsonToInt(jsonObject, "rownum");
		videoItem.videoId = JsonHelper.jsonToInt(jsonObject, "VideoID");
		videoItem.videoName = JsonHelper.jsonToString(jsonObject, "VideoName");
		videoItem.videoUrl = JsonHelper.jsonToString(jsonObject, "VideoUrl");
		videoItem.videoSize = JsonHelper.jsonToInt(jsonObject, "VideoSize");
		videoItem.videoTime = JsonHelper.jsonToInt(jsonObject, "VideoTime");
		videoItem.videoStudyStatus = JsonHelper.jsonToInt(jsonObject, "VideoStudyStatus");
		videoItem.VideoUploadDate = JsonHelper.jsonToDate(jsonObject, "VideoUploadDate");
		videoItem.VideoCreateDate = JsonHelper.jsonToDate(jsonObject, "VideoCreateDate");
		videoItem.VideoAuthorID = JsonHelper.jsonToInt(jsonObject, "VideoAuthorID");
		videoItem.videoAuthorName = JsonHelper.jsonToString(jsonObject, "VideoAuthorName");
		videoItem.VideoPicUrl = JsonHelper.jsonToString(jsonObject, "VideoPicUrl");
		return videoItem;
    }
	
}
