/*
 * Flattens a server reply of course documents into one DocNewFormat entry per qualifying
 * attachment, kept in docFormatList. parseDataToObject resets the list and passes each "Data"
 * element to dataToDocFormat. That method reads the document-level fields once, then builds an
 * entry for each item in the document's "DocAccessoryData" array. Each entry copies those fields
 * plus the attachment's own file data. A document with no attachments contributes nothing.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.DocNewFormat;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCourseDocPdfListResponse extends JsonAndXmlBusinessResponse {
	ExtArrayList<DocNewFormat> docFormatList;

	public GetCourseDocPdfListResponse() {
	}

	public GetCourseDocPdfListResponse(String jsonContent) {
		super(jsonContent);
	}

	/**
	 * Returns the flattened attachment list filled by parseDataToObject.
	 */
	public ExtArrayList<DocNewFormat> getDocFromatList() {
		return docFormatList;
	}

	@Override
	public void parseJsonDataObject(JSONObject dataJSON) {
		super.parseDataToObject(dataJSON);
	}

	/**
	 * Always starts a new list. A JSONException while reading a document element is rethrown as
	 * BarException and halts the parse.
	 */
	public void parseDataToObject(JSONObject dataJSON) {
		docFormatList = new ExtArrayList<DocNewFormat>();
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
	 * Example: a document with three attachments, two of whose FileUrl values contain
	 * "lms/article", adds two entries. Both share the same docId, title, author and dates.
	 */
	public void dataToDocFormat(JSONObject dataJSON) {
		int docId;
		String docTitle;
		int docStudyStatus;

		Date docDate;
		int docAuthorId;
		String docAuthor;

		String fileName;
		String fileType;
		String fileUrl;
		Date fileUploadDate;

		docId = JsonHelper.jsonToInt(dataJSON, "DocID");
		docTitle = JsonHelper.jsonToString(dataJSON, "DocTitle");
		docStudyStatus = JsonHelper.jsonToInt(dataJSON, "DocStudyStatus");
		docDate = JsonHelper.jsonToDate(dataJSON, "DocDate");
		docAuthorId = JsonHelper.jsonToInt(dataJSON, "DocAuthorID");
		docAuthor = JsonHelper.jsonToString(dataJSON, "DocAuthor");
		// Attachments sit in a nested array. If it is absent or empty, the document is skipped
		// entirely.
		JSONArray subitems = JsonHelper.getSubArrayObject(dataJSON,
				"DocAccessoryData");
		if (subitems != null && subitems.length() > 0) {
			for (int i = 0; i < subitems.length(); i++) {
				// A new bean per attachment, so entries from the same document never share file
				// fields.
				DocNewFormat docFormatItem = new DocNewFormat();
				docFormatItem.docID = docId;
				docFormatItem.docTitle = docTitle;
				docFormatItem.docAuthor = docAuthor;
				docFormatItem.docAuthorId = docAuthorId;
				docFormatItem.docDate = docDate;
				docFormatItem.docStudyStatus = docStudyStatus;
				try {
					JSONObject firmJSON = (JSONObject) subitems.get(i);
					fileName = JsonHelper.jsonToString(firmJSON, "FileName");
					fileType = JsonHelper.jsonToString(firmJSON, "FileType");
					fileUrl = JsonHelper.jsonToString(firmJSON, "FileUrl");
					fileUploadDate = JsonHelper.jsonToDate(firmJSON,
							"FileUploadDate");

					docFormatItem.fileName = fileName;
					docFormatItem.fileType = fileType;
					docFormatItem.fileUrl = fileUrl;
					docFormatItem.fileUploadDate = fileUploadDate;
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
				// only attachments that point to articles are kept
				if (docFormatItem != null
						&& docFormatItem.fileUrl.contains("lms/article")) {
					docFormatList.add(docFormatItem);
				}
			}
		}
	}
}
