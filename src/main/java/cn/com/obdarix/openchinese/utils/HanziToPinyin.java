/*
 * Splits a string into tokens for pinyin sorting. Each Han character becomes its own PINYIN token
 * through one shared ICU transliterator, and runs of ASCII letters merge into one LATIN token.
 * Whitespace only ends a run, and any other character becomes a single UNKNOWN token. getInstance
 * creates the one instance lazily.
 */
package cn.com.obdarix.openchinese.utils;

import java.util.ArrayList;

import android.icu.text.Transliterator;

/**
 * 把汉字转成拼音（大写），用于好友按拼音排序。
 * 汉字逐个经 ICU 的 "Han-Latin/Names" 转写；连续的拉丁字母合成一个 LATIN，其他字符为 UNKNOWN。
 */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;    // 原文
		public String target;    // 拼音（LATIN、UNKNOWN 时同原文）

		public Token() {
		}

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin sInstance;

	private final Transliterator mTransliterator;

	private HanziToPinyin() {
		// The chain romanises Han characters, strips accents down to plain ASCII and upper-cases
		// the result.
		mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		int i = 0;
		while (i < input.length()) {
			int cp = input.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			i += Character.charCount(cp);
			// Only ASCII letters join a run; digits and punctuation do not, so "ab c1" gives LATIN
			// "ab", LATIN "c" and UNKNOWN "1".
			if (cp < 0x80 && Character.isLetter(cp)) {
				latin.append(ch);
				continue;
			}
			addLatin(tokens, latin);
			if (Character.isWhitespace(cp)) {
				continue;
			}
			if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				String pinyin;
				// Every caller of the single instance uses this one transliterator, so its use is
				// serialised.
				synchronized (mTransliterator) {
					pinyin = mTransliterator.transliterate(ch).trim();
				}
				// An empty or unchanged result means no reading was found, and the character falls
				// through to UNKNOWN.
				if (pinyin.length() > 0 && !pinyin.equals(ch)) {
					tokens.add(new Token(Token.PINYIN, ch, pinyin));
					continue;
				}
			}
			tokens.add(new Token(Token.UNKNOWN, ch, ch));
		}
		addLatin(tokens, latin);
		return tokens;
	}

	private void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
			latin.setLength(0);
		}
	}
}
