/*
 * Turns a server reply listing course documents into DocCorrectFormat beans kept in
 * docCorrectList. parseDataToObject resets the list and sends each element of the "Data" array to
 * dataToDocFormat, which maps one object and appends it.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.DocCorrectFormat;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCourseDocListResponse extends JsonAndXmlBusinessResponse {
	ExtArrayList<DocCorrectFormat> docCorrectList;

	public GetCourseDocListResponse() {
	}

	public GetCourseDocListResponse(String jsonContent) {
		super(jsonContent);
	}

	public ExtArrayList<DocCorrectFormat> getDocCorrectList() {
		return docCorrectList;
	}

	/**
	 * Hands the object to the superclass's parseDataToObject through super, not to this class's
	 * method.
	 */
	@Override
	public void parseJsonDataObject(JSONObject dataJSON) {
		super.parseDataToObject(dataJSON);
	}

	/**
	 * A fresh list on every call; no "Data" array means an empty list. A JSONException on any
	 * element becomes a BarException that stops parsing partway through.
	 */
	public void parseDataToObject(JSONObject dataJSON) {
		docCorrectList = new ExtArrayList<DocCorrectFormat>();
		JSONArray subitems = JsonHelper.getSubArrayObject(dataJSON, "Data");
		if (subitems != null) {

			for (int i = 0; i < subitems.length(); i++) {
				try {
					JSONObject firmJSON = (JSONObject) subitems.get(i);
					dataToDocFormat(firmJSON);
				} catch (JSONException jsonException) {
					throw new BarException("解析SubItems出错", jsonException);
				}
			}

		}
	}

	/**
	 * Appends to docCorrectList, so the list must exist first. Id, study status and author id are
	 * ints; DocDate goes through jsonToDate.
	 */
	public void dataToDocFormat(JSONObject dataJSON) {
		DocCorrectFormat docFormatItem = new DocCorrectFormat();
		docFormatItem.docID = JsonHelper.jsonToInt(dataJSON, "DocID");
		docFormatItem.docTitle = JsonHelper.jsonToString(dataJSON, "DocTitle");
		docFormatItem.docContent = JsonHelper.jsonToString(dataJSON,
				"DocContent");
		docFormatItem.docFileUrl = JsonHelper.jsonToString(dataJSON,
				"DocFileUrl");
		docFormatItem.docStudyStatus = JsonHelper.jsonToInt(dataJSON,
				"DocStudyStatus");

		docFormatItem.docDate = JsonHelper.jsonToDate(dataJSON, "DocDate");

		docFormatItem.docAuthorId = JsonHelper.jsonToInt(dataJSON, "DocAuthorID");
		docFormatItem.docAuthor = JsonHelper.jsonToString(dataJSON, "DocAuthor");
		docCorrectList.add(docFormatItem);
	}
}
