/*
 * Holds one theme list row: name, author name, speak count and a concernOrExit value, all strings
 * with getter and setter pairs.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

public class ThemeListItem extends Model<String> {

	public String   themeListName;
	public String   authorName;
	/**
	 * The speak count is text, not a number.
	 */
	public String   speakNum;
	public String   concernOrExit;
	
	public String getThemeListName() {
		return themeListName;
	}
	public void setThemeListName(String themeListName) {
		this.themeListName = themeListName;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getSpeakNum() {
		return speakNum;
	}
	public void setSpeakNum(String speakNum) {
		this.speakNum = speakNum;
	}
	/**
	 * The accessor pair for concernOrExit is named getConcernExit and setConcernExit, without the
	 * Or.
	 */
	public String getConcernExit() {
		return concernOrExit;
	}
	public void setConcernExit(String concernOrExit) {
		this.concernOrExit = concernOrExit;
	}
	
	

}
