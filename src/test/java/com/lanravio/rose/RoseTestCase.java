package com.lanravio.rose;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.framework.utils.ViewUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import rosestub.server.RoseServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once (before the app reads its address) and helps tests wait for
 * work that finishes on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RoseTestCase {
	protected static RoseServer server;

	@BeforeClass
	public static void startServer() {
		server = RoseServer.shared();
	}

	/**
	 * Statics of the app and its libraries outlive a test here, while each test is a new process
	 * with a new data folder and a clock that starts again: the camera's file provider has not yet
	 * read its folders, and no tap was recent (ViewUtils.isFastDoubleClick).
	 */
	@Before
	public void newProcess() throws Exception {
		Field folders = FileProvider.class.getDeclaredField("sCache");
		folders.setAccessible(true);
		((Map<?, ?>) folders.get(null)).clear();
		Field last = ViewUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, -1000);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets queued work run for a while. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the TextView with the given id in the list's laid-out rows, top first. */
	protected static List<String> column(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View tv = list.getChildAt(i).findViewById(textId);
			if (tv instanceof TextView && tv.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) tv).getText().toString());
			}
		}
		return texts;
	}

	protected static boolean shown(View v) {
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}
