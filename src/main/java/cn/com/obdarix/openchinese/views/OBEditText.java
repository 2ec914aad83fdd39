/*
 * Extends the platform text box with two readers that work on the text after OBUtil.convertToMsg
 * has converted it, not on the raw editable content.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.com.obdarix.openchinese.utils.OBUtil;

/**
 * 可输入表情的文本框：表情图片按其unicode字符取回，长度按字符(code point)计算，一个表情算一个字
 */
public class OBEditText extends EditText {

	public OBEditText(Context context) {
		super(context);
	}

	public OBEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OBEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 获取要发送的文本，表情图片换回unicode字符
	 */
	public String getTextString() {
		return OBUtil.convertToMsg(getText(), getContext());
	}

	/**
	 * 获取文本长度，一个表情计为1
	 */
	public int getFormatTextLength() {
		String text = getTextString();
		// Counts Unicode code points, so a character stored as a surrogate pair counts once: "a"
		// plus one such character gives 2, while length() gives 3.
		return text.codePointCount(0, text.length());
	}
}
