/*
 * Holds the text of one question stem as a single string with a getter and setter, next to the
 * inherited row id.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 题干内容
 */
public class OBQestionContent extends Model<String> {
	private String mContent;

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
}
