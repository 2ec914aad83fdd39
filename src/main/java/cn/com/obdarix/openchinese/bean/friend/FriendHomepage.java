/*
 * Holds what a friend's home page shows: the user's id, name and icon URL, the counts of unread
 * messages, friends, unread notices and favourites, a score, and the list of visitors. The counts
 * are plain ints that stay 0 until set, and every field is reached through a getter and setter
 * that store and return the value unchanged. The visitor list starts empty, so a parse that finds
 * no visitors leaves an empty list rather than null.
 */
package cn.com.obdarix.openchinese.bean.friend;

import java.util.ArrayList;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 好友首页信息
 */
public class FriendHomepage extends Model<String> {
    private int userId;
    private String userName;
    private int messageCount;        // 未读私信数
    private int friendCount;
    private int noticeCount;         // 未读通知数
    private String userIconUrl;
    private int favoriteCount;
    private int userScore;
    // 解析时没有访客则保持为空列表
    private ArrayList<FriendVisit> mFriendVisit = new ArrayList<FriendVisit>();

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    /**
     * Returns the live list, so anything a caller adds or removes changes this bean's visitors.
     */
    public ArrayList<FriendVisit> getmFriendVisit() {
        return mFriendVisit;
    }

    /**
     * Replaces the list outright; passing null drops the empty default, and getmFriendVisit then
     * returns null.
     */
    public void setmFriendVisit(ArrayList<FriendVisit> mFriendVisit) {
        this.mFriendVisit = mFriendVisit;
    }
}
