/*
 * A SpannableString whose emoticon codes show as images, added by
 * FansTextBuilder.addEmoticonSpans. A null text becomes empty, and emoType is accepted but never
 * read.
 */
package com.lanravio.rose.utils.txt;

import android.text.SpannableString;

/**
 * 表情代码显示成图片的文字, 直接交给TextView.setText
 */
public class FansText extends SpannableString {

	public FansText(CharSequence text, int emoType) {
		this(text, emoType, FansTextBuilder.DEFAULT_SIZE);
	}

	/**
	 * @param size 表情边长(dp)
	 */
	public FansText(CharSequence text, int emoType, int size) {
		super(text == null ? "" : text);
		FansTextBuilder.addEmoticonSpans(this, size);
	}
}
