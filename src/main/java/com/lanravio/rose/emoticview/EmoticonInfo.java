/*
 * Defines the fixed set of emoticons and how their text codes are displayed. An emoticon's code is
 * "/" plus its name, and that code is what the message text actually contains. For display, the
 * code is covered with an ImageSpan whose GlyphDrawable draws an emoji character at a given size.
 * The static block builds ALL in panel order and, from the same list, PATTERN, which matches any
 * code so callers can locate codes in text; find maps a matched code back to its entry.
 */
package com.lanravio.rose.emoticview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 一个表情. 消息里表情以文字代码表示(如"/微笑"), 显示时换成画出对应emoji字符的图片.
 */
public class EmoticonInfo {
	/** 全部表情, 按面板里的顺序 */
	public static final List<EmoticonInfo> ALL;
	/** 匹配文字里任意一个表情代码 */
	public static final Pattern PATTERN;

	static {
		List<EmoticonInfo> all = new ArrayList<EmoticonInfo>();
		all.add(new EmoticonInfo("微笑", "😊"));
		all.add(new EmoticonInfo("大笑", "😄"));
		all.add(new EmoticonInfo("害羞", "😳"));
		all.add(new EmoticonInfo("调皮", "😜"));
		all.add(new EmoticonInfo("色", "😍"));
		all.add(new EmoticonInfo("亲亲", "😘"));
		all.add(new EmoticonInfo("得意", "😎"));
		all.add(new EmoticonInfo("流泪", "😢"));
		all.add(new EmoticonInfo("大哭", "😭"));
		all.add(new EmoticonInfo("发怒", "😠"));
		all.add(new EmoticonInfo("惊讶", "😲"));
		all.add(new EmoticonInfo("困", "😪"));
		all.add(new EmoticonInfo("流汗", "😓"));
		all.add(new EmoticonInfo("晕", "😵"));
		all.add(new EmoticonInfo("玫瑰", "🌹"));
		all.add(new EmoticonInfo("爱心", "❤"));
		all.add(new EmoticonInfo("强", "👍"));
		all.add(new EmoticonInfo("鼓掌", "👏"));
		all.add(new EmoticonInfo("OK", "👌"));
		all.add(new EmoticonInfo("再见", "👋"));
		ALL = Collections.unmodifiableList(all);
		StringBuilder regex = new StringBuilder();
		for (EmoticonInfo info : all) {
			// Each code is quoted so its characters match literally, and the codes are joined with
			// "|" into one alternation, with no separator before the first.
			regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(info.code));
		}
		PATTERN = Pattern.compile(regex.toString());
	}

	private final String name;
	private final String code;
	private final String glyph;

	private EmoticonInfo(String name, String glyph) {
		this.name = name;
		// The code is the name prefixed with "/", e.g. "微笑" gives "/微笑".
		this.code = "/" + name;
		this.glyph = glyph;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param size 图片边长(像素)
	 */
	public Drawable getDrawable(int size) {
		// A new drawable is built on every call, so each caller can size and bound it
		// independently.
		return new GlyphDrawable(glyph, size);
	}

	/**
	 * @return 代码对应的表情, 不是表情代码时为null
	 */
	public static EmoticonInfo find(String code) {
		// A linear scan over the list; a null or unknown code matches nothing and returns null.
		for (EmoticonInfo info : ALL) {
			if (info.code.equals(code)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 把表情插到输入框的光标处(替换选中的文字), 以图片显示
	 */
	public void send(Context context, EditText input) {
		Editable text = input.getText();
		int start = input.getSelectionStart();
		int end = input.getSelectionEnd();
		// getSelectionStart is negative when the field has no selection, and in that case the
		// emoticon is appended at the end.
		if (start < 0) {
			start = end = text.length();
		}
		SpannableString emoticon = new SpannableString(code);
		// The span covers the whole code, so the Editable still holds the plain "/name" text while
		// showing the glyph sized to one line.
		emoticon.setSpan(new ImageSpan(getDrawable(input.getLineHeight())), 0, code.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// min and max put the bounds in order, because a selection made backwards has a start
		// greater than its end.
		text.replace(Math.min(start, end), Math.max(start, end), emoticon);
	}

	/**
	 * 把一段文字居中画在边长为size的方块里, 文字过宽时缩小
	 */
	static class GlyphDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final String text;

		GlyphDrawable(String text, int size) {
			this.text = text;
			paint.setTextAlign(Paint.Align.CENTER);
			// The glyph starts at 80% of the square. If it still measures wider, the text size is
			// scaled by size/width: size 40 gives 32, and a measured width of 50 reduces it to 32
			// * 40 / 50 = 25.6.
			paint.setTextSize(size * 0.8f);
			float width = paint.measureText(text);
			if (width > size) {
				paint.setTextSize(paint.getTextSize() * size / width);
			}
			// The bounds are fixed to the square here, and ImageSpan uses them to lay out the
			// image.
			setBounds(0, 0, size, size);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			Paint.FontMetrics metrics = paint.getFontMetrics();
			// ascent is negative and descent positive, so subtracting their half-sum places the
			// glyph's vertical middle on the center of the bounds.
			float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
			canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
