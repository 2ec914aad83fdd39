/*
 * Holds one user's profile: id, name, sex code, email, region code, phone number, introduction and
 * icon. Each field is private and reached through a getter and setter that store and return the
 * value unchanged, with no check or formatting here.
 */
package cn.com.obdarix.openchinese.bean.friend;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 个人资料
 */
public class FriendPersonalInfo extends Model<String> {
    private int mUserID;
    private String mUserName;
    private String mUserSex;          // 性别代码
    private String mUserEmail;
    private String mUserAddress;      // 地区代码
    private String mUserPhoneNumber;
    private String mUserIntroduce;
    private String mUserIcon;

    /**
     * An int that stays 0 until set; the String fields start as null.
     */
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

    public String getmUserSex() {
        return mUserSex;
    }

    /**
     * The code is taken as text and stored without being checked against any list of allowed
     * codes.
     */
    public void setmUserSex(String mUserSex) {
        this.mUserSex = mUserSex;
    }

    public String getmUserEmail() {
        return mUserEmail;
    }

    public void setmUserEmail(String mUserEmail) {
        this.mUserEmail = mUserEmail;
    }

    public String getmUserAddress() {
        return mUserAddress;
    }

    public void setmUserAddress(String mUserAddress) {
        this.mUserAddress = mUserAddress;
    }

    public String getmUserPhoneNumber() {
        return mUserPhoneNumber;
    }

    public void setmUserPhoneNumber(String mUserPhoneNumber) {
        this.mUserPhoneNumber = mUserPhoneNumber;
    }

    public String getmUserIntroduce() {
        return mUserIntroduce;
    }

    public void setmUserIntroduce(String mUserIntroduce) {
        this.mUserIntroduce = mUserIntroduce;
    }

    public String getmUserIcon() {
        return mUserIcon;
    }

    public void setmUserIcon(String mUserIcon) {
        this.mUserIcon = mUserIcon;
    }
}
