/*
 * Describes one study material entry with numbering, ids, names, dates, size in kilobytes,
 * address, page count and study status, plus a list of OBDocAdjunct attachments that stays null
 * until a caller assigns it.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;
import java.util.Date;

public class DocItem extends Model<String> {

	/** 序号 */
	public int rowNum;
	/** 材料ID */
	public int docId;
	/** 材料名字 */
	public String docName;
	/** 上传人 */
	public String docAutherName;
	/** 上传人id */
	public int docAuthorId;
	/** 创建日期 */
	public Date docCreateDate;
	/** 上传日期 */
	public Date docUploadDate;
	/** 材料大小(kb) */
	public int docSize;
	/** 材料URL */
	public String docUrl;
	/** 材料页数 */
	public int docPageSize;
	/** 文档状态0未学习，1已学习 */
	public int docStudyStatus;
	/** 附件列表 */
	public ArrayList<OBDocAdjunct> mDocList;
}
