/*
 * Fills a ThemeAuthorDetail from the Data object of a response. Author id, name, icon and
 * introduction are read as strings, theme and friend counts as ints, a friend flag as a boolean,
 * and a score from the jPersonalScore key. parseDataToObject creates a new detail object on each
 * call before reading, so the getter returns non-null once a parse has run; the setter can replace
 * it.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.theme.ThemeAuthorDetail;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 获取论题作者详细信息的响应解析类
 */
public class ThemeAuthorDetailResponse extends JsonAndXmlBusinessResponse {

	// 作者详细信息
	ThemeAuthorDetail curThemeAuthorDetail;

	public ThemeAuthorDetailResponse()
    {
        super(); 
    }
	
	public ThemeAuthorDetailResponse(String content)
    {
        super(content);        
    }
	


	/**
     * 获取作者详细信息
     */
    public ThemeAuthorDetail getCurThemeAuthorDetail()
    {
        return curThemeAuthorDetail; 
    }
    
    /**
     * 设置作者详细信息
     * 
     * @param curThemeAuthorDetail
     */
    public void setCurThemeAuthorDetail(ThemeAuthorDetail curThemeAuthorDetail)
    {
        this.curThemeAuthorDetail = curThemeAuthorDetail;
    }
    
    // ***************************************************
    // 解析数据
    // ***************************************************

    @Override
    public void parseJsonDataObject(JSONObject data)
    {
        // Goes to the superclass parseDataToObject, so the field mapping below is not run by this
        // call.
        super.parseDataToObject(data); 

    }

  
    // 解析json对象到相关实例
   
    @Override
    public void parseDataToObject(JSONObject data)
    {
        // 初始化解析数据
    	curThemeAuthorDetail = new ThemeAuthorDetail();
       
        // 读取数据
        JSONObject authorInfo = JsonHelper.getSubObject(data, "Data"); 
        curThemeAuthorDetail.jThemeAuthorID= JsonHelper.jsonToString(authorInfo, "jThemeAuthorID");
        curThemeAuthorDetail.jThemeAuthorName = JsonHelper.jsonToString(authorInfo, "jThemeAuthorName");
        curThemeAuthorDetail.jThemeAuthorIcon = JsonHelper.jsonToString(authorInfo, "jThemeAuthorIcon");
        curThemeAuthorDetail.jThemeAuthorIntroduce = JsonHelper.jsonToString(authorInfo, "jThemeAuthorIntroduce");
        curThemeAuthorDetail.jThemeCount= JsonHelper.jsonToInt(authorInfo, "jThemeCount");
        curThemeAuthorDetail.jFriendCount = JsonHelper.jsonToInt(authorInfo, "jFriendCount");
        curThemeAuthorDetail.jIsFriend=JsonHelper.jsonToBoolean(authorInfo, "jIsFriend");
        // mUserScore takes its value from the jPersonalScore key, not from a key matching the
        // field name.
        curThemeAuthorDetail.mUserScore =JsonHelper.jsonToInt(authorInfo, "jPersonalScore");

    }


    
	
}
