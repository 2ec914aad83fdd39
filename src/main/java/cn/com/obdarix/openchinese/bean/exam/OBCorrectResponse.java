/*
 * Holds a correct response as a base-type String and an integer value, both read and written
 * directly through plain getters and setters.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBCorrectResponse extends  Model<String> {
private String mBaseType;
private int mValue;
public String getmBaseType() {
	return mBaseType;
}
public void setmBaseType(String mBaseType) {
	this.mBaseType = mBaseType;
}
public int getmValue() {
	return mValue;
}
public void setmValue(int mValue) {
	this.mValue = mValue;
}

}
