/*
 * Turns a JSON response into a list of ThemeCategory entries and a record total. parseDataToObject
 * creates a fresh list, reads totalRecords into totalCount and hands each Data element to
 * dataToThemeFormat. That method builds one category and appends it to the shared list, so it
 * depends on the list existing first. parseJsonDataObject hands the data to the superclass
 * parseDataToObject.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.ThemeCategory;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取论题自定义收藏分类的响应解析类
 */
public class ThemeCategoryListResponse extends JsonAndXmlBusinessResponse {

	// 存放数据的集合
    ExtArrayList<ThemeCategory> curThemeList; 
    
	/**
	 * Taken from the totalRecords key, independent of the number of rows in Data.
	 */
	public int totalCount = 0;
	public ThemeCategoryListResponse()
    {
        super(); 
    }
	
	public ThemeCategoryListResponse(String content)
    {
        super(content);        
    }
	


	/**
     * 获取收藏分类列表
     */
    public ExtArrayList<ThemeCategory> getCurThemeCategoryList()
    {
        return curThemeList; 
    }

    
    public int getThemeCategoryTotalCount()
    {
        return totalCount; 
    }
    
    /**
     * 设置收藏分类列表
     * 
     * @param curThemeList
     */
    public void setCurThemeCategoryList(ExtArrayList<ThemeCategory> curThemeList)
    {
        this.curThemeList = curThemeList;
    }
    
    // ***************************************************
    // 解析数据
    // ***************************************************

    @Override
    public void parseJsonDataObject(JSONObject data)
    {
        // Binds to the superclass implementation, so this class's list parsing is not run by this
        // call.
        super.parseDataToObject(data); 

    }

    // 解析json对象到相关实例
    @Override
    public void parseDataToObject(JSONObject data)
    {
        // 初始化解析数据
        curThemeList = new ExtArrayList<ThemeCategory>();
        totalCount = JsonHelper.jsonToInt(data, "totalRecords");

        // 读取数据
        JSONArray rowsArray = JsonHelper.getSubArrayObject(data, "Data");
        // When no Data array is obtained, the list is left empty rather than null.
        if (rowsArray != null)
        {
            for (int i = 0; i <rowsArray.length(); i++)
            {
                try
                {
                    // A JSONException is rethrown as BarException with its cause; a non-object
                    // element ends the loop with an uncaught ClassCastException.
                    dataToThemeFormat((JSONObject)rowsArray.get(i));
                }
                catch (JSONException e)
                {
                    throw new BarException("解析SubItems出错", e);
                }
            }
        }
    }


    // json数据到收藏分类列表项
    public void dataToThemeFormat(JSONObject data)
    {
        ThemeCategory itemThemeCategory =  new ThemeCategory();

        itemThemeCategory.id= JsonHelper.jsonToString(data, "id");
 

        itemThemeCategory.pid = JsonHelper.jsonToString(data, "pid");
        itemThemeCategory.app = JsonHelper.jsonToString(data, "app");
        // Some JSON keys are renamed on the way in: name, createUser, createTime and
        // createUserName feed the jCategory fields, while id, pid, app and status keep their
        // names.
        itemThemeCategory.jCategoryName = JsonHelper.jsonToString(data, "name");
        itemThemeCategory.jCategoryAuthorID = JsonHelper.jsonToString(data, "createUser");
        itemThemeCategory.jCategoryCreatTime = JsonHelper.jsonToString(data, "createTime");
        itemThemeCategory.status= JsonHelper.jsonToString(data, "status");
        itemThemeCategory.jCategoryAuthorName= JsonHelper.jsonToString(data, "createUserName");
        itemThemeCategory.jCategoryThemeCountt=JsonHelper.jsonToInt(data, "categoryThemeCount");

        
        
        
       // Needs curThemeList created beforehand; called directly on a fresh instance, it throws
       // NullPointerException.
       curThemeList.add(itemThemeCategory);
    }

    
	
}
