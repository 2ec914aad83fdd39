/*
 * Session identifier pair: a source id with a preset default string, and an id that stays null
 * until set.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBResultSessionID extends Model<String> {
	private String mSourseId = "www.sourcehost.example";
	private String mID;

	public String getmSourseId() {
		return mSourseId;
	}

	public void setmSourseId(String mSourseId) {
		this.mSourseId = mSourseId;
	}

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

}
