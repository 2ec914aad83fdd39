/*
 * A public-field record for one theme in an author's list: id, name, author name, speak count and
 * the current user's attention flag.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

public class ThemeListByAuthorID extends Model<String> {
    public String jThemeID;
    public String jThemeName;
    public String jThemeAuthorName;
    public int jSpeakCount;
    public boolean jIsAttentionByCurrentUser;
}
