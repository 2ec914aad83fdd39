/*
 * A public-field record of one favorite saved by a user. It holds the favorite's owner, name and
 * time, the speak and theme it points to, and two int states.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class FavoriteListByUserID extends Model<String> {
    public String jFavoriteUserId;
    public String jFavoriteName;
    public Date jFavoriteDateTime;
    public String jThemeId;
    public String jSpeakID;
    public String jSpeakContent;
    public String jSpeakerID;
    public String jFavoriteIcon;
    public int jThemeState;
    /**
     * Spelled with a lowercase "s", unlike SpeakList's jSpeakState; code must use this exact name.
     */
    public int jspeakState;
}
