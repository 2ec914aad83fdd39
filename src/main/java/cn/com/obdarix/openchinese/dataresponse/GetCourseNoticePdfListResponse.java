/*
 * Maps a course-notice reply whose entries may carry an attached file into NoticeItem objects in
 * noticeList. The flow matches the plain notice list. parseDataToObject builds a new list from the
 * "Data" array, and parseJsonDataToArray appends to that list after the base class sees a bare
 * array. dataToCourse reads each entry, but here entries use unprefixed keys and also supply
 * author name, author id and a file URL.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.NoticeItem;
import cn.com.obdarix.openchinese.bean.OBNoticeAccessory;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取课程通知列表接口解析类
 *
 */
public class GetCourseNoticePdfListResponse extends JsonAndXmlBusinessResponse{
	
	/**
	 * Null until parseDataToObject creates it; both parse paths add to this one list.
	 */
	ExtArrayList<NoticeItem> noticeList;
	
	public ExtArrayList<NoticeItem> getNoticeList() {
		return noticeList;
	}

	public GetCourseNoticePdfListResponse(){
		super();
	}
	
	public GetCourseNoticePdfListResponse(String jsonString) {
		super(jsonString);
	}
	
	@Override
	public void parseJsonDataToArray(JSONArray jsonArray) {
		 super.parseJsonDataToArray(jsonArray);
		// Relies on noticeList already existing, so parseDataToObject has to be called before this
		// method on the same instance.
		if(jsonArray != null)
	        {
	            for (int i = 0; i < jsonArray.length(); i++)
	            {
	                try {
	                    NoticeItem item = dataToCourse((JSONObject)jsonArray.get(i));
	                    noticeList.add(item);
	                }
	                catch (JSONException e) {
	                    // Wraps JSONException in BarException and aborts the loop, so items parsed
	                    // before the failure stay in the list. A ClassCastException from a
	                    // non-object element passes through unwrapped.
	                    throw new BarException("解析SubItems出错", e);
	                }   
	            }
	        }
	}
	
	@Override
	public void parseDataToObject(JSONObject json) {
		// Resetting here means each parse replaces the previous contents rather than adding to
		// them.
		noticeList = new ExtArrayList<NoticeItem>(); 
        JSONArray jsonArray = JsonHelper.getSubArrayObject(json, "Data");
		
        if(jsonArray != null)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                try {
                    NoticeItem item = dataToCourse((JSONObject)jsonArray.get(i));
                    noticeList.add(item);
                }
                catch (JSONException e) {
                    throw new BarException("解析SubItems出错", e);
                }   
            }
        }
	}
	
	/**
	 * Fills eight NoticeItem fields, including mFileUrl and the author fields that the plain
	 * notice list leaves unset. What a missing key yields is left to JsonHelper, and the item is
	 * returned either way.
	 */
	public NoticeItem dataToCourse(JSONObject jsonObject)
    {
		NoticeItem noticeItem = new NoticeItem();
		noticeItem.noticeId = JsonHelper.jsonToInt(jsonObject, "NoticeID");
		noticeItem.noticeContent = JsonHelper.jsonToString(jsonObject, "NoticeContent");
		//附件地址
		noticeItem.mFileUrl = JsonHelper.jsonToString(jsonObject, "NoticeFileUrl");
		noticeItem.noticeTitle = JsonHelper.jsonToString(jsonObject, "NoticeTitle");
		noticeItem.noticeDate = JsonHelper.jsonToDate(jsonObject, "NoticeDate");
		noticeItem.noticeAuthor = JsonHelper.jsonToString(jsonObject, "NoticeAuthor");
		noticeItem.noticeAuthorId = JsonHelper.jsonToInt(jsonObject, "NoticeAuthorID");
		noticeItem.noticeStudyStatus = JsonHelper.jsonToInt(jsonObject, "NoticeStudyStatus");
		
		return noticeItem;
    }
	
	/** 解析附件元素 **/
	private OBNoticeAccessory parseNoticeAccessory(JSONObject json){
		OBNoticeAccessory noticeAccessory = new OBNoticeAccessory();
		noticeAccessory.setmFileName(JsonHelper.jsonToString(json, "FileName"));
		noticeAccessory.setmFilePath(JsonHelper.jsonToString(json, "FileUrl"));
		noticeAccessory.setmUpdateDate(JsonHelper.jsonToDate(json, "FileUploadDate"));
		noticeAccessory.setmType(JsonHelper.jsonToString(json, "FileType"));
		return noticeAccessory;
	}
}
