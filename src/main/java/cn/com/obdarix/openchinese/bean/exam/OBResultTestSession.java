/*
 * A test session with a state string, per-part durations and outcomes, kept apart from
 * item-session outcomes.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBResultTestSession extends Model<String> {

	/**
	 * Starts empty rather than null, so the state can be read before it is set.
	 */
	private String mState = "";
	private ArrayList<OBResultPartDuration> mDurations;
	private ArrayList<OBResultOutcome> mOutcomes;

	public String getmState() {
		return mState;
	}

	public void setmState(String mState) {
		this.mState = mState;
	}

	public ArrayList<OBResultPartDuration> getmDurations() {
		return mDurations;
	}

	public void setmDurations(ArrayList<OBResultPartDuration> mDurations) {
		this.mDurations = mDurations;
	}

	public ArrayList<OBResultOutcome> getmOutcomes() {
		return mOutcomes;
	}

	public void setmOutcomes(ArrayList<OBResultOutcome> mOutcomes) {
		this.mOutcomes = mOutcomes;
	}

}
