/*
 * Describes a client version offered for update: download size, name, number, download address and
 * update notes, all private and reached through getter and setter pairs.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBVersionInfo extends Model<String>  {

	private String mVersionSize; // 客户端版本下载文件大小

	/**
	 * The name and number start at 1.0 and 1, so an object built without setters still reports a
	 * version, while size, address and notes start null.
	 */
	private String mVersionName = "1.0"; // 客户端版本名

	private int mVersionNum = 1; // 客户端版本号

	private String mVersionURL; // 客户端下载文件URL

	private String mVersionUpataContent;// 客户端升级信息

	public String getmVersionSize() {
		return mVersionSize;
	}

	public void setmVersionSize(String mVersionSize) {
		this.mVersionSize = mVersionSize;
	}

	public String getmVersionName() {
		return mVersionName;
	}

	/**
	 * This is the same plain assignment as the other setters, with no check on the name.
	 */
	public void setmVersionName(String name) {
		mVersionName = name;
	}

	public int getmVersionNum() {
		return mVersionNum;
	}

	public void setmVersionNum(int mVersionNum) {
		this.mVersionNum = mVersionNum;
	}

	public String getmVersionURL() {
		return mVersionURL;
	}

	public void setmVersionURL(String mVersionURL) {
		this.mVersionURL = mVersionURL;
	}

	public String getmVersionUpataContent() {
		return mVersionUpataContent;
	}

	public void setmVersionUpataContent(String mVersionUpataContent) {
		this.mVersionUpataContent = mVersionUpataContent;
	}

}
