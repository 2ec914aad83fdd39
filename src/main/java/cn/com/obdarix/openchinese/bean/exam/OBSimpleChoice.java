/*
 * A simple choice with a display string and an integer identifier, which defaults to 0 when never
 * set.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBSimpleChoice extends Model<String> {
	private String mNameP;
	private int mIdentifier;

	public String getmNameP() {
		return mNameP;
	}

	public void setmNameP(String mNameP) {
		this.mNameP = mNameP;
	}

	public int getmIdentifier() {
		return mIdentifier;
	}

	public void setmIdentifier(int mIdentifier) {
		this.mIdentifier = mIdentifier;
	}

}
