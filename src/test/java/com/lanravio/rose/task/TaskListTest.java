package com.lanravio.rose.task;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.lanravio.framework.Session;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.account.AccountTestCase;
import com.lanravio.rose.activity.TaskListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earning flowers with tasks: the Me tab's task list, the task app's download, its install and the reward. */
public class TaskListTest extends AccountTestCase {
	private static final String APK = "application/vnd.android.package-archive";
	private Store.UserRecord u;

	/** A new account logs in and opens 做任务领鲜花 from the Me tab; returns the loaded list. */
	private ListView openTasks() {
		u = signedIn("小明", 1);
		TaskListActivity tasks = fromMeTab(R.id.get_flowers_lay, TaskListActivity.class);
		ListView list = (ListView) tasks.findViewById(R.id.list_view);
		waitFor("tasks", () -> shownTexts(list).contains("每日读书"));
		return list;
	}

	/** Waits until the app hands an APK to the platform's installer. */
	private static Intent installer() {
		Intent[] install = new Intent[1];
		waitFor("installer", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(APK, install[0].getType());
		return install[0];
	}

	/**
	 * The platform's part once the user installs an app: the package-added broadcast to the receivers that
	 * the manifest declares for it (Robolectric registers them without their data scheme, so it is handed on here).
	 */
	private static void installed(String packageName) throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null));
		for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(added, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), added);
		}
		settle(300);
	}

	@Test
	public void installedTaskAppEarnsFlowers() throws Exception {
		ListView list = openTasks();
		assertTrue(shownTexts(list).containsAll(Arrays.asList("玫瑰消消乐", "安装后即可获得鲜花", "X5", "每日读书", "X3")));
		list.getChildAt(0).performClick();
		assertEquals("成功添加到下载列表", ShadowToast.getTextOfLatestToast());
		Intent install = installer();
		assertTrue(new File(install.getData().getPath()).length() >= 1024);

		installed("com.example.task.game");
		waitFor("flowers", () -> User.get().getRoseNumber() == 5);
		assertEquals(5, u.roseNumber);
		assertEquals("安装成功，获得鲜花X5", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadedTaskInstallsWithoutDownloadingAgain() {
		ListView list = openTasks();
		list.getChildAt(0).performClick();
		Intent first = installer();
		ShadowToast.reset();
		list.getChildAt(0).performClick();
		Intent again = installer();
		assertEquals(first.getData(), again.getData());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, Session.getInstance().getDownloadManager().getDownloadingApks().size());
	}

	@Test
	public void onlyTheDownloadedTaskPackageIsRewardedOnce() throws Exception {
		openTasks().getChildAt(0).performClick();
		installer();
		installed("com.example.other");
		// a task's app that was not downloaded through the list
		installed("com.example.task.reader");
		assertEquals(0, u.roseNumber);
		assertEquals(0, User.get().getRoseNumber());

		installed("com.example.task.game");
		waitFor("flowers", () -> User.get().getRoseNumber() == 5);
		// installed again (an update): no second reward
		ShadowToast.reset();
		installed("com.example.task.game");
		assertEquals(5, u.roseNumber);
		assertEquals(5, User.get().getRoseNumber());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
