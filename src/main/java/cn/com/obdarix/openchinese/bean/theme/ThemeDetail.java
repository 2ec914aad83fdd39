/*
 * A public-field record for a single theme: its id, name, author, introduction, speak count,
 * creation date and two attention flags.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

/**
 * theme details
 */
public class ThemeDetail extends Model<String> {
    public String jThemeID;
    public String jThemeAuthorID;
    public String jThemeName;
    public String jThemeAuthorName;
    public String jThemeAuthorIcon;
    public String jThemeIntroduce;
    public int jSpeakCount;
    public boolean jIsAttentionByCurrentUser;
    public Date jThemeCreateData;
    /**
     * Held apart from jIsAttentionByCurrentUser; nothing in this class keeps the two in step.
     */
    public boolean jIsAttentionByCurrentUserFixed;
}
