/*
 * Holds one course row: its position, id and name, selection and creation dates, counts of new and
 * total notices, exam tasks, PDFs and videos, and the first playback address.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class CourseItem extends Model<String> {

	public int rowNum;
	public int courseId;
	public String courseName;
	/** 课程选取时间 */
	public Date courseSelectDate;
	/** 课程创建时间 */
	public Date courseCreateDate;
	/** 更新条数 */
	public int newNoticeCount;
	public int newExamTaskCount;
	public int newPDFCount;
	public int newVideoCount;
	// 总条数
	public int noticeCount;
	public int examTaskCount;
	public int pdfCount;
	public int videoCount;
	
	//课程播放的首地址
	public String videoUrl;
}
