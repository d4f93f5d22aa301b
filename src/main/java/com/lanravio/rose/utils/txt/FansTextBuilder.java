/*
 * Turns text that contains emoticon codes, as matched by EmoticonInfo.PATTERN, into one of two
 * forms. addEmoticonSpans lays image spans over the codes and is shared by FansText and the
 * Editable factory used by input boxes. toPlainText replaces each code in the held text with its
 * bracketed name. The emoType argument is stored nowhere.
 */
package com.lanravio.rose.utils.txt;

import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.lanravio.rose.emoticview.EmoticonInfo;

import java.util.regex.Matcher;

/**
 * 带表情代码(如"/微笑")的文字: 显示时代码换成表情图片, 通知、会话列表等只能放纯文字的地方换成"[微笑]".
 * emoType是表情种类; 本应用只有一套表情, 调用方都传3.
 */
public class FansTextBuilder {
	/** 表情默认边长(dp) */
	static final int DEFAULT_SIZE = 20;

	/**
	 * 输入框用它建Editable, setText(例如恢复草稿)时文字里的表情代码显示成图片
	 */
	public static final Editable.Factory EMOCTATION_FACORY = new Editable.Factory() {

		@Override
		public Editable newEditable(CharSequence source) {
			SpannableStringBuilder editable = new SpannableStringBuilder(source);
			addEmoticonSpans(editable, DEFAULT_SIZE);
			return editable;
		}
	};

	private final String text;

	public FansTextBuilder(String text, int emoType) {
		this.text = text == null ? "" : text;
	}

	/**
	 * @return 表情代码换成"[名字]"后的文字
	 */
	public String toPlainText() {
		Matcher matcher = EmoticonInfo.PATTERN.matcher(text);
		StringBuffer plain = new StringBuffer();
		while (matcher.find()) {
			// Relies on EmoticonInfo.find resolving every code the pattern matches.
			// quoteReplacement keeps a '$' or '\' in a name from being read as a group reference.
			String name = EmoticonInfo.find(matcher.group()).getName();
			matcher.appendReplacement(plain, Matcher.quoteReplacement("[" + name + "]"));
		}
		matcher.appendTail(plain);
		return plain.toString();
	}

	/**
	 * 给文字里的每个表情代码加上表情图片
	 *
	 * @param size 表情边长(dp)
	 */
	static void addEmoticonSpans(Spannable text, int size) {
		// Dp are converted with the system display metrics. For example, 20 dp at density 3 gives
		// 60 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, Resources.getSystem().getDisplayMetrics());
		// Matching runs on a String copy while the spans go onto the original. Spans don't change
		// the characters, so the offsets agree.
		Matcher matcher = EmoticonInfo.PATTERN.matcher(text.toString());
		while (matcher.find()) {
			EmoticonInfo info = EmoticonInfo.find(matcher.group());
			// With exclusive-exclusive spans, text typed at either edge of a code doesn't take on
			// its image.
			text.setSpan(new ImageSpan(info.getDrawable(px)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
