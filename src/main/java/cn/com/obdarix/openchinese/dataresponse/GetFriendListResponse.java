/*
 * Parses a friend list reply's "Data" array into FriendItem objects in mFriendItems.
 * parseDataToObject creates the list and sends each element to parseFriend. parseFriend reads the
 * id, name and icon, falling back to a second id key when the first gives no usable id.
 */
package cn.com.obdarix.openchinese.dataresponse;

import cn.com.obdarix.openchinese.bean.friend.FriendItem;
import cn.com.obdarix.openchinese.exception.BarException;
import cn.com.obdarix.openchinese.utils.ExtArrayList;
import cn.com.obdarix.openchinese.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendListResponse extends JsonAndXmlBusinessResponse{
	
	/**
	 * Null until parseDataToObject runs, then replaced with a new list on every parse.
	 */
	ExtArrayList<FriendItem> mFriendItems;

	public ExtArrayList<FriendItem> getFriendList() {
		return mFriendItems;
	}

	public GetFriendListResponse(){
		super();
	}
	
	public GetFriendListResponse(String jsonString) {
		super(jsonString);
	}
	
	@Override
	public void parseDataToObject(JSONObject json) {
		mFriendItems = new ExtArrayList<FriendItem>(); 
        JSONArray jsonArray = JsonHelper.getSubArrayObject(json, "Data");
		
        if(jsonArray != null)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                try {
                    FriendItem item = parseFriend((JSONObject)jsonArray.get(i));
                    mFriendItems.add(item);
                }
                catch (Exception e) {
                    throw new BarException("解析SubItems出错", e);
                }   
            }
        }
	}
	
	/**
	 * 解析朋友圈中的人物
	 */
	public FriendItem parseFriend(JSONObject object) {
		FriendItem item = new FriendItem();
		int userId = JsonHelper.jsonToInt(object, "jUserID");
		// A jUserID of -1 or 0 is treated as absent and jUserBaseID is read instead. For example,
		// jUserID 0 with jUserBaseID 42 stores 42, while jUserID 7 keeps 7 and ignores
		// jUserBaseID.
		if(userId == -1 || userId == 0) {
			userId = JsonHelper.jsonToInt(object, "jUserBaseID");
		}
		item.setmUserID(userId);
		item.setmUserName(JsonHelper.jsonToString(object, "jUserName"));
		item.setmUserIcon(JsonHelper.jsonToString(object, "jUserIcon"));
		return item;
	}
	
	
}
