/*
 * Result for one item: its identifier, a datestamp and the sessions recorded for it.
 * OBResultAnswer.getSubmitPoint walks these sessions to collect outcome scores.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;
import java.util.Date;

public class OBResultItemResult extends Model<String> {
	private String mIdentifier;// 条目本身的标识符
	private Date mDatestamp;// 返回结果的日期
	private ArrayList<OBResultItemSession> mItemSessions;

	public String getmIdentifier() {
		return mIdentifier;
	}

	public void setmIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}

	public Date getmDatestamp() {
		return mDatestamp;
	}

	public void setmDatestamp(Date mDatestamp) {
		this.mDatestamp = mDatestamp;
	}

	/**
	 * Despite the accessor name, this pair reads and writes the item's session list, the field
	 * mItemSessions.
	 */
	public ArrayList<OBResultItemSession> getmItemResults() {
		return mItemSessions;
	}

	public void setmItemResults(ArrayList<OBResultItemSession> mItemResults) {
		this.mItemSessions = mItemResults;
	}

}
