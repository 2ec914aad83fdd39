/*
 * A mutable record of one user's profile as shown to another user: id, name, icon, introduction,
 * score, two counts and whether the two are friends. Each field is reached only through its own
 * getter and setter. None of them checks its input, so a null string or a negative count is stored
 * and handed back unchanged.
 */
package cn.com.obdarix.openchinese.bean.friend;

import cn.com.obdarix.openchinese.datamodel.Model;

public class FriendDetailInfo extends Model<String> {
    /**
     * Starts at 0 until set, so 0 is also what an unfilled record reports.
     */
    private int mUserID;
    private String mUserName;
    private String mUserIcon;
    private String mFriendIntroduce;
    private int mFriendScore;
    private int mThemeAttentionCount;
    private int mFriendCount;
    /**
     * Because this boolean's name begins with "is", its accessors are isFriend and setFriend
     * rather than the getm/setm pattern the other fields use.
     */
    private boolean isFriend;

    public int getmUserID() {
        return mUserID;
    }

    public void setmUserID(int mUserID) {
        this.mUserID = mUserID;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmUserIcon() {
        return mUserIcon;
    }

    public void setmUserIcon(String mUserIcon) {
        this.mUserIcon = mUserIcon;
    }

    public String getmFriendIntroduce() {
        return mFriendIntroduce;
    }

    public void setmFriendIntroduce(String mFriendIntroduce) {
        this.mFriendIntroduce = mFriendIntroduce;
    }

    public int getmFriendScore() {
        return mFriendScore;
    }

    public void setmFriendScore(int mFriendScore) {
        this.mFriendScore = mFriendScore;
    }

    public int getmThemeAttentionCount() {
        return mThemeAttentionCount;
    }

    public void setmThemeAttentionCount(int mThemeAttentionCount) {
        this.mThemeAttentionCount = mThemeAttentionCount;
    }

    public int getmFriendCount() {
        return mFriendCount;
    }

    public void setmFriendCount(int mFriendCount) {
        this.mFriendCount = mFriendCount;
    }

    /**
     * Returns false until setFriend(true) has been called.
     */
    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }
}
