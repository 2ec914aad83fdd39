/*
 * One blank of a fill-in question: its response identifier and the expected answer length, each
 * stored as given through a getter and setter.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 填空题的一个空
 */
public class OBTextEntryInteraction extends Model<String> {
	private String mID;             // responseIdentifier
	/**
	 * Stays 0 until setExpectedLength is called.
	 */
	private int expectedLength;

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public int getExpectedLength() {
		return expectedLength;
	}

	public void setExpectedLength(int expectedLength) {
		this.expectedLength = expectedLength;
	}
}
