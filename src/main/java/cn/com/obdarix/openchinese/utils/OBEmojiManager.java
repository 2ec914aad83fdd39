/*
 * Turns emoji in message text into <img> tags whose src is a drawable resource id, in two passes:
 * first <em>hex</em> tags, then every code point from 0xa9 upward. Both passes look up the
 * drawable emoji_<lowercase hex> through getResId. getResId caches every answer, including 0 for a
 * missing drawable, so each code is resolved against resources only once.
 */
package cn.com.obdarix.openchinese.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;

/**
 * 表情：文字中的 emoji 字符和 "<em>十六进制码</em>" 换成 drawable emoji_<码>，
 * 写成 Html.fromHtml 可用的 <img src="资源ID"/>。
 */
public class OBEmojiManager {

	private static final Pattern EM_TAG = Pattern.compile("<em>([0-9a-fA-F]+)</em>");

	private static OBEmojiManager sInstance;

	private Context mContext;
	// 码 -> 资源ID（0 表示没有该表情）
	private HashMap<String, Integer> mResIds = new HashMap<String, Integer>();

	private OBEmojiManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized OBEmojiManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OBEmojiManager(context);
		}
		return sInstance;
	}

	/** 表情码（如 "1f600"）对应的 drawable ID，没有时为 0 */
	private synchronized int getResId(String unicode) {
		String key = unicode.toLowerCase();
		Integer id = mResIds.get(key);
		if (id == null) {
			id = mContext.getResources().getIdentifier("emoji_" + key, "drawable", mContext.getPackageName());
			mResIds.put(key, id);
		}
		return id;
	}

	/** 把表情换成 <img src="资源ID"/>，其余文字不变 */
	public String parseEmojiFaceShowFromString(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer tagged = new StringBuffer();
		Matcher m = EM_TAG.matcher(text);
		while (m.find()) {
			int id = getResId(m.group(1));
			// quoteReplacement stops "$" and "\" from being read as group references; an unknown
			// code keeps its original tag text.
			m.appendReplacement(tagged, Matcher.quoteReplacement(id == 0 ? m.group() : img(id)));
		}
		m.appendTail(tagged);

		StringBuilder sb = new StringBuilder();
		String s = tagged.toString();
		int i = 0;
		while (i < s.length()) {
			int cp = s.codePointAt(i);
			int len = Character.charCount(cp);
			// toHexString gives lowercase hex without leading zeros, so U+00A9 is looked up as
			// emoji_a9; the ASCII tags made by the first pass lie below 0xa9 and are left alone.
			int id = cp >= 0xa9 ? getResId(Integer.toHexString(cp)) : 0;
			if (id != 0) {
				sb.append(img(id));
			} else {
				sb.append(s, i, i + len);
			}
			i += len;
		}
		return sb.toString();
	}

	/** 表情 drawable 的十六进制码，如 "1f600" */
	public String getEmojiInfoBy(int resId) {
		String name = mContext.getResources().getResourceEntryName(resId);
		return name.startsWith("emoji_") ? name.substring("emoji_".length()) : name;
	}

	private static String img(int resId) {
		return "<img src=\"" + resId + "\"/>";
	}
}
