/*
 * Two text helpers. backspace edits an EditText so that one press removes a selection, a whole
 * emoticon code, a surrogate pair or a single char. getSecReplyContent cuts a floor reply down to
 * the writer's own words and undoes their escaping.
 */
package com.lanravio.rose.utils.txt;

import android.text.Editable;
import android.widget.EditText;

import com.lanravio.rose.emoticview.EmoticonInfo;

import java.util.regex.Matcher;

/**
 * 输入框和帖子回复内容的文字处理
 */
public class TextUtils {

	/**
	 * 删除光标前的一个表情或一个字; 有选中的文字时删除选中的文字
	 */
	public static void backspace(EditText input) {
		Editable text = input.getText();
		int start = input.getSelectionStart();
		int end = input.getSelectionEnd();
		// A negative selection start means there is no cursor, so the cursor is treated as being
		// at the end of the text.
		if (start < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		if (end == 0) {
			return;
		}
		// 光标前正好是一个表情代码时整个删除
		Matcher matcher = EmoticonInfo.PATTERN.matcher(text.subSequence(0, end));
		int codeStart = -1;
		// All matches are scanned, and the last one that ends exactly at the cursor is kept. For
		// example, if "/微笑" is a code and the text ends with it, the whole code is removed.
		while (matcher.find()) {
			if (matcher.end() == end) {
				codeStart = matcher.start();
			}
		}
		if (codeStart >= 0) {
			text.delete(codeStart, end);
		} else if (end >= 2 && Character.isSurrogatePair(text.charAt(end - 2), text.charAt(end - 1))) {
			text.delete(end - 2, end);
		} else {
			text.delete(end - 1, end);
		}
	}

	/**
	 * 楼层回复的内容是"自己的话&&昵称<>楼层<>被引用的话"(两边的话里"&"转义成"&amp;", "<>"转义成"&lt;&gt;").
	 * 返回其中自己的话并还原转义, 引用这条回复时只引用这部分.
	 */
	public static String getSecReplyContent(String replyContent) {
		if (replyContent == null) {
			return null;
		}
		// Because '&' is escaped in the two quoted parts, the first "&&" is the separator. With no
		// separator, the whole content is the writer's own words.
		int index = replyContent.indexOf("&&");
		String own = index < 0 ? replyContent : replyContent.substring(0, index);
		// The order matters. A literal "&lt;&gt;" was escaped as "&amp;lt;&amp;gt;". Undoing
		// "&lt;&gt;" first leaves it untouched, and "&amp;" then restores "&lt;&gt;". The reverse
		// order would wrongly give "<>".
		return own.replace("&lt;&gt;", "<>").replace("&amp;", "&");
	}
}
