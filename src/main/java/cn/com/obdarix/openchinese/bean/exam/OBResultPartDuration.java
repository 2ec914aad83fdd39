/*
 * Holds one integer duration for a part of a test session, defaulting to 0.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBResultPartDuration extends Model<String> {
	private int mDuration;

	public int getmDuration() {
		return mDuration;
	}

	public void setmDuration(int mDuration) {
		this.mDuration = mDuration;
	}

}
