package cn.com.obdarix.openchinese.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取 JSON 字段：对象为 null、字段缺失或为 JSON null 时返回默认值（""、0、false、null），不抛异常。
 * 数字可以是字符串（"12"、"10.0"）。
 */
public class JsonHelper {

	// 日期字符串的格式，依次尝试
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };

	private static Object value(JSONObject obj, String key) {
		if (obj == null || key == null) {
			return null;
		}
		Object v = obj.opt(key);
		return v == JSONObject.NULL ? null : v;
	}

	public static String jsonToString(JSONObject obj, String key) {
		Object v = value(obj, key);
		if (v == null) {
			return "";
		}
		// Whole doubles lose their fraction in text, so 10.0 becomes "10" while 10.5 stays "10.5".
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
		}
		return v.toString();
	}

	public static int jsonToInt(JSONObject obj, String key) {
		// The cast truncates toward zero, so "12.7" gives 12 and -2.5 gives -2, and values beyond
		// the int range clamp to its limits.
		return (int) toDouble(value(obj, key));
	}

	public static double jsonToDouble(JSONObject obj, String key) {
		return toDouble(value(obj, key));
	}

	public static boolean jsonToBoolean(JSONObject obj, String key) {
		Object v = value(obj, key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue() != 0;
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			// Only "true" in any case, or "1", counts as true; the strings "yes" or "2" give
			// false, though the number 2 gives true.
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		return false;
	}

	public static JSONObject getSubObject(JSONObject obj, String key) {
		Object v = value(obj, key);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	public static JSONArray getSubArrayObject(JSONObject obj, String key) {
		Object v = value(obj, key);
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	/** 日期字符串，如 "2013-11-20 10:30:00"；无法解析时为 null */
	public static Date jsonToDate(JSONObject obj, String key) {
		return toDate(value(obj, key));
	}

	/** 毫秒时间戳 */
	public static Date jsonToDateLong(JSONObject obj, String key) {
		return toDate(value(obj, key));
	}

	/** 发言时间 */
	public static Date jsonToSpeakDate(JSONObject obj, String key) {
		return toDate(value(obj, key));
	}

	/** 毫秒时间戳 */
	public static Date jsonToLongDate(JSONObject obj, String key) {
		return toDate(value(obj, key));
	}

	private static double toDouble(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		if (v instanceof String) {
			try {
				return Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/** 接受毫秒数（数字或数字字符串）、"/Date(毫秒)/" 和 DATE_FORMATS 中的格式 */
	private static Date toDate(Object v) {
		if (v instanceof Number) {
			return new Date(((Number) v).longValue());
		}
		if (!(v instanceof String)) {
			return null;
		}
		String s = ((String) v).trim();
		if (s.length() == 0) {
			return null;
		}
		if (s.startsWith("/Date(")) {
			int end = s.indexOf(')');
			if (end < 0) {
				return null;
			}
			// The zone search below starts at index 1, which keeps a leading minus on a negative
			// count; "/Date(1500+0800)/" becomes "1500" and yields new Date(1500).
			s = s.substring(6, end);
			// 去掉时区后缀 "+0800"
			int zone = Math.max(s.indexOf('+', 1), s.indexOf('-', 1));
			if (zone > 0) {
				s = s.substring(0, zone);
			}
		}
		if (s.matches("-?\\d+")) {
			return new Date(Long.parseLong(s));
		}
		for (int i = 0; i < DATE_FORMATS.length; i++) {
			// parse accepts a matching prefix and ignores the rest, so longer patterns come first;
			// a date-only pattern tried earlier would drop the time. Non-lenient parsing rejects
			// out-of-range fields such as month 13.
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i], Locale.CHINA);
			format.setLenient(false);
			try {
				return format.parse(s);
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		return null;
	}
}
