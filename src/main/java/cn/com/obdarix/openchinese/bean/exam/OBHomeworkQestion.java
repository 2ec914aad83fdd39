/*
 * Root of a homework question tree: a title and an identifier, with lists of outcomes, limits and
 * question parts. All of these are stored and returned by reference without checks.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBHomeworkQestion extends Model<String> {
	private String mTitle;
	private String mIdentifier;
	private ArrayList<OBOutcome>mOutcome;
	private ArrayList<OBHomeworkLimits>mLimits;
	/**
	 * OBHomeworkExam.getExamTotalPoint reads only index 0 of this list, so the list must hold at
	 * least one part whenever points are totalled.
	 */
	private ArrayList<OBQuestionPart>mQuestionParts;
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmIdentifier() {
		return mIdentifier;
	}
	public void setmIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}
	public ArrayList<OBOutcome> getmOutcome() {
		return mOutcome;
	}
	public void setmOutcome(ArrayList<OBOutcome> mOutcome) {
		this.mOutcome = mOutcome;
	}
	public ArrayList<OBHomeworkLimits> getmLimits() {
		return mLimits;
	}
	public void setmLimits(ArrayList<OBHomeworkLimits> mLimits) {
		this.mLimits = mLimits;
	}
	public ArrayList<OBQuestionPart> getmQuestionParts() {
		return mQuestionParts;
	}
	public void setmQuestionParts(ArrayList<OBQuestionPart> mQuestionParts) {
		this.mQuestionParts = mQuestionParts;
	}
}
