package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

/**
 * One question's expected response: its identifier, value type, cardinality, correct answers and
 * score mappings. Nothing checks the strings against the values listed beside the fields.
 */
public class OBResponseDeclareation extends Model<String> {
	private String mIdentifier;// 题目的唯一标识符
	private String mBaseType;// boolean,directedPair, duration, file, float,
								// identifier, integer, intOrIdentifier, pair,
								// point, string,(Numeric, small range.
								// IDENTIFIER,)Base-type which serves as the unit
								// of alphabetic or value set (Score shall be
								// float)
	private String mCardinality;// 值域：single,multiple,ordered,record,给出可接受的结果用户可能会产生多少类型的值，一个简单的交互将可能有一个单一的回应，或者也可能有多种（结果如矩阵）。对于有序的反应，它是任何顺序都是重要
	/**
	 * Null until set. The getter returns this same list rather than a copy, so edits through it
	 * change the declaration.
	 */
	private ArrayList<OBCorrectResponse> mResponses;// 正确答案
	/**
	 * Null until set, like mResponses.
	 */
	private ArrayList<OBMapping> mObMappings;

	public String getmIdentifier() {
		return mIdentifier;
	}

	public void setmIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}

	public String getmBaseType() {
		return mBaseType;
	}

	public void setmBaseType(String mBaseType) {
		this.mBaseType = mBaseType;
	}

	public String getmCardinality() {
		return mCardinality;
	}

	public void setmCardinality(String mCardinality) {
		this.mCardinality = mCardinality;
	}

	public ArrayList<OBCorrectResponse> getmResponses() {
		return mResponses;
	}

	public void setmResponses(ArrayList<OBCorrectResponse> mResponses) {
		this.mResponses = mResponses;
	}

	public ArrayList<OBMapping> getmObMappings() {
		return mObMappings;
	}

	public void setmObMappings(ArrayList<OBMapping> mObMappings) {
		this.mObMappings = mObMappings;
	}

}
