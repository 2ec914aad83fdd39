/*
 * A public-field record of one review on a speak: its content, time, reviewer, parent and the
 * theme and speak it sits under. Every field is a String except the time.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class ReviewList extends Model<String> {
    public String jReviewID;
    public String jReviewContent;
    /**
     * The state and the two comment ids are Strings here, while CommentListByUserID holds the same
     * names as ints. Code moving values between the two must convert them.
     */
    public String jCommentState;
    public String jSpeakId;
    public String jSpeakContent;
    public Date jReviewDateTime;
    public String jCommentSId;
    public String jCommentPId;
    public String jReViewerName;
    public String jReviewerID;
    public String jThemeID;
    public String jReviewParentID;
    public String jReviewParentName;
    public String jReviewerIcon;
}
