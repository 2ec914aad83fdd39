/*
 * A public-field record for one row of a theme list, with name, author, counts, state and two
 * attention flags.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

public class ThemeList extends Model<String> {
    public String jThemeID;//话题ID
    public String jThemeName;//话题名称
    public String jThemeAuthorName;//话题作者名称
    public boolean jAttentionUser;//是否关注此话题
    public int jSpeakCount;//发言数
    public int jThemeCount;//关联话题数
    /**
     * A separate flag from jAttentionUser; the class does not keep them equal.
     */
    public boolean jAttentionUserFixed;
    public int jThemeState;
}
