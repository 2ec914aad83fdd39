/*
 * Holds the name of the scoring template used in response processing, as one string that is set
 * and read through plain accessors.
 */
package cn.com.obdarix.openchinese.bean.exam;

import cn.com.obdarix.openchinese.datamodel.Model;

public class OBResponseProcessing extends Model<String> {
	private String mTemplate;// 定义模板评分算法：matchTemplate（匹配模版），mapResponse（根据回应变量设置预定义的变量），
								// mapResponseUsingLookup（进一步的处理回应变量映射理论分数来以适当的格式）

	public String getmTemplate() {
		return mTemplate;
	}

	public void setmTemplate(String mTemplate) {
		this.mTemplate = mTemplate;
	}

}
