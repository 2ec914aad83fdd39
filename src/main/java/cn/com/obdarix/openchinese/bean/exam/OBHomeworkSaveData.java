/*
 * Holds saved homework data: an integer total point value and a list of per-item
 * OBQeustionSaveItem entries. Both are stored by reference and returned unchanged, with no checks.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBHomeworkSaveData extends Model<String>{
	 private int mTotalPoint;
	 private ArrayList<OBQeustionSaveItem> mSaveItems;
	public int getmTotalPoint() {
		return mTotalPoint;
	}
	public void setmTotalPoint(int mTotalPoint) {
		this.mTotalPoint = mTotalPoint;
	}
	
	public ArrayList<OBQeustionSaveItem> getmSaveItems() {
		return mSaveItems;
	}
	public void setmSaveItems(ArrayList<OBQeustionSaveItem> mSaveItems) {
		this.mSaveItems = mSaveItems;
	}
	
}
