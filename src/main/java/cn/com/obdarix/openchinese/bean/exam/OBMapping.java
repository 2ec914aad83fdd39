/*
 * Holds a mapping made of lower and upper bounds as doubles, an integer default value and a list
 * of OBMapEntry key/value pairs. All of these are set and read without checks.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBMapping extends Model<String> {
	private double mLowerBound;
	/**
	 * OBHomeworkExam.getExamTotalPoint narrows this value to float and adds it to the exam total.
	 * Nothing checks it against the lower bound.
	 */
	private double mUpperBound;
	private int mDefualtValue;
	private ArrayList<OBMapEntry>mapEntries;
	
	
	public double getmLowerBound() {
		return mLowerBound;
	}
	public void setmLowerBound(double mLowerBound) {
		this.mLowerBound = mLowerBound;
	}
	public double getmUpperBound() {
		return mUpperBound;
	}
	public void setmUpperBound(double mUpperBound) {
		this.mUpperBound = mUpperBound;
	}
	public int getmDefualtValue() {
		return mDefualtValue;
	}
	public void setmDefualtValue(int mDefualtValue) {
		this.mDefualtValue = mDefualtValue;
	}
	public ArrayList<OBMapEntry> getMapEntries() {
		return mapEntries;
	}
	public void setMapEntries(ArrayList<OBMapEntry> mapEntries) {
		this.mapEntries = mapEntries;
	}
	
}
