/*
 * A public-field record with the full details of one speak. It holds the author, content and time,
 * the forwarded and original speak with its content and author, the theme it belongs to, and flags
 * for the current user.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class SpeakDetail extends Model<String> {
    public String jBeForwardSpeakID;
    public String jOriginalSpeakID;
    public String jSpeakerID;
    public String jSpeakContent;
    public Date jSpeakDateTime;
    /**
     * The support, forward and review counts are held as Strings, unlike the int counts in
     * SpeakList. Arithmetic on them needs parsing first, and an unset count is null rather than 0.
     */
    public String jSpeakSupportCount;
    public String jSpeakTranspondCount;
    public String jSpeakReviewCount;
    public String jSpeakID;
    public boolean jIsFavorite;
    public String jSpeakerIcon;
    public String jThemeID;//  话题ID
    public String jSpeakerName;//    发言者名称
    public String jOriginalSpeakContent;//   原文内容
    public String jOriginalSpeakName;
    public boolean jIsSupportByCurrentUser;//    是否已赞
    public boolean jIsFollowTheme;//    是否已关注话题
    /**
     * Theme and speak states are Strings here as well.
     */
    public String jThemeState;//话题状态
    public String jThemeContent;
    public String jOriginalSpeakState;
    public String jSpeakState;
}
