/*
 * Builds a list of ThemeList entries from the Data array of a response, plus a total from the
 * totalCount key. parseDataToObject resets the list and total, then calls dataToThemeFormat for
 * each element. That method reads id, name and categoryThemeCount and appends one entry to the
 * shared list. parseJsonDataObject forwards to the superclass parseDataToObject.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.ThemeList;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取论题的响应解析类
 */
public class ThemeClassResponse extends JsonAndXmlBusinessResponse {

	// 存放数据的集合
    ExtArrayList<ThemeList> curThemeList; 
    
	/**
	 * Read from the totalCount key on each parse; it can differ from the number of entries
	 * actually listed.
	 */
	public int totalCount = 0;
	public ThemeClassResponse()
    {
        super(); 
    }
	
	public ThemeClassResponse(String content)
    {
        super(content);        
    }
	


	/**
     * 获取论题列表
     */
    public ExtArrayList<ThemeList> getCurThemeList()
    {
        return curThemeList; 
    }

    
    public int getThemeTotalCount()
    {
        return totalCount; 
    }
    
    /**
     * 设置论题列表
     * 
     * @param curThemeList
     */
    public void setCurThemeList(ExtArrayList<ThemeList> curThemeList)
    {
        this.curThemeList = curThemeList;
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
        // 初始化解析数据
        curThemeList = new ExtArrayList<ThemeList>();
        totalCount = JsonHelper.jsonToInt(data, "totalCount");

        // 读取数据
        JSONArray rowsArray = JsonHelper.getSubArrayObject(data, "Data");
        // Absent Data leaves an empty list, not null.
        if (rowsArray != null)
        {
            for (int i = 0; i <rowsArray.length(); i++)
            {
                try
                {
                    // A JSONException is wrapped in BarException with the original cause; a
                    // non-object element raises an uncaught ClassCastException.
                    dataToThemeFormat((JSONObject)rowsArray.get(i));
                }
                catch (JSONException e)
                {
                    throw new BarException("解析SubItems出错", e);
                }
            }
        }
    }


    // json数据到论题列表项
    public void dataToThemeFormat(JSONObject data)
    {
        ThemeList itemThemeList =  new ThemeList();

        itemThemeList.jThemeID = JsonHelper.jsonToString(data, "id");
        itemThemeList.jThemeName = JsonHelper.jsonToString(data, "name");
        // jSpeakCount is filled from the categoryThemeCount key.
        itemThemeList.jSpeakCount = JsonHelper.jsonToInt(data, "categoryThemeCount");
        // Requires the list created by parseDataToObject or the setter, otherwise it throws
        // NullPointerException.
        curThemeList.add(itemThemeList);
    }

    
	
}
