/*
 * Mutable holder of item session settings: an integer maximum attempt count and four boolean flags
 * covering feedback, review, solution display and comments. The booleans stay false and the count
 * stays 0 until set. The setters store any value, including a negative count, without checks.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBItemSessionControl extends Model<String> {
	private int mMaxAttempts;
	private boolean mShowFeedback;
	private boolean mAllowReView;
	private boolean mShowSoulution;
	private boolean mAllowComment;
	
	public int getmMaxAttempts() {
		return mMaxAttempts;
	}
	public void setmMaxAttempts(int mMaxAttempts) {
		this.mMaxAttempts = mMaxAttempts;
	}
	public boolean ismShowFeedback() {
		return mShowFeedback;
	}
	public void setmShowFeedback(boolean mShowFeedback) {
		this.mShowFeedback = mShowFeedback;
	}
	public boolean ismAllowReView() {
		return mAllowReView;
	}
	public void setmAllowReView(boolean mAllowReView) {
		this.mAllowReView = mAllowReView;
	}
	public boolean ismShowSoulution() {
		return mShowSoulution;
	}
	public void setmShowSoulution(boolean mShowSoulution) {
		this.mShowSoulution = mShowSoulution;
	}
	public boolean ismAllowComment() {
		return mAllowComment;
	}
	public void setmAllowComment(boolean mAllowComment) {
		this.mAllowComment = mAllowComment;
	}
	
	
}
