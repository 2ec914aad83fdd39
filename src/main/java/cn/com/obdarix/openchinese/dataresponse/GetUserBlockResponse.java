/*
 * Turns a JSON response into a list of UserBlockInfo entries plus a reported total.
 * parseDataToObject creates a new list and reads totalCount. It then passes each element of the
 * Data array to dataToUserBlockInfo, which builds one entry and appends it to that shared list, so
 * dataToUserBlockInfo depends on the list existing first. parseJsonDataObject hands the data to
 * the superclass parseDataToObject rather than the override here.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.UserBlockInfo;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取黑名单数据解析类
 *
 */
public class GetUserBlockResponse extends JsonAndXmlBusinessResponse {
	
    /**
     * Filled by parseDataToObject or the setter; null on a fresh instance until one of them runs.
     */
    ExtArrayList<UserBlockInfo> curUserBlockInfoList; 
    
	// 总记录数
	public int totalCount = 0;
	
	public GetUserBlockResponse()
    {
        super(); 
    }
	
	public GetUserBlockResponse(String content)
    {
        super(content);        
    }
	


	/**
     * 获取黑名单列表
     */
    public ExtArrayList<UserBlockInfo> getCurUserBlockList()
    {
        return curUserBlockInfoList; 
    }

    
    /**
     * Returns the value read from the totalCount key, which is independent of how many rows were
     * parsed, e.g. 57 while the list holds 10.
     */
    public int getUserBlockotalCount()
    {
        return totalCount; 
    }
    
    /**
     * 设置黑名单列表
     * 
     * @param curUserBlockInfo
     */
    public void setCurUserBlockListt(ExtArrayList<UserBlockInfo> curUserBlockInfo)
    {
        this.curUserBlockInfoList = curUserBlockInfo;
    }
    
    // ***************************************************
    // 解析数据
    // ***************************************************

    @Override
    public void parseJsonDataObject(JSONObject data)
    {
        // The super call binds to the superclass implementation, so the list parsing defined below
        // is not run by this call.
        super.parseDataToObject(data); 

    }

    // 解析json对象到相关实例
    @Override
    public void parseDataToObject(JSONObject data)
    {
        // 初始化解析数据
        curUserBlockInfoList = new ExtArrayList<UserBlockInfo>();
        totalCount = JsonHelper.jsonToInt(data, "totalCount");

        // 读取数据
        JSONArray rowsArray = JsonHelper.getSubArrayObject(data, "Data");
        // When no Data array is obtained, the list stays empty rather than null and totalCount
        // keeps the value just read.
        if (rowsArray != null)
        {
            for (int i = 0; i <rowsArray.length(); i++)
            {
                try
                {
                    // A JSONException from get is rethrown as BarException with the original as
                    // cause; an element that is not a JSONObject fails the cast with a
                    // ClassCastException that is not caught.
                    dataToUserBlockInfo((JSONObject)rowsArray.get(i));
                }
                catch (JSONException e)
                {
                    throw new BarException("解析SubItems出错", e);
                }
            }
        }
    }


    // json数据到黑名单列表项
    public void dataToUserBlockInfo(JSONObject data)
    {
        // jSendDateTime is converted to a long through jsonToDateLong, while the other scalar
        // fields are read as strings or ints.
        UserBlockInfo itemUserBlockInfo = new UserBlockInfo();

        itemUserBlockInfo.jUserID = JsonHelper.jsonToString(data, "jUserID"); 
        itemUserBlockInfo.jUserName = JsonHelper.jsonToString(data, "jUserName"); 
        itemUserBlockInfo.jUserIcon = JsonHelper.jsonToString(data, "jUserIcon"); 
        itemUserBlockInfo.jSendDateTime = JsonHelper.jsonToDateLong(data, "jSendDateTime"); 
        itemUserBlockInfo.jType = JsonHelper.jsonToInt(data, "jType"); 
        itemUserBlockInfo.jCode = JsonHelper.jsonToInt(data, "jCode");
        
        // jContent数据
        JSONObject content = JsonHelper.getSubObject(data, "jContent"); 
        // The content, rule, beginTime and endTime values come from the nested jContent object,
        // not from the row itself.
        itemUserBlockInfo.content = JsonHelper.jsonToString(content, "content");
        itemUserBlockInfo.mRule = JsonHelper.jsonToString(content, "rule");
        itemUserBlockInfo.mStartTime = JsonHelper.jsonToString(content, "beginTime");
        itemUserBlockInfo.mEndTime = JsonHelper.jsonToString(content, "endTime");
        
        // Appends to curUserBlockInfoList, so calling this on a fresh instance before a parse or
        // the setter throws NullPointerException.
        curUserBlockInfoList.add(itemUserBlockInfo);
    }

}
