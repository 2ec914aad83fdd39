/*
 * Reads login identity fields and a list of profession entries from a JSON response.
 * parseDataToObject stores the jUserID, jID and jUserTypeLms strings, then maps each element of
 * the Data array through dataTomProfession and appends the result to mProfessions. The getters
 * only return what the last parse stored.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.OBUserProfessionItem;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录数据解析类
 *
 */
public class LoginResponse extends JsonAndXmlBusinessResponse {

	private String mUserId;
	private String mUserBaseID;
	private String mUserRole;

	private ExtArrayList<OBUserProfessionItem> mProfessions; // Items的列表

	public String getmUserBaseID() {
		return mUserBaseID;
	}

	public String getmUserRole() {
		return mUserRole;
	}

	public LoginResponse() {
		super();
	}

	public LoginResponse(String content) {
		super(content);
	}

	// 解析json对象到相关实例
	@Override
	public void parseDataToObject(JSONObject data) {
		// Recreated on each parse, so earlier entries are dropped and the list is empty, not null,
		// when Data is absent.
		mProfessions = new ExtArrayList<OBUserProfessionItem>();
		mUserId = JsonHelper.jsonToString(data, "jUserID");
		mUserBaseID = JsonHelper.jsonToString(data, "jID");
		mUserRole = JsonHelper.jsonToString(data, "jUserTypeLms");

		// 读取数据
		JSONArray rowsArray = JsonHelper.getSubArrayObject(data, "Data");
		if (rowsArray != null) {
			for (int i = 0; i < rowsArray.length(); i++) {
				try {
					// Non-object elements throw an uncaught ClassCastException; a JSONException is
					// rethrown as BarException with the original cause.
					OBUserProfessionItem item = dataTomProfession((JSONObject) rowsArray
							.get(i));
					mProfessions.add(item);
				} catch (JSONException e) {
					throw new BarException("解析SubItems出错", e);
				}
			}
		}
	}

	/**
	 * Builds one entry without touching mProfessions; adding it to the list is left to the caller.
	 */
	public OBUserProfessionItem dataTomProfession(JSONObject data) {
		OBUserProfessionItem item = new OBUserProfessionItem();
		item.jProfessionStatus = JsonHelper.jsonToString(data,
				"jProfessionStatus");
		item.jProfessionName = JsonHelper.jsonToString(data, "jProfessionName");
		item.jStudentCode = JsonHelper.jsonToString(data, "jStudentCode");
		return item;
	}

	public String getmUserId() {
		return this.mUserId;
	}

	public ExtArrayList<OBUserProfessionItem> getmProfessions() {
		return this.mProfessions;
	}

}
