/*
 * Turns a JSON course-list response into a list of CourseItem objects. parseDataToObject makes a
 * new coursesList and fills it from the "Data" array. parseJsonDataToArray adds items from an
 * array it is given to that same list, so the list must already exist. Both loops build each item
 * with dataToCourse, and any JSONException stops the parse as a BarException.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import cn.com.obdarix.openchinese.bean.CourseItem;
import cn.com.obdarix.openchinese.dataresponse.JsonAndXmlBusinessResponse;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVodCourseListResponse extends JsonAndXmlBusinessResponse {
	/**
	 * 课程列表
	 */
	
	ExtArrayList<CourseItem> coursesList;
	
	public ExtArrayList<CourseItem> getCoursesList() {
		return coursesList;
	}
	
	/**
	 * 构造函数
	 */
	public GetVodCourseListResponse() {
		super();
	}

	/**
	 * 构造函数
	 * @param jsonStr
	 */
	public GetVodCourseListResponse(String jsonStr) {
		super(jsonStr);
	}
	
	/**
	 * 解析数组数据
	 * @param dataItems
	 */
	@Override
	public void parseJsonDataToArray(JSONArray dataItems) {
		// Items are added to the coursesList that parseDataToObject creates, so this method needs
		// that call to have run first.
		super.parseJsonDataToArray(dataItems);
		if(dataItems != null) {
			for(int i = 0; i < dataItems.length(); i++) {
				try {
					JSONObject object = (JSONObject) dataItems.get(i);
					CourseItem item = dataToCourse(object);
					coursesList.add(item);
				} catch (JSONException e) {
					// One bad element stops the whole parse, so the caller gets either every item
					// or an exception.
					throw new BarException("解析SubItems出错", e);
				}
			}
		}
	}
	
	/**
	 * 解析数据
	 * @param object
	 */
	@Override
	public void parseDataToObject(JSONObject object) {
		// A new list is made on each call, so parsing again replaces earlier items instead of
		// adding to them.
		coursesList = new ExtArrayList<CourseItem>();
		// When JsonHelper returns no "Data" array, the list stays empty rather than null.
		JSONArray dataItems = JsonHelper.getSubArrayObject(object, "Data");
		if(dataItems != null) {
			for(int i = 0; i < dataItems.length(); i++) {
				try {
					JSONObject obj = (JSONObject) dataItems.get(i);
					CourseItem item = dataToCourse(obj);
					coursesList.add(item);
				} catch (JSONException e) {
					throw new BarException("解析SubItems出错", e);
				}
			}
		}
	}
	
	/**
	 * 解析JSON数据到Item
	 * @param object
	 * @return
	 */
	public CourseItem dataToCourse(JSONObject object) {
		CourseItem item = new CourseItem();
		// Only the id, title, createDate and videoUrl fields come from the JSON. Every other field
		// gets a fixed value: one video, and zero for every other count and for rowNum.
		item.rowNum = 0;
		item.courseId = JsonHelper.jsonToInt(object, "id");
		item.courseName = JsonHelper.jsonToString(object, "title");
		item.courseCreateDate = JsonHelper.jsonToDate(object, "createDate");
		// The selection date is copied from the creation date instead of being read from the JSON.
		item.courseSelectDate = item.courseCreateDate;
		item.videoCount = 1;
		item.pdfCount = 0;
		item.examTaskCount = 0;
		item.noticeCount = 0;
		item.newVideoCount = 0;
		item.newPDFCount = 0;
		item.newExamTaskCount = 0;
		item.newNoticeCount = 0;
		item.videoUrl = JsonHelper.jsonToString(object, "videoUrl");
		return item;
	}
}
