/*
 * Holds a user's current profession name, student code, profession status and user id, all as
 * public strings.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 用户当前专业的Model
 * */
public class OBUserProfessionItem extends Model<String> {

	//用户专业名称
	public String  jProfessionName;

	public String  jStudentCode;
	
	//用户专业状态
	public String  jProfessionStatus;  
	//用户ID
	public String  jUserID;
}
