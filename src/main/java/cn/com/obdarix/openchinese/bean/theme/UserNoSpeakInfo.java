/*
 * A public-field record of a user's speaking restriction: an enable flag, four per-action flags
 * and a time window.
 */
package cn.com.obdarix.openchinese.bean.theme;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

/**
 * 用户禁言信息
 */

public class UserNoSpeakInfo extends Model<String> {
    public boolean enable;
    public boolean jIsSpeak;
    public boolean jIsReview;
    public boolean jIsRevert;
    public boolean jIsTranspond;
    /**
     * Nothing here checks that the begin time precedes the end time, or that either is set.
     */
    public Date jBeginTime;
    public Date jEndTime;
}
