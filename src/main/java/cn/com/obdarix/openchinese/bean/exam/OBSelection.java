/*
 * Selection settings: how many entries are chosen, and whether the same entry may appear in the
 * list more than once.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBSelection extends Model<String> {

	private int mSelected;//选择了几个
	private boolean mWithReplacement;//目前是否保持原样。列表中答案是否可能出现多次

	public int getmSelected() {
		return mSelected;
	}

	public void setmSelected(int mSelected) {
		this.mSelected = mSelected;
	}

	public boolean ismWithReplacement() {
		return mWithReplacement;
	}

	public void setmWithReplacement(boolean mWithReplacement) {
		this.mWithReplacement = mWithReplacement;
	}

}
