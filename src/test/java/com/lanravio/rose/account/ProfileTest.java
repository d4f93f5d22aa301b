/*
 * Drives ProfileActivity for a logged-in user. Each field is changed through the screen it opens
 * (editor, area picker, gallery, date picker), and the test checks the profile's own text, the
 * record in the server's store and what the Me tab shows. Screens are opened from the intents the
 * profile started, and their results are delivered by hand because Robolectric does not deliver
 * them. The store record u is read directly because the server updates it in place, and me is the
 * Me tab of the latest MainActivity, so both hold values only after openProfile or
 * openProfileFromMeTab.
 */
package com.lanravio.rose.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.Constants;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.EditAcivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.ProfileActivity;
import com.lanravio.rose.activity.SetProvinceAdressActivity;
import com.lanravio.rose.activity.VideoAuthenticationActivity;
import com.lanravio.rose.activity.VideoRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ProfileActivity's jobs, opened from the Me tab's edit entry as a logged-in user. */
public class ProfileTest extends AccountTestCase {
	private Store.UserRecord u;
	private View me;

	/** Logs in as a new phone account, then opens the Me tab's edit entry. */
	private ProfileActivity openProfile() {
		// An isUpdate of 1 gives a complete profile, so login does not stop at the gender screen;
		// gender 0 makes the user female.
		u = account(newPhone(), "secret1", 1);
		u.gender = 0;
		LoginActivity login = logIn(u.phone, "secret1", false);
		waitFor("login", login::isFinishing);
		return openProfileFromMeTab();
	}

