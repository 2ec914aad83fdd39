/*
 * Public-field holder for one course video in a list; parsers such as
 * GetPubCourseListResponse.dataToCourse fill only some fields, and the others stay at 0 or null.
 */
package cn.com.obdarix.openchinese.bean;

import java.util.Date;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 课程视频
 */
public class VideoItem extends Model<String> {

	public int rowNum;
	public int videoId;
	public String videoName;
	public String videoUrl;
	public int videoSize;
	public int videoTime;            //视频时长
	public int videoStudyStatus;     //学习状态
	public Date VideoUploadDate;
	public Date VideoCreateDate;
	public int VideoAuthorID;
	public String videoAuthorName;
	public String VideoPicUrl;
	public String VideoPlayCount;
}
