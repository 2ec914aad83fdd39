/*
 * Parses exam-task data for a course into ExamTaskItem beans and exposes only the first one. The
 * data can arrive as a bare JSON array through parseJsonDataToArray or inside a "Data" array
 * through parseDataToObject. Both paths pass each element to dataToCourse, whose keys mostly carry
 * a "j" prefix, and both append to the shared examTaskList.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.ExamTaskItem;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCourseExamTaskByIDResponse extends JsonAndXmlBusinessResponse {
	/**
	 * Shared by both parse paths; null until one of them runs.
	 */
	ExtArrayList<ExamTaskItem> examTaskList;

	public GetCourseExamTaskByIDResponse() {
	}

	/**
	 * Returns the first task, or null when nothing has been parsed or the list is empty.
	 */
	public ExamTaskItem getExamTaskList() {
		return examTaskList != null && examTaskList.size() > 0 ? examTaskList
				.get(0) : null;
	}

	public GetCourseExamTaskByIDResponse(String jsonContent) {
		super(jsonContent);
	}

	/**
	 * Runs the superclass handling first. It creates the list only if none exists, so a second
	 * call appends to earlier results rather than replacing them.
	 */
	@Override
	public void parseJsonDataToArray(JSONArray jsonArray) {
		super.parseJsonDataToArray(jsonArray);
		if (examTaskList == null) {
			examTaskList = new ExtArrayList<ExamTaskItem>();
		}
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
	 * Unlike the array path, this always replaces the list. A JSONException on an element becomes
	 * a BarException that aborts the parse.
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
	 * Builds one item from "j"-prefixed keys. examTaskName is read from "jExamTaskTopNum" and the
	 * top number from "jExamTaskTopNum1". The start date key is "JExamTaskStartDate" with a
	 * capital J. All of these must match the server exactly.
	 */
	public ExamTaskItem dataToCourse(JSONObject item) {
		ExamTaskItem examTaskItem = new ExamTaskItem();
		examTaskItem.setmCourseID(JsonHelper.jsonToInt(item, "jCourseID"));
		examTaskItem.examTaskID = JsonHelper.jsonToInt(item, "jExamTaskID");
		examTaskItem.examTaskName = JsonHelper.jsonToString(item,
				"jExamTaskTopNum");
		examTaskItem.setExamTaskTopNum(JsonHelper.jsonToString(item,
				"jExamTaskTopNum1"));
		examTaskItem.examTaskStudyStatus = JsonHelper.jsonToInt(item,
				"jExamTaskStudyStatus");
		examTaskItem.examTaskStatus = JsonHelper.jsonToInt(item,
				"jExamTaskStatus");
		examTaskItem.examTaskAnsweredCount = JsonHelper.jsonToInt(item,
				"jExamTaskAnsweredCount");
		examTaskItem.examTaskAnswerTotalCount = JsonHelper.jsonToInt(item,
				"jExamTaskAnswerTotalCount");
		examTaskItem.setExamTaskTotalPoint(JsonHelper.jsonToString(item,
				"jExamTaskTotalPoint"));
		examTaskItem.examStartDate = JsonHelper
				.jsonToDate(item, "JExamTaskStartDate");
		examTaskItem.examEndDate = JsonHelper.jsonToDate(item,
				"jExamTaskEndDate");
		return examTaskItem;
	}
}
