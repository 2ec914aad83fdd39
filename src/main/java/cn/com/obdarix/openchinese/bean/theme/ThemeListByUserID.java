/*
 * A public-field record for one theme in a user's list, holding id, name, author name and speak
 * count.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

public class ThemeListByUserID extends Model<String> {
    public String jThemeID;
    public String jThemeName;
    public String jThemeAuthorName;
    public int jSpeakCount;
}
