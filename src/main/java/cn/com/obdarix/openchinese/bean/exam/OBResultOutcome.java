/*
 * One scored outcome: a float value that getSubmitPoint adds to the total, an identifier
 * defaulting to SCORE, and a mastery value.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBResultOutcome extends Model<String> {
	/**
	 * Defaults to 0, so an outcome whose value is never set adds nothing to the sum.
	 */
	private float mValue;
	private String mIdentifier = "SCORE";
	private float mMasteryValue;

	public float getmValue() {
		return mValue;
	}

	public void setmValue(float mValue) {
		this.mValue = mValue;
	}

	public String getmIdentifier() {
		return mIdentifier;
	}

	public void setmIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}

	public float getmMasteryValue() {
		return mMasteryValue;
	}

	public void setmMasteryValue(float mMasteryValue) {
		this.mMasteryValue = mMasteryValue;
	}

}
