/*
 * Copies the Data object of a response into a ThemeDetail holding ids, names, an icon, an
 * introduction, a speak count, two attention flags and a creation time as a long.
 * parseDataToObject always replaces curThemeDetail with a new object, so the getter returns
 * non-null after any parse even if Data is missing. parseJsonDataObject forwards to the superclass
 * parseDataToObject, and setCurThemeList replaces the stored detail.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.ThemeDetail;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 获取论题详情的响应解析类
 */
public class ThemeDetailResponse extends JsonAndXmlBusinessResponse {

	// 论题详情
    private  ThemeDetail curThemeDetail; 
    
	public ThemeDetailResponse()
    {
        super(); 
    }
	
	public ThemeDetailResponse(String content)
    {
        super(content);        
    }
	


	/**
     * 获取论题详情
     */
    public ThemeDetail getCurThemeDetail()
    {
        return curThemeDetail; 
    }
    /**
     * 设置论题详情
     * 
     * @param curThemeDetail
     */
    public void setCurThemeList(ThemeDetail curThemeDetail)
    {
        this.curThemeDetail = curThemeDetail;
    }
    
    // ***************************************************
    // 解析数据
    // ***************************************************

    @Override
    public void parseJsonDataObject(JSONObject data)
    {
        // The super call runs the base implementation, not the mapping in this class.
        super.parseDataToObject(data); 

    }

  
    // 解析json对象到相关实例
   
    @Override
    public void parseDataToObject(JSONObject data)
    {
        // 初始化解析数据
    	curThemeDetail = new ThemeDetail();
       
        // 读取数据
        JSONObject themeDetail = JsonHelper.getSubObject(data, "Data"); 
        // Without a Data object, the new ThemeDetail keeps its default field values.
        if(themeDetail != null){
        	curThemeDetail.jThemeID=JsonHelper.jsonToString(themeDetail, "jThemeID");
        	curThemeDetail.jThemeName=JsonHelper.jsonToString(themeDetail, "jThemeName");
        	curThemeDetail.jThemeAuthorID=JsonHelper.jsonToString(themeDetail, "jThemeAuthorID");
        	curThemeDetail.jThemeAuthorName=JsonHelper.jsonToString(themeDetail, "jThemeAuthorName");
        	// Some keys differ from field names: the icon comes from jThemeAuthorIconUrl, the
        	// introduction from jThemeAuthorIntroduce and the speak count from
        	// jThemeAuthorSpeakCount.
        	curThemeDetail.jThemeAuthorIcon=JsonHelper.jsonToString(themeDetail, "jThemeAuthorIconUrl");
        	curThemeDetail.jThemeIntroduce=JsonHelper.jsonToString(themeDetail, "jThemeAuthorIntroduce");
        	curThemeDetail.jSpeakCount=JsonHelper.jsonToInt(themeDetail, "jThemeAuthorSpeakCount");
        	curThemeDetail.jIsAttentionByCurrentUser=JsonHelper.jsonToBoolean(themeDetail, "jIsAttentionByCurrentUser");
        	curThemeDetail.jIsAttentionByCurrentUserFixed=JsonHelper.jsonToBoolean(themeDetail, "jIsAttentionByCurrentUserFixed");
        	// jThemeCreateDate is converted to a long by jsonToDateLong.
        	curThemeDetail.jThemeCreateData=JsonHelper.jsonToDateLong(themeDetail, "jThemeCreateDate");
        }
    }
    
	
}
