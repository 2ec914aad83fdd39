/*
 * Mutable holder for the body of an assessment item: lists of question content, choice
 * interactions, extended text interactions and text entry interactions, plus two plain String
 * fields. Each list and each String is a separate field, and setting one never updates another, so
 * nothing here keeps the String and list forms in step. All accessors pass references straight
 * through, and unset fields stay null.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBItemBody extends Model<String> {
	private String mTextEntryInteraction;
	private String mExtendedTextInteraction;
	private ArrayList<OBQestionContent>mQestionContents;
	private ArrayList<OBChoiceInteraction>mObChoiceInteractions;
	/**
	 * Holds the OBExtendedTextInteraction entries, reached through getmInteractions and
	 * setmInteractions. It is separate from the mExtendedTextInteraction String field.
	 */
	private ArrayList<OBExtendedTextInteraction>mInteractions;
	private ArrayList<OBTextEntryInteraction> mTextEntryInteractions;
	public ArrayList<OBTextEntryInteraction> getmTextEntryInteractions() {
		return mTextEntryInteractions;
	}
	public void setmTextEntryInteractions(
			ArrayList<OBTextEntryInteraction> mTextEntryInteractions) {
		this.mTextEntryInteractions = mTextEntryInteractions;
	}
	public ArrayList<OBExtendedTextInteraction> getmInteractions() {
		return mInteractions;
	}
	public void setmInteractions(
			ArrayList<OBExtendedTextInteraction> mInteractions) {
		this.mInteractions = mInteractions;
	}
	public String getmTextEntryInteraction() {
		return mTextEntryInteraction;
	}
	public void setmTextEntryInteraction(String mTextEntryInteraction) {
		this.mTextEntryInteraction = mTextEntryInteraction;
	}
	public String getmExtendedTextInteraction() {
		return mExtendedTextInteraction;
	}
	public void setmExtendedTextInteraction(String mExtendedTextInteraction) {
		this.mExtendedTextInteraction = mExtendedTextInteraction;
	}
	public ArrayList<OBQestionContent> getmQestionContents() {
		return mQestionContents;
	}
	public void setmQestionContents(ArrayList<OBQestionContent> mQestionContents) {
		this.mQestionContents = mQestionContents;
	}
	public ArrayList<OBChoiceInteraction> getmObChoiceInteractions() {
		return mObChoiceInteractions;
	}
	public void setmObChoiceInteractions(
			ArrayList<OBChoiceInteraction> mObChoiceInteractions) {
		this.mObChoiceInteractions = mObChoiceInteractions;
	}
	
	
	
}
