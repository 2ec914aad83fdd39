/*
 * A response variable: an identifier plus the list of OBValue entries recorded for it, each value
 * stored as a string with its base type.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBResultResponseVariable extends Model<String> {
	private String mIdentifier;
	private ArrayList<OBValue> mValues;

	public String getmIdentifier() {
		return mIdentifier;
	}

	public void setmIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}

	public ArrayList<OBValue> getmValues() {
		return mValues;
	}

	public void setmValues(ArrayList<OBValue> mValues) {
		this.mValues = mValues;
	}

}
