/*
 * Holds a list of session identifier records for a result context, kept as the same list reference
 * that was set.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBResultContext extends Model<String> {
	private ArrayList<OBResultSessionID> sessionIDs;

	public ArrayList<OBResultSessionID> getSessionIDs() {
		return sessionIDs;
	}

	public void setSessionIDs(ArrayList<OBResultSessionID> sessionIDs) {
		this.sessionIDs = sessionIDs;
	}

}
