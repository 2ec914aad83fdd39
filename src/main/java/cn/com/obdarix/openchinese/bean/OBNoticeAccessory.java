/*
 * Plain holder for one notice attachment: file name, stored path, extension and last update time,
 * each read and written through its own getter and setter, plus the row id inherited from Model.
 */
package cn.com.obdarix.openchinese.bean;

import java.util.Date;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 通知附件
 */
public class OBNoticeAccessory extends Model<String> {

	private String mFileName;
	private String mFilePath;
	private String mType;        // 文件扩展名
	/**
	 * The Date is kept by reference, since neither accessor copies it, so changing the object
	 * returned by the getter changes this bean too.
	 */
	private Date mUpdateDate;

	public String getmFileName() {
		return mFileName;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public Date getmUpdateDate() {
		return mUpdateDate;
	}

	public void setmUpdateDate(Date mUpdateDate) {
		this.mUpdateDate = mUpdateDate;
	}
}
