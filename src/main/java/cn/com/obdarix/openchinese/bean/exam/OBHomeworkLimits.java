/*
 * Holds a homework's minimum and maximum time as two ints with accessors; values are stored
 * exactly as given, and no unit or range is applied here.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 作业的时间限制
 */
public class OBHomeworkLimits extends Model<String> {
	private int mMinTime;
	private int mMaxTime;

	public int getmMinTime() {
		return mMinTime;
	}

	public void setmMinTime(int mMinTime) {
		this.mMinTime = mMinTime;
	}

	public int getmMaxTime() {
		return mMaxTime;
	}

	public void setmMaxTime(int mMaxTime) {
		this.mMaxTime = mMaxTime;
	}
}
