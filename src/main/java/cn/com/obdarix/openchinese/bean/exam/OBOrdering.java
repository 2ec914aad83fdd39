/*
 * Holds a single shuffle flag, which stays false until setmShuffle is called.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBOrdering extends Model<String> {
	private boolean mShuffle;

	public boolean ismShuffle() {
		return mShuffle;
	}

	public void setmShuffle(boolean mShuffle) {
		this.mShuffle = mShuffle;
	}
	
}
