/*
 * A public-field record for a theme's author: name, icon, introduction, two counts, a score and
 * whether the author is a friend.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 话题作者详情
 */
public class ThemeAuthorDetail extends Model<String> {
    public String jThemeAuthorID;
    public String jThemeAuthorName;
    public String jThemeAuthorIcon;
    public String jThemeAuthorIntroduce;
    public int jThemeCount;
    /**
     * This field alone uses the m prefix in a class of j-prefixed fields.
     */
    public int mUserScore;
    public int jFriendCount;
    public boolean jIsFriend;
}
