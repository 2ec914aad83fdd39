/*
 * Holds one block record: user id and level, start and end times as text, type, content count as
 * text, a send time, content, rule, and the user's icon and name.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class UserBlockInfo extends Model<String> {

	public String  jUserID;   //屏蔽人ID
	public int     jCode;    //屏蔽人级别
	public String   mStartTime;   //屏蔽开始时间
	public String   mEndTime;     //屏蔽期限
	public int    jType;	//屏蔽类型
	public String  jContent;   //屏蔽信息条数
	
	public  Date  jSendDateTime;
	public  String   content;
	public  String  mRule;
	public  String   jUserIcon;
	public  String   jUserName;
	
	
}
