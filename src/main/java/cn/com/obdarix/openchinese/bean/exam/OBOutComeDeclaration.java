/*
 * Mutable holder for an outcome declaration: identifier, cardinality and base type as Strings, an
 * integer normal max and min, and a list of OBDefaultValue objects. The setters accept any values,
 * so nothing keeps the min at or below the max. The default value list is stored and returned by
 * reference and stays null until set. OBAssessmentItem keeps a list of these declarations.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBOutComeDeclaration extends Model<String>{
	private String mIdentifier;
	private String mCardinality;
	private String mBaseType;
	private int mNormalMax;
	private int mNormalMin;
	private ArrayList<OBDefaultValue> defaultValues;

	
	public String getmIdentifier() {
		return mIdentifier;
	}


	public void setmIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}


	public String getmCardinality() {
		return mCardinality;
	}


	public void setmCardinality(String mCardinality) {
		this.mCardinality = mCardinality;
	}


	public String getmBaseType() {
		return mBaseType;
	}


	public void setmBaseType(String mBaseType) {
		this.mBaseType = mBaseType;
	}


	public int getmNormalMax() {
		return mNormalMax;
	}


	public void setmNormalMax(int mNormalMax) {
		this.mNormalMax = mNormalMax;
	}


	public int getmNormalMin() {
		return mNormalMin;
	}


	public void setmNormalMin(int mNormalMin) {
		this.mNormalMin = mNormalMin;
	}


	public ArrayList<OBDefaultValue> getDefaultValues() {
		return defaultValues;
	}


	public void setDefaultValues(ArrayList<OBDefaultValue> defaultValues) {
		this.defaultValues = defaultValues;
	}
	
	
}
