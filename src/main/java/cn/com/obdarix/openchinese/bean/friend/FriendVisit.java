/*
 * Records one visit by another user: the visitor's id, name, icon and the time of the visit, each
 * behind a getter and setter with no checks.
 */
package cn.com.obdarix.openchinese.bean.friend;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class FriendVisit extends Model<String> {
    private int mFriendID;
    private String mFriendName;
    private String mFriendIcon;
    private Date mFriendVisitTime;

    public int getmFriendID() {
        return mFriendID;
    }

    public void setmFriendID(int mFriendID) {
        this.mFriendID = mFriendID;
    }

    public String getmFriendName() {
        return mFriendName;
    }

    public void setmFriendName(String mFriendName) {
        this.mFriendName = mFriendName;
    }

    public String getmFriendIcon() {
        return mFriendIcon;
    }

    public void setmFriendIcon(String mFriendIcon) {
        this.mFriendIcon = mFriendIcon;
    }

    /**
     * Returns the same Date object that was set, not a copy, so changing it through either
     * reference changes this record's visit time.
     */
    public Date getmFriendVisitTime() {
        return mFriendVisitTime;
    }

    public void setmFriendVisitTime(Date mFriendVisitTime) {
        this.mFriendVisitTime = mFriendVisitTime;
    }
}
