/*
 * Holds a user's total score and nine per-activity scores, each with a getter and setter. Every
 * per-activity getter turns a stored negative value into 0. It also writes that 0 back into the
 * field, so the clamp reads as well as changes the object. The total is set and read on its own:
 * no method here sums the parts or clamps it. As a result, the total may differ from the sum of
 * the clamped getters.
 */
package cn.com.obdarix.openchinese.bean.friend;

import cn.com.obdarix.openchinese.datamodel.Model;

public class FriendScoreInfo extends Model<String> {
    /**
     * Unlike every other score, this one has no clamp, so a negative total set here comes back
     * negative.
     */
    private int mTotalScore;
    private int mLoginScore;
    private int mLookVideo;
    private int mDownloadVideoScore;
    private int mDownloadDocumentSocre;
    private int mFollowTopicScore;
    private int mSpeakScore;
    private int mSendMsgScore;
    private int mAddTopicScore;
    private int mSubmitHomeworkScore;

    public int getmTotalScore() {
        return mTotalScore;
    }

    public void setmTotalScore(int mTotalScore) {
        this.mTotalScore = mTotalScore;
    }

    public int getmLoginScore() {
        // Clamps and stores the value. For example, setmLoginScore(-5) followed by
        // getmLoginScore() returns 0, and the field now holds 0 for any later read. A stored 7
        // comes back as 7.
        if (mLoginScore < 0) {
            mLoginScore = 0;
        }
        return mLoginScore;
    }

    public void setmLoginScore(int mLoginScore) {
        this.mLoginScore = mLoginScore;
    }

    public int getmLookVideo() {
        // Same clamp rule as the login score: a stored -3 reads as 0 and stays 0.
        if (mLookVideo < 0) {
            mLookVideo = 0;
        }
        return mLookVideo;
    }

    public void setmLookVideo(int mLookVideo) {
        this.mLookVideo = mLookVideo;
    }

    public int getmDownloadVideoScore() {
        if (mDownloadVideoScore < 0) {
            mDownloadVideoScore = 0;
        }
        return mDownloadVideoScore;
    }

    public void setmDownloadVideoScore(int mDownloadVideoScore) {
        this.mDownloadVideoScore = mDownloadVideoScore;
    }

    /**
     * The accessor names keep the field's spelling, so a caller must use getmDownloadDocumentSocre
     * and setmDownloadDocumentSocre exactly.
     */
    public int getmDownloadDocumentSocre() {
        if (mDownloadDocumentSocre < 0) {
            mDownloadDocumentSocre = 0;
        }
        return mDownloadDocumentSocre;
    }

    public void setmDownloadDocumentSocre(int mDownloadDocumentSocre) {
        this.mDownloadDocumentSocre = mDownloadDocumentSocre;
    }

    public int getmFollowTopicScore() {
        // Setting a negative value never throws; the setter stores it and only this getter turns
        // it into 0.
        if (mFollowTopicScore < 0) {
            mFollowTopicScore = 0;
        }
        return mFollowTopicScore;
    }

    public void setmFollowTopicScore(int mFollowTopicScore) {
        this.mFollowTopicScore = mFollowTopicScore;
    }

    public int getmSpeakScore() {
        if (mSpeakScore < 0) {
            mSpeakScore = 0;
        }
        return mSpeakScore;
    }

    public void setmSpeakScore(int mSpeakScore) {
        this.mSpeakScore = mSpeakScore;
    }

    public int getmSendMsgScore() {
        if (mSendMsgScore < 0) {
            mSendMsgScore = 0;
        }
        return mSendMsgScore;
    }

    public void setmSendMsgScore(int mSendMsgScore) {
        this.mSendMsgScore = mSendMsgScore;
    }

    public int getmAddTopicScore() {
        if (mAddTopicScore < 0) {
            mAddTopicScore = 0;
        }
        return mAddTopicScore;
    }

    public void setmAddTopicScore(int mAddTopicScore) {
        this.mAddTopicScore = mAddTopicScore;
    }

    public int getmSubmitHomeworkScore() {
        // The clamp rule is the same as the other activity scores: any negative becomes 0 on first
        // read.
        if (mSubmitHomeworkScore < 0) {
            mSubmitHomeworkScore = 0;
        }
        return mSubmitHomeworkScore;
    }

    public void setmSubmitHomeworkScore(int mSubmitHomeworkScore) {
        this.mSubmitHomeworkScore = mSubmitHomeworkScore;
    }
}
