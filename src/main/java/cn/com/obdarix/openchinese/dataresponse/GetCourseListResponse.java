/*
 * Parses a user's course list into CourseItem beans kept in coursesList. Data can arrive as a bare
 * JSON array through parseJsonDataToArray or inside a "Data" array through parseDataToObject. Both
 * paths map each element with dataToCourse, which reads the course id, name, dates and per-kind
 * total and new counts.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.CourseItem;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCourseListResponse extends JsonAndXmlBusinessResponse {
	/**
	 * Only parseDataToObject creates this list; the array path adds to whatever list is already
	 * held.
	 */
	ExtArrayList<CourseItem> coursesList;

	public ExtArrayList<CourseItem> getCoursesList() {
		return coursesList;
	}

	public GetCourseListResponse() {
	}

	public GetCourseListResponse(String jsonContent) {
		super(jsonContent);
	}

	/**
	 * Runs the superclass handling, then appends each element without creating or clearing the
	 * list. A JSONException is rethrown as BarException.
	 */
	@Override
	public void parseJsonDataToArray(JSONArray jsonArray) {
		super.parseJsonDataToArray(jsonArray);
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject firmJSON = (JSONObject) jsonArray.get(i);
					CourseItem category = dataToCourse(firmJSON);
					coursesList.add(category);
				} catch (JSONException jsonException) {
					throw new BarException("解析SubItems出错", jsonException);
				}
			}
		}
	}

	/**
	 * Always starts from a new list; a missing "Data" array leaves it empty. A failure on any
	 * element stops the loop with a BarException.
	 */
	@Override
	public void parseDataToObject(JSONObject dataJSON) {
		coursesList = new ExtArrayList<CourseItem>();
		JSONArray subitems = JsonHelper.getSubArrayObject(dataJSON, "Data");
		if (subitems != null) {
			for (int i = 0; i < subitems.length(); i++) {
				try {
					JSONObject firmJSON = (JSONObject) subitems.get(i);
					CourseItem category = dataToCourse(firmJSON);
					coursesList.add(category);
				} catch (JSONException jsonException) {
					throw new BarException("解析SubItems出错", jsonException);
				}
			}
		}
	}

	/**
	 * All counts are ints. For example, VideoCount and NewVideoCount are separate fields, one for
	 * the total and one for new items. The create date is read from the key spelled
	 * "CourseCraeteDate", which must match the server as written.
	 */
	public CourseItem dataToCourse(JSONObject item) {
		CourseItem courseItem = new CourseItem();
		courseItem.rowNum = JsonHelper.jsonToInt(item, "rownum");
		courseItem.courseId = JsonHelper.jsonToInt(item, "CourseID");
		courseItem.courseName = JsonHelper.jsonToString(item, "CourseName");
		courseItem.courseCreateDate = JsonHelper.jsonToDate(item,
				"CourseCraeteDate");
		courseItem.courseSelectDate = JsonHelper.jsonToDate(item,
				"CourseSelectDate");
		courseItem.videoCount = JsonHelper.jsonToInt(item, "VideoCount");
		courseItem.pdfCount = JsonHelper.jsonToInt(item, "PDFCount");
		courseItem.examTaskCount = JsonHelper.jsonToInt(item, "ExamTaskCount");
		courseItem.noticeCount = JsonHelper.jsonToInt(item, "NoticeCount");
		courseItem.newVideoCount = JsonHelper.jsonToInt(item, "NewVideoCount");
		courseItem.newPDFCount = JsonHelper.jsonToInt(item, "NewPDFCount");
		courseItem.newExamTaskCount = JsonHelper.jsonToInt(item,
				"NewExamTaskCount");
		courseItem.newNoticeCount = JsonHelper
				.jsonToInt(item, "NewNoticeCount");
		return courseItem;
	}

}
