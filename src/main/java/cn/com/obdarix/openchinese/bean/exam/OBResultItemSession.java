/*
 * One session of an item result, holding state, attempt count, session and completion status, the
 * response variables given, and the outcomes that OBResultAnswer.getSubmitPoint adds up.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBResultItemSession extends Model<String> {

	/**
	 * Starts empty rather than null, so callers can read it before any state is stored.
	 */
	private String mState = "";// 条目对应的断点续传状态
	/**
	 * Defaults to one attempt, so a session created without setting this reports a count of one.
	 */
	private int mNunAttempts = 1;// 条目对应的尝试次数
	/**
	 * Defaults to final unless a caller sets another status.
	 */
	private String mSessionStatus = "final";// 每个输入最后会话提交的结果
	private String mCompletionStatus = "unkown";// 条目完成后的结果：not_attempted,unknown,
												// completed, or incomplete，
	private ArrayList<OBResultResponseVariable> mResponseVariables;
	/**
	 * Must be non-null before the score is summed, because getSubmitPoint calls size() on it; an
	 * empty list adds nothing.
	 */
	private ArrayList<OBResultOutcome> mOutcomes;

	public String getmState() {
		return mState;
	}

	public void setmState(String mState) {
		this.mState = mState;
	}

	public int getmNunAttempts() {
		return mNunAttempts;
	}

	public void setmNunAttempts(int mNunAttempts) {
		this.mNunAttempts = mNunAttempts;
	}

	public String getmSessionStatus() {
		return mSessionStatus;
	}

	public void setmSessionStatus(String mSessionStatus) {
		this.mSessionStatus = mSessionStatus;
	}

	public String getmCompletionStatus() {
		return mCompletionStatus;
	}

	public void setmCompletionStatus(String mCompletionStatus) {
		this.mCompletionStatus = mCompletionStatus;
	}

	public ArrayList<OBResultResponseVariable> getmResponseVariables() {
		return mResponseVariables;
	}

	public void setmResponseVariables(
			ArrayList<OBResultResponseVariable> mResponseVariables) {
		this.mResponseVariables = mResponseVariables;
	}

	public ArrayList<OBResultOutcome> getmOutcomes() {
		return mOutcomes;
	}

	public void setmOutcomes(ArrayList<OBResultOutcome> mOutcomes) {
		this.mOutcomes = mOutcomes;
	}

}
