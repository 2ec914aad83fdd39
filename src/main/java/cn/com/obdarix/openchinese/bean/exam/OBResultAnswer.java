/*
 * Top level of a test result, grouping context records, test-level results and per-item results.
 * Each list is stored and returned as the same reference the caller passed in. getSubmitPoint
 * reads only the item results, walking each item's sessions and then each session's outcomes.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBResultAnswer extends Model<String> {
	private ArrayList<OBResultContext> mContexts;
	private ArrayList<OBResultTestResult> mResults;
	private ArrayList<OBResultItemResult> mItemResults;

	public ArrayList<OBResultContext> getmContexts() {
		return mContexts;
	}

	public void setmContexts(ArrayList<OBResultContext> mContexts) {
		this.mContexts = mContexts;
	}

	public ArrayList<OBResultTestResult> getmResults() {
		return mResults;
	}

	public void setmResults(ArrayList<OBResultTestResult> mResults) {
		this.mResults = mResults;
	}

	public ArrayList<OBResultItemResult> getmItemResults() {
		return mItemResults;
	}

	public void setmItemResults(ArrayList<OBResultItemResult> mItemResults) {
		this.mItemResults = mItemResults;
	}

	/**
	 * Sums every outcome value across items and sessions. For example, two items whose sessions
	 * hold outcomes 2.0, and 1.5 plus 0.5, give 4.0. With no items it returns 0. mItemResults and
	 * every nested list must be non-null, since size() is called on each directly.
	 */
	public float getSubmitPoint() {
		float resultPoint = 0;
		for (int i = 0; i < mItemResults.size(); i++) {
			OBResultItemResult itemResult = mItemResults.get(i);
			// On an item result, getmItemResults returns that item's session list, not further
			// item results.
			ArrayList<OBResultItemSession> itemSessions = itemResult
					.getmItemResults();
			for (int j = 0; j < itemSessions.size(); j++) {
				OBResultItemSession itemSession = itemSessions.get(j);
				ArrayList<OBResultOutcome> outcomes = itemSession
						.getmOutcomes();
				for (int k = 0; k < outcomes.size(); k++) {
					OBResultOutcome outcome = outcomes.get(k);
					resultPoint = resultPoint + outcome.getmValue();
				}
			}
		}
		return resultPoint;
	}
}
