/*
 * An ArrayList that adds no behaviour of its own.
 */
package cn.com.obdarix.openchinese.utils;

import java.util.ArrayList;

/**
 * 解析结果使用的列表
 */
public class ExtArrayList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

}
