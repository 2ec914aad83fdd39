/*
 * Static helpers that read a value from a Map or an Object as a String, int, long, float or
 * boolean, falling back to a default. The Map overloads look up the key and delegate to the Object
 * overloads. The numeric and boolean ones turn the value into a string and parse it.
 */
package cn.com.obdarix.android.utils;

import java.util.Map;

/**
 * 变量转换
 */
public class ConvertUtil {
	
	public static String getStr(Map map,String key){
		return getStr(map, key, "");
	}
	public static String getStr(Map map,String key,String default_value){
		// Uses containsKey, so a key mapped to null returns "" rather than default_value. A null
		// map or an absent key returns default_value.
		return (map != null && map.containsKey(key)) ? getStr(map.get(key)) :default_value;
	}
	
	public static int getInt(Map map,String key){
		return getInt(map, key, 0);
	}
	public static int getInt(Map map,String key,int default_value){
		return getInt(map != null ? map.get(key) : null,default_value);
	}
	
	public static long getLong(Map map,String key){
		return getLong(map, key, 0);
	}
	public static long getLong(Map map,String key,long default_value){
		return getLong(map != null ? map.get(key) : null,default_value);
	}
	
	public static float getFloat(Map map,String key){
		return getFloat(map, key, 0.0f);
	}
	public static float getFloat(Map map,String key,float default_value){
		return getFloat(map != null ? map.get(key) : null,default_value);
	}
	
	public static boolean getBoolean(Map map,String key){
		return getBoolean(map, key, false);
	}
	public static boolean getBoolean(Map map,String key,boolean default_value){
		return getBoolean(map != null ? map.get(key) : null,default_value);
	}
	
	
	public static String getStr(Object v){
		return getStr(v,"");
	}
	public static String getStr(Object v,String def){
		return v != null ? v.toString() : def;
	}
	
	public static int getInt(Object v){
		return getInt(v,0);
	}
	public static int getInt(Object v,int def){
		// A null value parses the string form of the default. Anything else goes through toString,
		// so "12" gives 12, while 3.0 or " 5" throw NumberFormatException.
		String s = getStr(v, String.valueOf(def));
		return Integer.parseInt(s);
	}
	
	public static long getLong(Object v){
		return getLong(v,0);
	}
	public static long getLong(Object v,long def){
		String s = getStr(v, String.valueOf(def));
		return Long.parseLong(s);
	}
	
	public static float getFloat(Object v){
		return getFloat(v,0.0f);
	}
	public static float getFloat(Object v,float def){
		String s = getStr(v, String.valueOf(def));
		return Float.parseFloat(s);
	}
	
	public static boolean getBoolean(Object v){
		return getBoolean(v,false);
	}
	public static boolean getBoolean(Object v,boolean def){
		String s = getStr(v, String.valueOf(def));
		// Only "true", in any letter case, gives true, so "yes" gives false. A null value with
		// default true gives true.
		return Boolean.parseBoolean(s);
	}
	
}
