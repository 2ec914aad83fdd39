/*
 * Saved state for one item: its id plus lists of value and score entries. Unlike most classes in
 * this package, it does not extend Model. The lists are stored and returned by reference and stay
 * null until set.
 */
package cn.com.obdarix.openchinese.bean.exam;

import java.util.ArrayList;

public class OBQeustionSaveItem {
	private String mItemId;
	private ArrayList<OBQeustionValue>mValues;
	private ArrayList<OBQeustionScore>mScores;
	public String getmItemId() {
		return mItemId;
	}
	public void setmItemId(String mItemId) {
		this.mItemId = mItemId;
	}
	public ArrayList<OBQeustionScore> getmScores() {
		return mScores;
	}
	public void setmScores(ArrayList<OBQeustionScore> mScores) {
		this.mScores = mScores;
	}
	public ArrayList<OBQeustionValue> getmValues() {
		return mValues;
	}
	public void setmValues(ArrayList<OBQeustionValue> mValues) {
		this.mValues = mValues;
	}
	
}
