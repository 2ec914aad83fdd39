/*
 * Parses a course's exam-task list into ExamTaskItem beans kept in examTaskList. Input can be a
 * bare JSON array via parseJsonDataToArray or a "Data" array via parseDataToObject. Both paths
 * rebuild the list and map each element through dataToCourse, whose keys have no "j" prefix.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCourseExamTaskListResponse extends
		JsonAndXmlBusinessResponse {
	ExtArrayList<ExamTaskItem> examTaskList;

	public GetCourseExamTaskListResponse() {
	}

	public ExtArrayList<ExamTaskItem> getExamTaskList() {
		return examTaskList;
	}

	public GetCourseExamTaskListResponse(String jsonContent) {
		super(jsonContent);
	}

	/**
	 * Calls the superclass handling first, then always replaces the list. A null array leaves it
	 * empty. A JSONException on any element is rethrown as BarException and leaves the list partly
	 * filled.
	 */
	@Override
	public void parseJsonDataToArray(JSONArray jsonArray) {
		super.parseJsonDataToArray(jsonArray);
		examTaskList = new ExtArrayList<ExamTaskItem>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject firmJSON = (JSONObject) jsonArray.get(i);
					ExamTaskItem category = dataToCourse(firmJSON);
					examTaskList.add(category);
				} catch (JSONException jsonException) {
					throw new BarException("解析SubItems出错", jsonException);
				}
			}
		}
	}

	/**
	 * Same loop as the array path, but the elements come from the "Data" key of the object.
	 */
	@Override
	public void parseDataToObject(JSONObject dataJSON) {
		examTaskList = new ExtArrayList<ExamTaskItem>();
		JSONArray subitems = JsonHelper.getSubArrayObject(dataJSON, "Data");
		if (subitems != null) {

			for (int i = 0; i < subitems.length(); i++) {
				try {
					JSONObject firmJSON = (JSONObject) subitems.get(i);
					ExamTaskItem category = dataToCourse(firmJSON);
					examTaskList.add(category);
				} catch (JSONException jsonException) {
					throw new BarException("解析SubItems出错", jsonException);
				}
			}

		}
	}

	/**
	 * Unlike the by-ID response, names here come from plain keys such as "ExamTaskName". The dates
	 * use the lower-case "startdate" and "enddate" keys; both are parsed with jsonToDate.
	 */
	public ExamTaskItem dataToCourse(JSONObject item) {
		ExamTaskItem examTaskItem = new ExamTaskItem();
		examTaskItem.examTaskID = JsonHelper.jsonToInt(item, "ExamTaskID");
		examTaskItem.examTaskName = JsonHelper.jsonToString(item,
				"ExamTaskName");
		examTaskItem.setExamTaskTopNum(JsonHelper.jsonToString(item,
				"ExamTaskTopNum"));
		examTaskItem.examTaskStudyStatus = JsonHelper.jsonToInt(item,
				"ExamTaskStudyStatus");
		examTaskItem.examTaskStatus = JsonHelper.jsonToInt(item,
				"ExamTaskStatus");
		examTaskItem.examTaskAnsweredCount = JsonHelper.jsonToInt(item,
				"ExamTaskAnsweredCount");
		examTaskItem.examTaskAnswerTotalCount = JsonHelper.jsonToInt(item,
				"ExamTaskAnswerTotalCount");

		examTaskItem.setExamTaskTotalPoint(JsonHelper.jsonToString(item,
				"ExamTaskTotalPoint"));
		examTaskItem.examStartDate = JsonHelper.jsonToDate(item, "startdate");
		examTaskItem.examEndDate = JsonHelper.jsonToDate(item, "enddate");
		return examTaskItem;
	}
}
