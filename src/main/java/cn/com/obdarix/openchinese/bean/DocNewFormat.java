/*
 * Pairs a document's id, title, author, date and study status with one attached file's address,
 * name, type and upload date, as public fields without behaviour.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class DocNewFormat  extends Model<String>{
	public int docID;
	public String docTitle;
	public String docAuthor;
	public Date docDate;
	public int docAuthorId;
	public int docStudyStatus;// 文档状态0未学习，1已学习
	public String fileUrl;
	public String fileName;
	public String fileType;
	public Date fileUploadDate;
}
