/*
 * Pairs an integer map key with an integer map value, and OBMapping holds a list of these entries.
 * Both fields stay 0 until set.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBMapEntry extends Model<String> {
	private int mMapkey;
	private int mMapValue;
	public int getmMapkey() {
		return mMapkey;
	}
	public void setmMapkey(int mMapkey) {
		this.mMapkey = mMapkey;
	}
	public int getmMapValue() {
		return mMapValue;
	}
	public void setmMapValue(int mMapValue) {
		this.mMapValue = mMapValue;
	}
	
	
}
