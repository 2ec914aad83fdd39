/*
 * Describes one document attachment by name, address, type and upload date. The fields are private
 * and reached only through getter and setter pairs that read or write them with no checks.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class OBDocAdjunct extends Model<String> {

	// 附件名称
	private String mAdjunctName;

	// 附件对应URL
	private String mAdjunctUrl;

	// 附件类型
	private String mAdjunctType;

	// 附件上传时间
	private Date mUploadDate;

	public String getmAdjunctName() {
		return mAdjunctName;
	}

	public void setmAdjunctName(String mAdjunctName) {
		this.mAdjunctName = mAdjunctName;
	}

	public String getmAdjunctUrl() {
		return mAdjunctUrl;
	}

	public void setmAdjunctUrl(String mAdjunctUrl) {
		this.mAdjunctUrl = mAdjunctUrl;
	}

	public String getmAdjunctType() {
		return mAdjunctType;
	}

	public void setmAdjunctType(String mAdjunctType) {
		this.mAdjunctType = mAdjunctType;
	}

	/**
	 * The upload Date is returned and stored by reference, so callers share the same object rather
	 * than a copy.
	 */
	public Date getmUploadDate() {
		return mUploadDate;
	}

	public void setmUploadDate(Date mUploadDate) {
		this.mUploadDate = mUploadDate;
	}

}
