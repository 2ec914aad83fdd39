/*
 * One value stored as a string together with its base type name, which starts empty rather than
 * null.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBValue extends Model<String> {
	private String mBaseType = "";
	private String mValue;// 值用字符来表示

	public String getmBaseType() {
		return mBaseType;
	}

	public void setmBaseType(String mBaseType) {
		this.mBaseType = mBaseType;
	}

	public String getmValue() {
		return mValue;
	}

	public void setmValue(String mValue) {
		this.mValue = mValue;
	}

}
