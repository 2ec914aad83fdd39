/*
 * Holds one theme category with id, name, pid, status, theme count, author name and id, creation
 * time as text and app, all public fields with no logic.
 */
package cn.com.obdarix.openchinese.bean;

import cn.com.obdarix.openchinese.datamodel.Model;

public class ThemeCategory extends Model<String>{

	public String id;
	public String jCategoryName;
	public String pid;
	public String status;
	public int jCategoryThemeCountt;
	public String jCategoryAuthorName;
	public String jCategoryAuthorID;
	public String jCategoryCreatTime;
	public String app;
}
