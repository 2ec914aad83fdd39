/*
 * Holds an item id and a double score; unlike the other exam beans it does not extend Model.
 */
package cn.com.obdarix.openchinese.bean.exam;

/**
 * 保存题目时的得分项（与OBQeustionValue同形）
 */
public class OBQeustionScore {
	private String mId;
	private double mScore;

}
