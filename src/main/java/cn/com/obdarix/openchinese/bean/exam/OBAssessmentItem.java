/*
 * Mutable data holder for one assessment item: scalar properties such as an id, a title, boolean
 * flags and an integer item type, plus four lists holding response declarations, outcome
 * declarations, item bodies and response processing entries. Each getter returns its field as
 * stored, and each setter overwrites it with no checks, so any field stays null, false or 0 until
 * set. The lists are kept by reference, so a caller that edits a list it passed in or got back
 * also changes this item. OBHomeworkExam reads each item's response declarations when it totals an
 * exam's points.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBAssessmentItem extends Model<String> {
	private String mID;
	private String mTitle;
	private boolean mAdaptive;
	private boolean mTimeDependent;
	private int mItemType;
	private boolean isSubjective;
	private String mQestionTitle;
	private String mQustionType;
	
	
	/**
	 * OBHomeworkExam.getExamTotalPoint iterates this list for every item of the exam without a
	 * null check, so it must be set, even if only to an empty list, before that total is asked
	 * for.
	 */
	private ArrayList<OBResponseDeclareation> mResponseDeclareations;
	private ArrayList<OBOutComeDeclaration>mObOutComeDeclarations;
	private ArrayList<OBItemBody> mIObItemBodies;
	private ArrayList<OBResponseProcessing> mResponseProcessings;
	public String getmID() {
		return mID;
	}
	public void setmID(String mID) {
		this.mID = mID;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public boolean ismAdaptive() {
		return mAdaptive;
	}
	public void setmAdaptive(boolean mAdaptive) {
		this.mAdaptive = mAdaptive;
	}
	public boolean ismTimeDependent() {
		return mTimeDependent;
	}
	public void setmTimeDependent(boolean mTimeDependent) {
		this.mTimeDependent = mTimeDependent;
	}
	public int getmItemType() {
		return mItemType;
	}
	public void setmItemType(int mItemType) {
		this.mItemType = mItemType;
	}
	
	public boolean isSubjective() {
		return isSubjective;
	}
	public void setSubjective(boolean isSubjective) {
		this.isSubjective = isSubjective;
	}
	public String getmQestionTitle() {
		return mQestionTitle;
	}
	public void setmQestionTitle(String mQestionTitle) {
		this.mQestionTitle = mQestionTitle;
	}
	
	public ArrayList<OBResponseDeclareation> getmResponseDeclareations() {
		return mResponseDeclareations;
	}
	public void setmResponseDeclareations(
			ArrayList<OBResponseDeclareation> mResponseDeclareations) {
		this.mResponseDeclareations = mResponseDeclareations;
	}
	public ArrayList<OBOutComeDeclaration> getmObOutComeDeclarations() {
		return mObOutComeDeclarations;
	}
	public void setmObOutComeDeclarations(
			ArrayList<OBOutComeDeclaration> mObOutComeDeclarations) {
		this.mObOutComeDeclarations = mObOutComeDeclarations;
	}
	public ArrayList<OBItemBody> getmIObItemBodies() {
		return mIObItemBodies;
	}
	public void setmIObItemBodies(ArrayList<OBItemBody> mIObItemBodies) {
		this.mIObItemBodies = mIObItemBodies;
	}
	public ArrayList<OBResponseProcessing> getmResponseProcessings() {
		return mResponseProcessings;
	}
	public void setmResponseProcessings(
			ArrayList<OBResponseProcessing> mResponseProcessings) {
		this.mResponseProcessings = mResponseProcessings;
	}
	public String getmQustionType() {
		return mQustionType;
	}
	public void setmQustionType(String mQustionType) {
		this.mQustionType = mQustionType;
	}
	
	
}
