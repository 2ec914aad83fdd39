/*
 * Test-level result: identifier, datestamp and list of test sessions. getSubmitPoint does not read
 * these, so outcomes stored in test sessions are not part of the submitted score.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;
import java.util.Date;

public class OBResultTestResult extends Model<String> {
	private String mIdentifier;
	private Date mDatestamp;
	private ArrayList<OBResultTestSession> mTSessions;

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

	public ArrayList<OBResultTestSession> getmTSessions() {
		return mTSessions;
	}

	public void setmTSessions(ArrayList<OBResultTestSession> mTSessions) {
		this.mTSessions = mTSessions;
	}

}
