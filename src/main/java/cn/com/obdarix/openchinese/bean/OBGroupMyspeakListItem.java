/*
 * Holds one of the user's own posts in a group: speaker name, time, content and original theme,
 * all strings, each public and mirrored by a getter and setter pair.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBGroupMyspeakListItem extends Model<String> {

	public String speakName;
	/**
	 * Time is kept as text, so ordering or comparing posts by time needs parsing by the caller.
	 */
	public String speakTime;
	public String speakContent;
	public String originalTheme;
	
	public String getSpeakName() {
		return speakName;
	}
	public void setSpeakName(String speakName) {
		this.speakName = speakName;
	}
	public String getSpeakTime() {
		return speakTime;
	}
	public void setSpeakTime(String speakTime) {
		this.speakTime = speakTime;
	}
	public String getSpeakContent() {
		return speakContent;
	}
	public void setSpeakContent(String speakContent) {
		this.speakContent = speakContent;
	}
	public String getOriginalTheme() {
		return originalTheme;
	}
	public void setOriginalTheme(String originalTheme) {
		this.originalTheme = originalTheme;
	}
	
	
}
