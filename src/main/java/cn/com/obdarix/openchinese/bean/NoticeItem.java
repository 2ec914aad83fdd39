/*
 * Represents one notice with id, body, date, author name and id, study status, title, a list of
 * OBNoticeAccessory attachments and a file address, each public and mirrored by a getter and
 * setter pair.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.ArrayList;
import java.util.Date;

public class NoticeItem  extends Model<String> {

	public int noticeId;
	public String noticeContent;
	public Date noticeDate;
	public String noticeAuthor;
	public int noticeAuthorId;
	public int noticeStudyStatus;// 公告状态0未学习，1已学习
	public String noticeTitle;
	/**
	 * Stays null until assigned, and setNoticeAccessoryList stores the caller's list itself, so
	 * later edits to that list show here and the reverse.
	 */
	public ArrayList<OBNoticeAccessory> noticeAccessoryList;
	/**
	 * Unlike the other fields this one keeps the m prefix, and its accessors are getmFileUrl and
	 * setmFileUrl.
	 */
	public String mFileUrl;
	public ArrayList<OBNoticeAccessory> getNoticeAccessoryList() {
		return noticeAccessoryList;
	}

	public void setNoticeAccessoryList(
			ArrayList<OBNoticeAccessory> noticeAccessoryList) {
		this.noticeAccessoryList = noticeAccessoryList;
	}

	/**
	 * The setters write straight to the public fields with no checks, so a status other than 0 or
	 * 1 is stored as given.
	 */
	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	/**
	 * The Date is kept by reference, not copied.
	 */
	public Date getNoticeDate() {
		return noticeDate;
	}

	public void setNoticeDate(Date noticeDate) {
		this.noticeDate = noticeDate;
	}

	public String getNoticeAuthor() {
		return noticeAuthor;
	}

	public void setNoticeAuthor(String noticeAuthor) {
		this.noticeAuthor = noticeAuthor;
	}

	public int getNoticeAuthorId() {
		return noticeAuthorId;
	}

	public void setNoticeAuthorId(int noticeAuthorId) {
		this.noticeAuthorId = noticeAuthorId;
	}

	public int getNoticeStudyStatus() {
		return noticeStudyStatus;
	}

	public void setNoticeStudyStatus(int noticeStudyStatus) {
		this.noticeStudyStatus = noticeStudyStatus;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getmFileUrl() {
		return mFileUrl;
	}

	public void setmFileUrl(String mFileUrl) {
		this.mFileUrl = mFileUrl;
	}
	
}
