/*
 * Checks the entry points that other apps and the platform use: ShareManager's toast for each
 * platform, the boot broadcast starting XmppService, and the WeChat refresh receiver and entry
 * activity. Each test resets or clears the Robolectric shadow state it later reads, and settle
 * lets queued broadcast work run before the checks.
 */
package com.lanravio.rose.task;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanravio.framework.manager.ShareManager;
import com.lanravio.framework.manager.ShareManager.SharePlatform;
import com.lanravio.rose.RoseTestCase;
import com.lanravio.rose.service.XmppService;
import com.lanravio.rose.wxapi.AppRegister;
import com.lanravio.rose.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's parts that other apps and the platform reach: sharing a link, the boot broadcast, WeChat. */
public class ShareBootAndWeChatTest extends RoseTestCase {

	/**
	 * Resetting first makes a share that shows no toast read as null instead of the previous
	 * share's text.
	 */
	private static String shareAndToast(ShareManager share, SharePlatform platform) {
		ShadowToast.reset();
		share.doShare("http://127.0.0.1/rose", "红玫瑰", "来红玫瑰看看", platform, null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareReportsItsOutcome() {
		ShareManager share = new ShareManager(Robolectric.buildActivity(Activity.class).create().get());
		assertEquals("分享成功", shareAndToast(share, SharePlatform.WECHAT));
		assertEquals("分享成功", shareAndToast(share, SharePlatform.FRIEND));
		assertEquals("分享成功", shareAndToast(share, SharePlatform.SINA));
		// QQ only through the installed QQ app
		assertEquals("您还没有安装手机QQ", shareAndToast(share, SharePlatform.QQ));
		// Installing a package under the QQ app's name in the shadow package manager is enough to
		// turn the QQ share from the not-installed toast into success.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		assertEquals("分享成功", shareAndToast(share, SharePlatform.QQ));
	}

	@Test
	public void bootStartsTheChatService() {
		// Clearing the started services first means the next started service can only come from
		// the boot broadcast.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle(100);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(XmppService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void weChatRefreshRegistersTheAppAndItsEntryAnswers() {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// Confirms that the manifest registers AppRegister for the refresh action before that
		// action is broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).stream()
				.anyMatch(r -> r instanceof AppRegister));
		RuntimeEnvironment.getApplication().sendBroadcast(refresh);
		settle(100);
		// WeChat opens <package>.wxapi.WXEntryActivity with its answer
		Intent answer = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.lanravio.rose.wxapi.WXEntryActivity");
		// Another app can start the entry activity only if it is exported; given this intent, it
		// finishes during setup.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0).activityInfo.exported);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
	}
}
