/*
 * Plain record of one playback counting entry, holding user, student and course codes, a count and
 * its type, start time, lock-screen total, latest click offset and video id.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

public class CountScore extends Model<String> {

	public String UserId;
	public String StudentCode;
	public String CourseCode;
	public int TotalCount;
	public int CountType;
	public long StartTime;        //开始播放Unix时间戳。
	public int lockScreenTime;    //锁屏总时长
	public long nearClick;        //最新点击距离开播时间

	public String VideoId;       //videoid
	

	 @Override
	public String toString() {
		// Builds one key=value chain with each label wrapped in '=' signs, e.g.
		// userid=u1=studentcode=s1=CourseCode=..., and any null string field shows as the text
		// null.
		String countInfo=
				"userid="+UserId+
				"=studentcode="+
				StudentCode+
				"=CourseCode="+
				CourseCode+
				"=TotalCount="+
				TotalCount+
				"=CountType="+
				CountType+
				"=StartTime="+
				StartTime+
				"=lockScreenTime="+
				lockScreenTime+
				"=nearClick="+
				nearClick+
				"=VideoId="+
				VideoId;
		return countInfo;
	}
}
