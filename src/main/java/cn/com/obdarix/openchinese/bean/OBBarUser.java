/*
 * Holds a user's login and profile fields plus profession data that is kept as a list but exposed
 * as one item.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBBarUser extends Model<String> {

	public String userName;
	public String faceUrl;
	public String token;
	public String userId;
	public String userRoleType;      //学生用户角色类型。
	public String nickname;
	public String password;          //登录密码。
	public String userBaseID;
	
	public ArrayList<OBUserProfessionItem> mProfession;
	
	/**
	 * Returns the first entry, or null when the list is unset or empty.
	 */
	public OBUserProfessionItem getmProfession() {
		if(mProfession!=null&&mProfession.size()>0){
			return mProfession.get(0);
		}
		return null;
	}
	/**
	 * Replaces the whole list with a new one holding only obj, so passing null gives a one-element
	 * list and the getter then returns null.
	 */
	public void setProfession(OBUserProfessionItem obj){
		mProfession   =    new  ArrayList<OBUserProfessionItem>();
		mProfession.add(obj);
	}
}
