/*
 * Holds one string of rubric block text behind plain accessors.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBRubricBlock extends Model<String> {
	private String mP;// 直接交互区选项标签

	public String getmP() {
		return mP;
	}

	public void setmP(String mP) {
		this.mP = mP;
	}

}
