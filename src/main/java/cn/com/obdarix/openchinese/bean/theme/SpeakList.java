/*
 * A public-field record for one entry in a list of speaks. It holds the speaker, content and time,
 * int counts and state, the theme id, and the id, state, content and author of the message it came
 * from.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class SpeakList extends Model<String> {
    /**
     * The speak id is an int here, while SpeakDetail and SpeakListByUserID hold it as a String.
     */
    public int jSpeakID;
    public String jSpeakerName;
    public Date jSpeakDateTime;
    public int jSpeakSupportCount;//点赞数
    public int jSpeakTranspondCount;//转发数
    public int jSpeakReviewCount;//评论数;
    public int jSpeakState;//发言状态
    public String jSpeakContent;
    public String jThemeID;
    public String jPId;
    public boolean jIsThemeFixedFollowByUser;//当前用户是否关注话题
    public String jSpeakerIcon;
    public String jUserId;
    /**
     * An unset int state reads as 0, which cannot be told apart from a state of 0.
     */
    public String jSId;//原来的消息的Id
    public int jOriginalStatus;//原来的消息的状态
    public String jOriginalSpeakContent;//原来的消息的内容
    public String jOriginalUserId;//原来的人的ID
}
