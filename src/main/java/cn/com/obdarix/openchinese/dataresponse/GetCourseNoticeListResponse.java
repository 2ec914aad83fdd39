/*
 * Turns a course-notice list reply into NoticeItem objects held in noticeList. parseDataToObject
 * builds a fresh list from the reply's "Data" array. parseJsonDataToArray first lets the base
 * class handle a bare array, then appends items from that array to the same list. Both paths send
 * each element through dataToCourse, which reads the j-prefixed keys.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.NoticeItem;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取课程通知列表接口
 */
public class GetCourseNoticeListResponse extends JsonAndXmlBusinessResponse{
	
	/**
	 * Created anew by parseDataToObject and null until then, so getNoticeList returns null before
	 * any parse.
	 */
	ExtArrayList<NoticeItem> noticeList;
	
	public ExtArrayList<NoticeItem> getNoticeList() {
		return noticeList;
	}

	public GetCourseNoticeListResponse(){
		super();
	}
	
	public GetCourseNoticeListResponse(String jsonString) {
		super(jsonString);
	}
	
	@Override
	public void parseJsonDataToArray(JSONArray jsonArray) {
		 super.parseJsonDataToArray(jsonArray);
		// Appends to noticeList without creating it, so parseDataToObject must already have run on
		// this instance or add fails on a null list.
		if(jsonArray != null)
	        {
	            for (int i = 0; i < jsonArray.length(); i++)
	            {
	                try {
	                    NoticeItem item = dataToCourse((JSONObject)jsonArray.get(i));
	                    noticeList.add(item);
	                }
	                catch (JSONException e) {
	                    // Any JSONException stops the whole parse and is rethrown wrapped in
	                    // BarException. An element that is not a JSONObject raises
	                    // ClassCastException instead, which this catch does not wrap.
	                    throw new BarException("解析SubItems出错", e);
	                }   
	            }
	        }
	}
	
	@Override
	public void parseDataToObject(JSONObject json) {
		// A new list each call means items from an earlier parse of this instance are dropped, not
		// merged.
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
	
	public NoticeItem dataToCourse(JSONObject jsonObject)
    {
		NoticeItem noticeItem = new NoticeItem();
		noticeItem.noticeId = JsonHelper.jsonToInt(jsonObject, "jNoticeID");
		noticeItem.noticeTitle = JsonHelper.jsonToString(jsonObject, "jNoticeName");
		noticeItem.noticeDate = JsonHelper.jsonToDate(jsonObject, "jNoticeDateTime");
		noticeItem.noticeStudyStatus = JsonHelper.jsonToInt(jsonObject, "jIsReaded");
		noticeItem.noticeContent = JsonHelper.jsonToString(jsonObject, "jNoticeContent");
		
		return noticeItem;
    }
}
