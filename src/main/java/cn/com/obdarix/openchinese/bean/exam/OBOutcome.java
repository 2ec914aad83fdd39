/*
 * Mutable holder for an outcome that OBHomeworkQestion keeps in a list. It holds an identifier, a
 * cardinality, a boolean base type, an integer normal maximum and minimum, and a list of
 * OBDefaultValue objects. Unlike OBOutComeDeclaration, it stores the base type as a boolean rather
 * than a String. Fields are set and read directly without checks, and the list is kept by
 * reference.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBOutcome extends Model<String> {
	private String mDentifier;
	private String mCardinality;
	private boolean mBaseType;
	private int mNormalMaxmun;
	private int mNormalMinmun;
	private ArrayList<OBDefaultValue>mDefaultValues;
	
	
	public String getmDentifier() {
		return mDentifier;
	}
	public void setmDentifier(String mDentifier) {
		this.mDentifier = mDentifier;
	}
	public String getmCardinality() {
		return mCardinality;
	}
	public void setmCardinality(String mCardinality) {
		this.mCardinality = mCardinality;
	}
	public boolean ismBaseType() {
		return mBaseType;
	}
	public void setmBaseType(boolean mBaseType) {
		this.mBaseType = mBaseType;
	}
	public int getmNormalMaxmun() {
		return mNormalMaxmun;
	}
	public void setmNormalMaxmun(int mNormalMaxmun) {
		this.mNormalMaxmun = mNormalMaxmun;
	}
	public int getmNormalMinmun() {
		return mNormalMinmun;
	}
	public void setmNormalMinmun(int mNormalMinmun) {
		this.mNormalMinmun = mNormalMinmun;
	}
	public ArrayList<OBDefaultValue> getmDefaultValues() {
		return mDefaultValues;
	}
	public void setmDefaultValues(ArrayList<OBDefaultValue> mDefaultValues) {
		this.mDefaultValues = mDefaultValues;
	}
	
}
