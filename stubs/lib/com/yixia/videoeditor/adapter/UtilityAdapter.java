/*
 * Stand-in for the Yixia video editor's native ffmpeg bridge (not served by any registry). It runs
 * no ffmpeg: the app only asks it for a video thumbnail, so it writes a small placeholder JPEG (8x8,
 * grey) at the command's output path, the last double-quoted argument, and answers 0 (success).
 */
package com.yixia.videoeditor.adapter;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilityAdapter {
	private static final String PLACEHOLDER_JPEG =
			"/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/wAALCAAIAAgBAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/ACv/2Q==";

	/**
	 * @return 0 when the placeholder was written, 1 when the command names no output file or the
	 *         file cannot be written
	 */
	public static int FFmpegRun(String tag, String cmd) {
		int end = cmd == null ? -1 : cmd.lastIndexOf('"');
		int start = end > 0 ? cmd.lastIndexOf('"', end - 1) : -1;
		if (start < 0) {
			return 1;
		}
		File out = new File(cmd.substring(start + 1, end));
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(out);
			os.write(Base64.decode(PLACEHOLDER_JPEG, Base64.DEFAULT));
			return 0;
		} catch (IOException e) {
			return 1;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
