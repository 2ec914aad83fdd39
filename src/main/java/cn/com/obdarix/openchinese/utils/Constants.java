/*
 * Holds shared constants: the letter index for the friend list, with "#" first, and three notice
 * switches that any code can read and overwrite at runtime.
 */
package cn.com.obdarix.openchinese.utils;

/**
 * 全局常量和消息设置开关
 */
public class Constants {

	/** 好友列表侧边索引，"#" 为非汉字开头的名字 */
	public static String[] CHAR_ARRAY = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	// 消息设置，默认打开（登录时从设置中读取）
	public static boolean IS_SHOW_NOTICE = true;
	public static boolean IS_SHOW_VOICE = true;
	public static boolean IS_SHOW_VIBRATTION = true;
}
