/*
 * Tracks one downloadable course file: ids, name, address, upload time, size and progress figures,
 * type, download and study states, and start and end positions.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBDownloadFile extends Model<String>{
	public String studentCode;
	public String userId;
	public String courseId;
	public String courseName;
	public String fileId;
	public String fileName;
	public String fileUrl;
	public long uploadData;
	public int    fileSize;
	public int DataSize;
	public int RemainSize;
	public int PrgogressRate;
	public int RemainRate;
	public int RemainTime;
	/*
	 * type{1,视频,2:文档}
	 */
	public int fileType;
	/*
	 * 0：未下载
	 * 
	 * 1:下载中
	 * 
	 * 2:下载完成
	 * 
	 * 3:下载暂停
	 */
	public int fileStatus;
	
	/*
	 * 0：已学习
	 * 
	 * 1：未学习
	 */
	public int fileSecondStatus;
	
	/**
	 * The positions are ints, so offsets above Integer.MAX_VALUE cannot be held.
	 */
	public int fileStartPos;
	public int fileEndPos;
}
