/*
 * Stand-in for the Yixia camera SDK's VCamera (not served by any registry). There is no native
 * camera/ffmpeg library to load, so initialize does nothing.
 */
package com.yixia.camera;

import android.content.Context;

public class VCamera {

	public static void initialize(Context context) {
	}
}
