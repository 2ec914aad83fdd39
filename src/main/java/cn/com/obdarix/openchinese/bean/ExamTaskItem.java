/*
 * Carries one exam task's id, name, topic, completion and course status, answered and total
 * question counts, total score text and start and end dates. Each of these is public and also has
 * a getter and setter pair. The course id is the one private field.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

import java.util.Date;

public class ExamTaskItem extends Model<String> {

	// 考试ID
	public int examTaskID;

	// 考试名称
	public String examTaskName;

	// 课程主题
	public String examTaskTopNum;

	// 完成状态
	public int examTaskStudyStatus;

	// 课程状态
	public int examTaskStatus;

	// 已回答的题目数
	public int examTaskAnsweredCount;

	//考试包含的考题总数
	public int examTaskAnswerTotalCount;

	// 考试总分
	public String examTaskTotalPoint;

	// 考试开始时间
	public Date examStartDate;

	// 考试结束时间
	public Date examEndDate;

	/**
	 * Callers outside the class reach the course id only through the pair below, and it stays 0
	 * until setmCourseID is called.
	 */
	private int mCourseID;
	public int getmCourseID() {
		return mCourseID;
	}

	public void setmCourseID(int mCourseID) {
		this.mCourseID = mCourseID;
	}

	/**
	 * The accessors below only read or write the matching public field, so assigning the field
	 * directly and calling the setter have the same effect.
	 */
	public int getExamTaskID() {
		return examTaskID;
	}

	public void setExamTaskID(int examTaskID) {
		this.examTaskID = examTaskID;
	}

	public String getExamTaskName() {
		return examTaskName;
	}

	public void setExamTaskName(String examTaskName) {
		this.examTaskName = examTaskName;
	}

	public String getExamTaskTopNum() {
		return examTaskTopNum;
	}

	public void setExamTaskTopNum(String examTaskTopNum) {
		this.examTaskTopNum = examTaskTopNum;
	}

	public int getExamTaskStudyStatus() {
		return examTaskStudyStatus;
	}

	public void setExamTaskStudyStatus(int examTaskStudyStatus) {
		this.examTaskStudyStatus = examTaskStudyStatus;
	}

	public int getExamTaskStatus() {
		return examTaskStatus;
	}

	public void setExamTaskStatus(int examTaskStatus) {
		this.examTaskStatus = examTaskStatus;
	}

	/**
	 * The answered and total question counts are set independently, and no method here relates one
	 * to the other.
	 */
	public int getExamTaskAnsweredCount() {
		return examTaskAnsweredCount;
	}

	public void setExamTaskAnsweredCount(int examTaskAnsweredCount) {
		this.examTaskAnsweredCount = examTaskAnsweredCount;
	}

	public int getExamTaskAnswerTotalCount() {
		return examTaskAnswerTotalCount;
	}

	public void setExamTaskAnswerTotalCount(int examTaskAnswerTotalCount) {
		this.examTaskAnswerTotalCount = examTaskAnswerTotalCount;
	}

	/**
	 * The total score is kept as text, so any arithmetic on it needs parsing by the caller.
	 */
	public String getExamTaskTotalPoint() {
		return examTaskTotalPoint;
	}

	public void setExamTaskTotalPoint(String examTaskTotalPoint) {
		this.examTaskTotalPoint = examTaskTotalPoint;
	}

	/**
	 * The setters keep the caller's Date object itself, so later changes to that object show
	 * through here.
	 */
	public Date getExamStartDate() {
		return examStartDate;
	}

	public void setExamStartDate(Date examStartDate) {
		this.examStartDate = examStartDate;
	}

	public Date getExamEndDate() {
		return examEndDate;
	}

	public void setExamEndDate(Date examEndDate) {
		this.examEndDate = examEndDate;
	}

}
