/*
 * Reads a single comment-state integer from the Data object of a response into mState.
 * parseJsonDataObject passes the data to the superclass parsing rather than this override.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 评论回复输出数据解析类
 * 
 */
public class ThemeAddCommentResponse extends JsonAndXmlBusinessResponse {

	// 存放回复的状态
	public int mState;

	public ThemeAddCommentResponse() {
		super();
	}

	public ThemeAddCommentResponse(String content) {
		super(content);
	}

	/**
	 * 获取回复的状态
	 * 
	 * @return
	 */
	public int getCurCommentState() {
		return mState;
	}

	// ***************************************************
	// 解析数据
	// ***************************************************

	@Override
	public void parseJsonDataObject(JSONObject data) {
		super.parseDataToObject(data);

	}

	// 解析json对象到相关实例
	@Override
	public void parseDataToObject(JSONObject data) {
		// 读取数据
		JSONObject mDataJson = JsonHelper.getSubObject(data, "Data");
		// Without a Data object, mState keeps its previous value, which is 0 on a fresh instance.
		if (mDataJson != null) {
			dataCurCommentState(mDataJson);
		}
	}

	// 读取回复的状态
	public void dataCurCommentState(JSONObject data) {
		mState = JsonHelper.jsonToInt(data, "jCommentState");
	}

}
