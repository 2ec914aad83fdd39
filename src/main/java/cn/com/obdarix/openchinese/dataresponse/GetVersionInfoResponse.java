/*
 * Extracts version-update details from the first element of the data array into an OBVersionInfo.
 * parseDataToObject always replaces mInfo with a fresh object, so getVersionInfo returns non-null
 * after any parse; parseJsonDataObject forwards to the superclass parsing.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.OBVersionInfo;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新数据解析类
 *
 */
public class GetVersionInfoResponse extends JsonAndXmlBusinessResponse{

	OBVersionInfo mInfo;
	
	public GetVersionInfoResponse()
    {
        super(); 
    }
	
	public GetVersionInfoResponse(String content)
    {
        super(content);        
    }
	

	/**
     * 获取版本信息
     */
    public OBVersionInfo getVersionInfo()
    {
        return mInfo; 
    }
	
    // ***************************************************
    // 解析数据
    // ***************************************************

    @Override
    public void parseJsonDataObject(JSONObject data)
    {
        super.parseDataToObject(data); 

    }

    // 解析json对象到相关实例
    @Override
    public void parseDataToObject(JSONObject data)
    {
     
        JSONArray rowsArray = JsonHelper.getSubArrayObject(data, "data");
        mInfo = new OBVersionInfo();
        // An absent or empty array leaves mInfo with its default values; only index 0 is read and
        // any further elements are ignored.
        if (rowsArray != null && rowsArray.length() > 0)
        {
         try {
        	
			JSONObject object = rowsArray.getJSONObject(0);
			mInfo.setmVersionNum(JsonHelper.jsonToInt(object, "OBVersionNum"));
			mInfo.setmVersionName(JsonHelper.jsonToString(object, "OBVersionName"));
			mInfo.setmVersionURL(JsonHelper.jsonToString(object, "OBVersionURL"));
			mInfo.setmVersionUpataContent(JsonHelper.jsonToString(object, "OBVersionContent"));
			mInfo.setmVersionSize(JsonHelper.jsonToString(object, "OBVersionSize"));
			
			} catch (JSONException e) {
				// The exception is printed and swallowed, leaving mInfo with whichever setters ran
				// before the failure.
				e.printStackTrace();
			}
        }
    }


}
