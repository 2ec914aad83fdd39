/*
 * Holds an id String and a list of Integer values as private fields.
 */
package cn.com.obdarix.openchinese.bean.exam;

import java.util.ArrayList;

public class OBQeustionValue {
	private String mId;
	private ArrayList<Integer> mValueList;

}
