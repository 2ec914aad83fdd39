/*
 * Wraps a list of OBValue entries. The setter keeps the caller's list reference, and the getter
 * returns it unchanged, or null until it is set.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBDefaultValue extends Model<String> {
	private ArrayList<OBValue> mValues;

	public ArrayList<OBValue> getmValues() {
		return mValues;
	}

	public void setmValues(ArrayList<OBValue> mValues) {
		this.mValues = mValues;
	}
	
}
