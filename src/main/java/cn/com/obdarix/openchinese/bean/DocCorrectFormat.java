/*
 * Holds one document record, with id, title, author name and id, body text, date, file address and
 * study status, all as public fields with no logic.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class DocCorrectFormat extends Model<String> {

	public int docID;
	public String docTitle;
	public String docAuthor;
	public String docContent;
	public Date docDate;
	public String docFileUrl;
	public int docAuthorId;
	public int docStudyStatus;// 文档状态0未学习，1已学习
	
}
