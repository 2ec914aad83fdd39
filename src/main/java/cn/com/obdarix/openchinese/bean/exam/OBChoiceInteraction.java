/*
 * Mutable holder for a choice interaction: prompt text, the identifier of the response it fills, a
 * shuffle flag, an integer maximum choice count and the list of simple choices. Every accessor
 * reads or overwrites its field directly. The setters accept any value without checks, and the
 * choice list is stored by reference, so later edits to it show through here.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;

public class OBChoiceInteraction extends Model<String> {
	private String mPrompt;
	private String mResponseIdentifier;
	private boolean mShuffle;
	private int mMaxChoice;
	private ArrayList<OBSimpleChoice>mSimpleChoices;
	public String getmPrompt() {
		return mPrompt;
	}
	public void setmPrompt(String mPrompt) {
		this.mPrompt = mPrompt;
	}
	public String getmResponseIdentifier() {
		return mResponseIdentifier;
	}
	public void setmResponseIdentifier(String mResponseIdentifier) {
		this.mResponseIdentifier = mResponseIdentifier;
	}
	public boolean ismShuffle() {
		return mShuffle;
	}
	public void setmShuffle(boolean mShuffle) {
		this.mShuffle = mShuffle;
	}
	public int getmMaxChoice() {
		return mMaxChoice;
	}
	public void setmMaxChoice(int mMaxChoice) {
		this.mMaxChoice = mMaxChoice;
	}
	public ArrayList<OBSimpleChoice> getmSimpleChoices() {
		return mSimpleChoices;
	}
	public void setmSimpleChoices(ArrayList<OBSimpleChoice> mSimpleChoices) {
		this.mSimpleChoices = mSimpleChoices;
	}
	
}
