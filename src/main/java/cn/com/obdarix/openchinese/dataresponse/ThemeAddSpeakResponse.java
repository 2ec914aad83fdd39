/*
 * Reads one speaking-state integer from the Data object of a response into mState, exposed through
 * getCurSpeakState.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 添加论题发言输出数据解析类
 * 
 */
public class ThemeAddSpeakResponse extends JsonAndXmlBusinessResponse {

	// 存放数据的状态
	public int mState;

	public ThemeAddSpeakResponse() {
		super();
	}

	public ThemeAddSpeakResponse(String content) {
		super(content);
	}

	/**
	 * 获取发言的状态
	 * 
	 * @return
	 */
	public int getCurSpeakState() {
		return mState;
	}

	// ***************************************************
	// 解析数据
	// ***************************************************

	@Override
	public void parseJsonDataObject(JSONObject data) {
		// Calls the superclass parseDataToObject, not the override in this class.
		super.parseDataToObject(data);

	}

	// 解析json对象到相关实例
	@Override
	public void parseDataToObject(JSONObject data) {

		// 读取数据
		JSONObject mDataJson = JsonHelper.getSubObject(data, "Data");
		// When there is no Data object, mState is untouched and stays 0 if nothing was parsed
		// before.
		if (mDataJson != null) {
			dataCurSpeakState(mDataJson);
		}
	}

	// 读取发言的状态
	public void dataCurSpeakState(JSONObject data) {
		mState = JsonHelper.jsonToInt(data, "jSpeakState");
	}

}
