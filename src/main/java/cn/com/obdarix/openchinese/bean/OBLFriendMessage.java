package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

/**
 * 私信 / 系统通知消息，getId() 为消息ID
 */
public class OBLFriendMessage extends Model<String> {

	private String mMsgType;		// 消息类型 1:系统 2:私信
	private String mMsgCode;		// 消息代码 20文字 21语音 23图片 80好友请求 ...
	private String mMsgContent;
	private String mMsgTittle;		// 通知标题
	private String mMsgBeginTime;
	private String mMsgEndTime;
	private String mMsgSource;
	private String mMsgCreateDate;
	private String mMsgCreateMan;
	private String mMsgCreateSendName;
	private String mMsgStatus;		// "1" 未读
	private String mMegId;		// 通知ID
	private String mMsgPostTime;
	private String mMsgSessionID;		// 会话ID：自己ID.对方ID，通知为自己ID
	private String mMsgAhthorName;
	private String mMsgAhthorIcon;
	private String mMsgAhthorID;		// 发送人
	private String mMsgAcceptID;		// 接收人
	private String mMsgAudioUrl;
	private String mMsgAudioPath;		// 语音本地路径
	private String mMsgImgUrl;		// 原图
	private String mMsgImgPath;		// 缩略图
	private String mMsgSendStatus;		// 1发送中 2已发送 3失败
	private String FromStatus;		// 1 自己发出 2 收到
	private String ReceiveTime;		// 毫秒时间戳
	private String ReceiveLocalTime;
	private int mMsgVideoDuration;		// 语音时长（秒）
	private boolean selected;		// 列表多选状态，不存库

	public String getmMsgType() {
		return mMsgType;
	}

	public void setmMsgType(String mMsgType) {
		this.mMsgType = mMsgType;
	}

	public String getmMsgCode() {
		return mMsgCode;
	}

	public void setmMsgCode(String mMsgCode) {
		this.mMsgCode = mMsgCode;
	}

	public String getmMsgContent() {
		return mMsgContent;
	}

	public void setmMsgContent(String mMsgContent) {
		this.mMsgContent = mMsgContent;
	}

	public String getmMsgTittle() {
		return mMsgTittle;
	}

	public void setmMsgTittle(String mMsgTittle) {
		this.mMsgTittle = mMsgTittle;
	}

	public String getmMsgBeginTime() {
		return mMsgBeginTime;
	}

	public void setmMsgBeginTime(String mMsgBeginTime) {
		this.mMsgBeginTime = mMsgBeginTime;
	}

	public String getmMsgEndTime() {
		return mMsgEndTime;
	}

	public void setmMsgEndTime(String mMsgEndTime) {
		this.mMsgEndTime = mMsgEndTime;
	}

	public String getmMsgSource() {
		return mMsgSource;
	}

	public void setmMsgSource(String mMsgSource) {
		this.mMsgSource = mMsgSource;
	}

	public String getmMsgCreateDate() {
		return mMsgCreateDate;
	}

	public void setmMsgCreateDate(String mMsgCreateDate) {
		this.mMsgCreateDate = mMsgCreateDate;
	}

	public String getmMsgCreateMan() {
		return mMsgCreateMan;
	}

	public void setmMsgCreateMan(String mMsgCreateMan) {
		this.mMsgCreateMan = mMsgCreateMan;
	}

	public String getmMsgCreateSendName() {
		return mMsgCreateSendName;
	}

	public void setmMsgCreateSendName(String mMsgCreateSendName) {
		this.mMsgCreateSendName = mMsgCreateSendName;
	}

	public String getmMsgStatus() {
		return mMsgStatus;
	}

	public void setmMsgStatus(String mMsgStatus) {
		this.mMsgStatus = mMsgStatus;
	}

	public String getmMegId() {
		return mMegId;
	}

	public void setmMegId(String mMegId) {
		this.mMegId = mMegId;
	}

	public String getmMsgPostTime() {
		return mMsgPostTime;
	}

	public void setmMsgPostTime(String mMsgPostTime) {
		this.mMsgPostTime = mMsgPostTime;
	}

	public String getmMsgSessionID() {
		return mMsgSessionID;
	}

	public void setmMsgSessionID(String mMsgSessionID) {
		this.mMsgSessionID = mMsgSessionID;
	}

	public String getmMsgAhthorName() {
		return mMsgAhthorName;
	}

	public void setmMsgAhthorName(String mMsgAhthorName) {
		this.mMsgAhthorName = mMsgAhthorName;
	}

	public String getmMsgAhthorIcon() {
		return mMsgAhthorIcon;
	}

	public void setmMsgAhthorIcon(String mMsgAhthorIcon) {
		this.mMsgAhthorIcon = mMsgAhthorIcon;
	}

	public String getmMsgAhthorID() {
		return mMsgAhthorID;
	}

	public void setmMsgAhthorID(String mMsgAhthorID) {
		this.mMsgAhthorID = mMsgAhthorID;
	}

	public String getmMsgAcceptID() {
		return mMsgAcceptID;
	}

	public void setmMsgAcceptID(String mMsgAcceptID) {
		this.mMsgAcceptID = mMsgAcceptID;
	}

	public String getmMsgAudioUrl() {
		return mMsgAudioUrl;
	}

	public void setmMsgAudioUrl(String mMsgAudioUrl) {
		this.mMsgAudioUrl = mMsgAudioUrl;
	}

	public String getmMsgAudioPath() {
		return mMsgAudioPath;
	}

	public void setmMsgAudioPath(String mMsgAudioPath) {
		this.mMsgAudioPath = mMsgAudioPath;
	}

	public String getmMsgImgUrl() {
		return mMsgImgUrl;
	}

	public void setmMsgImgUrl(String mMsgImgUrl) {
		this.mMsgImgUrl = mMsgImgUrl;
	}

	public String getmMsgImgPath() {
		return mMsgImgPath;
	}

	public void setmMsgImgPath(String mMsgImgPath) {
		this.mMsgImgPath = mMsgImgPath;
	}

	public String getmMsgSendStatus() {
		return mMsgSendStatus;
	}

	public void setmMsgSendStatus(String mMsgSendStatus) {
		this.mMsgSendStatus = mMsgSendStatus;
	}

	public String getFromStatus() {
		return FromStatus;
	}

	public void setFromStatus(String FromStatus) {
		this.FromStatus = FromStatus;
	}

	public String getReceiveTime() {
		return ReceiveTime;
	}

	public void setReceiveTime(String ReceiveTime) {
		this.ReceiveTime = ReceiveTime;
	}

	public String getReceiveLocalTime() {
		return ReceiveLocalTime;
	}

	public void setReceiveLocalTime(String ReceiveLocalTime) {
		this.ReceiveLocalTime = ReceiveLocalTime;
	}

	/** 通知日期：创建日期，没有时取开始时间 */
	public String getmMsgDate() {
		return mMsgCreateDate != null ? mMsgCreateDate : mMsgBeginTime;
	}

	public int getmMsgVideoDuration() {
		return mMsgVideoDuration;
	}

	public void setmMsgVideoDuration(int mMsgVideoDuration) {
		this.mMsgVideoDuration = mMsgVideoDuration;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
