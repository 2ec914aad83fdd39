/*
 * A public-field record for one comment tied to a user, with no accessors. Callers read and write
 * the fields directly. It holds the comment, the speak it belongs to, its parent and original
 * content, and several int states. Unlike ReviewList, the two comment ids are ints here.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class CommentListByUserID extends Model<String> {
    public String jCommenterID;
    public String jReviewID;
    public String jReviewerUserID;
    public String jReviewName;
    public Date jReviewDateTime;
    public String jReviewContent;
    public String jThemeId;
    public String jSpeakId;
    public String jSpeakContent;
    public String jReviewerIcon;
    public String jReviewParentID;
    public String jReviewParentName;
    public String jOrignalContent;
    /**
     * Int fields default to 0 and the boolean to false when not filled.
     */
    public int jCommentState;
    public int jCommentSId;
    public int jCommentPId;
    public int jThemeState;
    public boolean jIsFollowTheme;
    public int jCommentedState;
    public int jSpeakState;
}
