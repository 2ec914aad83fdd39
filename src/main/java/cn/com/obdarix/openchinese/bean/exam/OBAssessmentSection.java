/*
 * Mutable holder for one section of an exam: an identifier, a title, two boolean flags, and lists
 * of selections, orderings, rubric blocks and assessment items. Getters and setters pass the
 * stored references straight through without copying or checking, so an unset list stays null.
 * OBHomeworkExam walks each section's item list when it sums point values.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBAssessmentSection extends Model<String> {

	private String mIdentifier;
	private String mTitle;
	private boolean mVisable;
	private boolean mKeepTogether;
	private ArrayList<OBSelection> mSelections;
	private ArrayList<OBOrdering>mOrderings;
	private ArrayList<OBRubricBlock> mRubricBlocks;
	/**
	 * Read by OBHomeworkExam.getExamTotalPoint for every section of the first question part, so it
	 * must be non-null, even if empty, before that total is computed.
	 */
	private ArrayList<OBAssessmentItem> mObAssessmentItems;
	
	public String getmIdentifier() {
		return mIdentifier;
	}
	public void setmIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public boolean ismVisable() {
		return mVisable;
	}
	public void setmVisable(boolean mVisable) {
		this.mVisable = mVisable;
	}
	public boolean ismKeepTogether() {
		return mKeepTogether;
	}
	public void setmKeepTogether(boolean mKeepTogether) {
		this.mKeepTogether = mKeepTogether;
	}
	public ArrayList<OBSelection> getmSelections() {
		return mSelections;
	}
	public void setmSelections(ArrayList<OBSelection> mSelections) {
		this.mSelections = mSelections;
	}
	public ArrayList<OBOrdering> getmOrderings() {
		return mOrderings;
	}
	public void setmOrderings(ArrayList<OBOrdering> mOrderings) {
		this.mOrderings = mOrderings;
	}
	public ArrayList<OBRubricBlock> getmRubricBlocks() {
		return mRubricBlocks;
	}
	public void setmRubricBlocks(ArrayList<OBRubricBlock> mRubricBlocks) {
		this.mRubricBlocks = mRubricBlocks;
	}
	public ArrayList<OBAssessmentItem> getmObAssessmentItems() {
		return mObAssessmentItems;
	}
	public void setmObAssessmentItems(
			ArrayList<OBAssessmentItem> mObAssessmentItems) {
		this.mObAssessmentItems = mObAssessmentItems;
	}
	
}
