/*
 * A public-field record for one speak in a user's own list. It holds the speak and speaker, the
 * original it came from, the theme it belongs to, and int counts and states.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class SpeakListByUserID extends Model<String> {
    public String jOriginalSpeakName;
    public String jOriginalSpeakContent;
    public int jOriginalState;
    public String jOriginalID;
    public Date jSpeakDateTime;
    public int jSpeakState;
    public String jSpeakID;
    public String jSpeakerName;
    public String jSpeakerIcon;
    /**
     * These counts use Num names, where SpeakList uses Count names for the same kind of value;
     * mapping code must match each class's names.
     */
    public int jSupportNum;
    public int jReviewNum;
    public int jTranspondNum;
    public String jSpeakerID;
    public String jSpeakLikeId;
    public String jSpeakContent;
    public String jThemeId;
    public int jThemeState;
    public String jThemeContent;
}
