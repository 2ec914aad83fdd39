/*
 * One friend-list entry: user id, name and icon behind accessors, plus the public sortKey,
 * firstKey and isFirstIndex fields that list code can read and write directly.
 */
package cn.com.obdarix.openchinese.bean.friend;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 好友列表中的一项；sortKey / firstKey 供按拼音排序和分组
 */
public class FriendItem extends Model<String> {
    private int mUserID;
    /**
     * Starts as "" rather than null, though setmUserName can still store null.
     */
    private String mUserName = "";
    private String mUserIcon;

    public String sortKey = "";      // 拼音排序键
    public String firstKey = "";     // 分组字母
    public boolean isFirstIndex;     // 是否为该分组的第一项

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

    public String getSortKey() {
        return sortKey;
    }

    /**
     * sortKey is also public, so this setter and direct writes change the same field.
     */
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