	private ProfileActivity openProfileFromMeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.tab_me);
		settle(100);
		me = main.findViewById(R.id.refresh_lay);
		tap(me, R.id.edit_lay);
		ProfileActivity profile = open(ProfileActivity.class, started(ProfileActivity.class));
		// the VIP line's jzy050
		settle(300);
		return profile;
	}

	/** Taps a row, types the text into EditAcivity after a pause, and taps 完成 when it is enabled. */
	private static EditAcivity edit(ProfileActivity profile, int row, String value) {
		tap(profile, row);
		Intent intent = started(EditAcivity.class);
		EditAcivity editor = open(EditAcivity.class, intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		type(editor, R.id.edit_content, value);
		// When the text is too long, 完成 stays disabled, so nothing is sent and the editor is
		// returned for the caller to check.
		if (editor.findViewById(R.id.complate).isEnabled()) {
			tap(editor, R.id.complate);
			// The editor's result is handed to the profile, which updates its row and sends the
			// change to the server.
			shadowOf(profile).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		}
		return editor;
	}

	/** Taps the entries with these names in the area picker, level by level. */
	private static void pick(SetProvinceAdressActivity picker, String... names) {
		ListView list = (ListView) picker.findViewById(R.id.province_list);
		for (String name : names) {
			int position = -1;
			// The loop does not stop at a match, so if a name appears twice the last position is
			// used.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (name.equals(list.getAdapter().getItem(i))) {
					position = i;
				}
			}
			assertTrue(name, position >= 0);
			// A click with no row view, passing the position as the id, is enough for the picker
			// to go down one level or to finish.
			list.performItemClick(null, position, position);
		}
	}

	private void pickArea(ProfileActivity profile, String... names) {
		tap(profile, R.id.area_layout);
		Intent intent = started(SetProvinceAdressActivity.class);
		SetProvinceAdressActivity picker = open(SetProvinceAdressActivity.class, intent);
		pick(picker, names);
		// A picker that has not finished means the names did not reach its last level.
		assertTrue(picker.isFinishing());
		shadowOf(profile).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks a photo in the chooser's album entry; the gallery hands back a file of 800x600. */
	private static void pickAvatar(ProfileActivity profile) throws Exception {
		tap(profile, R.id.avatar_layout);
		// The chooser is a dialog, and its album entry is found by the string the app shows.
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), profile.getString(R.string.photo_picking_album));
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File photo = File.createTempFile("gallery", ".jpg");
		// A real JPEG of 800x600 is written so that the picked file holds an image that can be
		// decoded.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The photo comes back as the gallery's OK result, with the file's Uri as its data.
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	private static void pickBirthday(ProfileActivity profile, int year, int month, int day) {
		tap(profile, R.id.age_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		DatePicker picker = (DatePicker) find(dialog.getWindow().getDecorView(), v -> v instanceof DatePicker);
		// The month is 0-based as in Calendar, so Calendar.JANUARY is 0.
		picker.updateDate(year, month, day);
		tapText(dialog.getWindow().getDecorView(), "确定");
		assertFalse(dialog.isShowing());
	}

	private static String shownUri(RemoteImageView view) throws Exception {
		// RemoteImageView keeps the address it was given in a private field, which is read here to
		// see what each view shows.
		Field uri = RemoteImageView.class.getDeclaredField("uri");
		uri.setAccessible(true);
		return (String) uri.get(view);
	}

	/** The age the Me tab shows for a birthday, counted here. */
	private static String age(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		// The age is one year less before this year's birthday: with today at month 2 day 10, a
		// birthday at month 2 day 11 takes a year off, while day 10 gives the full difference.
		if (now.get(Calendar.MONTH) < month || now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day) {
			age--;
		}
		return age + "岁";
	}

	@Test
	public void avatarFromGalleryIsUploadedAndShown() throws Exception {
		ProfileActivity profile = openProfile();
		pickAvatar(profile);
		// Right after picking, before any upload, the avatar shows the local file.
		assertTrue(shownUri((RemoteImageView) profile.findViewById(R.id.avatar_iv)).startsWith("file://"));
		// The upload is done once the store has an avatar and User holds the same address.
		waitFor("avatar stored", () -> u.avatar != null && u.avatar.equals(User.get().getAvatar()));
		RemoteImageView mine = (RemoteImageView) me.findViewById(R.id.my_avatar_iv);
		// The Me tab then shows the server's address rather than the local file, and loads it as a
		// bitmap.
		assertEquals(u.avatar, shownUri(mine));
		waitFor("avatar loaded from the stand-in", () -> mine.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void nicknameSignAndOccupationAreSentAndStored() {
		ProfileActivity profile = openProfile();
		edit(profile, R.id.nickname_layout, "玫瑰小姐");
		edit(profile, R.id.sign_layout, "今天也要开心");
		edit(profile, R.id.professional_layout, "设计师");
		// The rows change at once, while the store catches up only after the requests, hence the
		// wait below.
		assertEquals("玫瑰小姐", text(profile, R.id.nickname_tv));
		assertEquals("今天也要开心", text(profile, R.id.sign_tv));
		assertEquals("设计师", text(profile, R.id.professional_tv));
		waitFor("stored", () -> "玫瑰小姐".equals(u.nickName) && "今天也要开心".equals(u.sign) && "设计师".equals(u.occupation));
		assertTrue(shownTexts(me.getRootView()).containsAll(Arrays.asList("玫瑰小姐", "今天也要开心", "设计师")));
	}

	@Test
	public void editorLimitsLengthPerField() {
		ProfileActivity profile = openProfile();
		// Each toast belongs to the row at the same index in rows and to the limit at that index
		// in limits.
		String[] over = { "昵称长度不能超过20个字符", "签名长度不能超过30个字符", "职业文字长度不能超过10个字符" };
		int[] rows = { R.id.nickname_layout, R.id.sign_layout, R.id.professional_layout };
		int[] limits = { 20, 30, 10 };
		for (int i = 0; i < rows.length; i++) {
			// new char[n] holds n zero chars, which are replaced to give n copies of 好; with one
			// more appended, the nickname row gets 21 chars and must be refused, while 20 are
			// accepted.
			String longest = new String(new char[limits[i]]).replace('\0', '好');
			EditAcivity editor = edit(profile, rows[i], longest + "好");
			assertFalse(editor.findViewById(R.id.complate).isEnabled());
			assertEquals(over[i], ShadowToast.getTextOfLatestToast());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			type(editor, R.id.edit_content, longest);
			assertTrue(editor.findViewById(R.id.complate).isEnabled());
		}
		// a 30-character nickname is refused even right after editing the sign
		EditAcivity editor = edit(profile, R.id.nickname_layout, new String(new char[30]).replace('\0', '好'));
		assertFalse(editor.findViewById(R.id.complate).isEnabled());
		settle(200);
		// The stored nickname is still 用户 followed by the id, so no refused text reached the
		// server.
		assertEquals("用户" + u.id, u.nickName);
		// 没有原文也没有提示: 编辑框空着打开
		EditAcivity.launchForResult(profile, 0, 0, 0, null);
		assertEquals("", text(open(EditAcivity.class, started(EditAcivity.class)), R.id.edit_content));
	}

	@Test
	public void areaFromPickerIsSentAndStored() {
		ProfileActivity profile = openProfile();
		pickArea(profile, "湖北省", "仙桃市");
		// The row joins province and city with no separator.
		assertEquals("湖北省仙桃市", text(profile, R.id.area_tv));
		waitFor("stored", () -> "湖北省仙桃市".equals(u.area));
		assertEquals("湖北省仙桃市", User.get().getArea());
		assertTrue(shownTexts(me.getRootView()).contains("湖北省仙桃市"));
	}

	@Test
	public void areaPickerResult() {
		Activity host = host();
		// true asks for three levels, down to the district; the second launch below passes false.
		SetProvinceAdressActivity.luanchForResult(host, true);
		Intent intent = started(SetProvinceAdressActivity.class);
		// The picker was started for a result, with SELECT_PROVINCE_NAME as its request code.
		assertEquals(Constants.ActivityExtra.SELECT_PROVINCE_NAME, shadowOf(host).getNextStartedActivityForResult().requestCode);
		SetProvinceAdressActivity picker = open(SetProvinceAdressActivity.class, intent);
		ListView list = (ListView) picker.findViewById(R.id.province_list);
		// every province-level region of China
		assertEquals(34, list.getAdapter().getCount());
		pick(picker, "广东省");
		// back goes up one level
		picker.onBackPressed();
		assertFalse(picker.isFinishing());
		assertEquals(34, list.getAdapter().getCount());
		pick(picker, "新疆维吾尔自治区", "喀什地区", "塔什库尔干塔吉克自治县");
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// The result carries the province, city and district under pname, cname and aname.
		assertEquals(Arrays.asList("新疆维吾尔自治区", "喀什地区", "塔什库尔干塔吉克自治县"),
				Arrays.asList(result.getStringExtra("pname"), result.getStringExtra("cname"), result.getStringExtra("aname")));

		// without districts it returns after the city
		SetProvinceAdressActivity.luanchForResult(host, false);
		picker = open(SetProvinceAdressActivity.class, started(SetProvinceAdressActivity.class));
		// The city list under 北京市 holds an entry of the same name, so that name is picked at both
		// levels.
		pick(picker, "北京市", "北京市");
		assertTrue(picker.isFinishing());
		assertEquals("北京市", shadowOf(picker).getResultIntent().getStringExtra("cname"));
		assertFalse(shadowOf(picker).getResultIntent().hasExtra("aname"));
	}

	@Test
	public void birthdayFromDatePickerSetsAge() {
		ProfileActivity profile = openProfile();
		// today's month and day in a leap year: the full years show on the birthday itself
		Calendar now = Calendar.getInstance();
		// This rounds the year 30 years back down to a multiple of 4: a remainder of 2 takes 2
		// more years off, giving an age of 32 on the birthday.
		int year = now.get(Calendar.YEAR) - 30 - (now.get(Calendar.YEAR) - 30) % 4;
		// Calendar months are 0-based, so 1 is added to get the two-digit month the profile row
		// shows.
		String birthday = String.format("%d-%02d-%02d", year, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		pickBirthday(profile, year, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// The profile row shows the date as year-month-day, while the Me tab shows the age.
		assertEquals(birthday, text(profile, R.id.age_tv));
		waitFor("stored", () -> birthday.equals(u.age));
		assertTrue(shownTexts(me.getRootView()).contains((now.get(Calendar.YEAR) - year) + "岁"));
	}

	@Test
	public void vipLineShowsTheStandInsTerm() {
		ProfileActivity profile = openProfile();
		// A new account with no VIP term shows the offer to open one.
		assertEquals("立即开通", text(profile, R.id.vip_tv));
		assertFalse(User.get().isVip());

		// a paid purchase (the wallet's) leaves this on the stand-in
		u.isVip = 1;
		u.endTime = "2099-12-31 10:00:00";
		// A new MainActivity and profile are opened so that the app reads the changed record from
		// the server.
		ProfileActivity vip = openProfileFromMeTab();
		// The row shows only the date part of the end time, followed by 到期.
		waitFor("VIP", () -> "2099-12-31到期".equals(text(vip, R.id.vip_tv)));
		assertTrue(User.get().isVip());
		assertEquals("2099-12-31 10:00:00", User.get().getEndTime());

		// With the end time in the past, the user is not VIP even though isVip is still 1.
		u.endTime = "2015-01-01 10:00:00";
		ProfileActivity expired = openProfileFromMeTab();
		waitFor("not VIP", () -> "立即开通".equals(text(expired, R.id.vip_tv)));
		assertFalse(User.get().isVip());
	}

	@Test
	public void videoLineOpensRecordingOrAuthentication() {
		ProfileActivity profile = openProfile();
		// Until a video is uploaded, the row reads 未认证 and opens the recorder.
		assertEquals("未认证", text(profile, R.id.video_tv));
		tap(profile, R.id.video_layout);
		started(VideoRecordActivity.class);
		// an uploaded video waits for review
		User.get().storeVideoAuth(User.AUTHING);
		// The row changes without reopening the screen once the stored state is AUTHING.
		assertEquals("审核中", text(profile, R.id.video_tv));
		tap(profile, R.id.video_layout);
		// While the video is under review, the row opens the authentication screen instead of the
		// recorder.
		started(VideoAuthenticationActivity.class);
	}

	/** End to end: a new user changes every field, and after a restart the app shows them again. */
	@Test
	public void everyFieldIsStoredAndShownAfterRestart() throws Exception {
		ProfileActivity profile = openProfile();
		pickAvatar(profile);
		edit(profile, R.id.nickname_layout, "小红");
		edit(profile, R.id.sign_layout, "爱生活");
		edit(profile, R.id.professional_layout, "教师");
		pickArea(profile, "四川省", "成都市");
		pickBirthday(profile, 1990, Calendar.JANUARY, 2);
		// The test waits for both the avatar upload and the birthday, the last change made, before
		// it reads every stored field.
		waitFor("stored", () -> u.avatar != null && "1990-01-02".equals(u.age));
		assertEquals(Arrays.asList("小红", "爱生活", "教师", "四川省成都市"), Arrays.asList(u.nickName, u.sign, u.occupation, u.area));

		// restart: the application's User is made again from what the app stored
		Field user = RoseApplication.class.getDeclaredField("user");
		user.setAccessible(true);
		user.set(RoseApplication.getInstance(), new User());
		profile = openProfileFromMeTab();
		List<String> shown = shownTexts(me.getRootView());
		// The Me tab shows the age counted from the birthday rather than the date; the profile row
		// below shows the date.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("小红", "爱生活", "教师", "四川省成都市", age(1990, Calendar.JANUARY, 2))));
		assertEquals(u.avatar, shownUri((RemoteImageView) me.findViewById(R.id.my_avatar_iv)));
		assertEquals(Arrays.asList("小红", "爱生活", "教师", "四川省成都市", "1990-01-02"), Arrays.asList(text(profile, R.id.nickname_tv),
				text(profile, R.id.sign_tv), text(profile, R.id.professional_tv), text(profile, R.id.area_tv), text(profile, R.id.age_tv)));
		assertEquals(u.avatar, shownUri((RemoteImageView) profile.findViewById(R.id.avatar_iv)));
	}
}
