/*
 * Mutable holder for one question part: navigation and submission mode Strings, a list of item
 * session controls and a list of assessment sections. OBHomeworkExam.getExamTotalPoint reads the
 * sections of the first part only and iterates them without a null check, so the section list must
 * be set before totals are computed.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBQuestionPart extends Model<String> {
	private String mNavigationMode;
	private String mSubmissionMode;
	private ArrayList<OBItemSessionControl>mItemSessions;
	private ArrayList<OBAssessmentSection> mSections;
	public String getmNavigationMode() {
		return mNavigationMode;
	}
	public void setmNavigationMode(String mNavigationMode) {
		this.mNavigationMode = mNavigationMode;
	}
	public String getmSubmissionMode() {
		return mSubmissionMode;
	}
	public void setmSubmissionMode(String mSubmissionMode) {
		this.mSubmissionMode = mSubmissionMode;
	}
	public ArrayList<OBItemSessionControl> getmItemSessions() {
		return mItemSessions;
	}
	public void setmItemSessions(ArrayList<OBItemSessionControl> mItemSessions) {
		this.mItemSessions = mItemSessions;
	}
	public ArrayList<OBAssessmentSection> getmSections() {
		return mSections;
	}
	public void setmSections(ArrayList<OBAssessmentSection> mSections) {
		this.mSections = mSections;
	}
	
}
