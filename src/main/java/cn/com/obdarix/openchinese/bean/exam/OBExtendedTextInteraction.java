/*
 * Mutable holder for an extended text interaction: the identifier of the response it fills, plus
 * three integer settings for base, expected length and max string. The int fields stay 0 until a
 * setter runs, so a reader cannot tell an unset value from an explicit 0.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBExtendedTextInteraction extends Model<String> {
	
	private String mResponseIdentifier;
	private int mBase;
	private int mExpectedLength;
	private int mMaxString;
	public String getmResponseIdentifier() {
		return mResponseIdentifier;
	}
	public void setmResponseIdentifier(String mResponseIdentifier) {
		this.mResponseIdentifier = mResponseIdentifier;
	}
	public int getmBase() {
		return mBase;
	}
	public void setmBase(int mBase) {
		this.mBase = mBase;
	}
	public int getmExpectedLength() {
		return mExpectedLength;
	}
	public void setmExpectedLength(int mExpectedLength) {
		this.mExpectedLength = mExpectedLength;
	}
	public int getmMaxString() {
		return mMaxString;
	}
	public void setmMaxString(int mMaxString) {
		this.mMaxString = mMaxString;
	}
	

}
