package com.lanravio.rose.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.RoseTestCase;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.ValidateActivity;
import com.lanravio.rose.utils.Utils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import rosestub.server.Store;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the account tests: fresh phones, accounts in the stand-in, filling and tapping screens. */
public abstract class AccountTestCase extends RoseTestCase {
	private static int nextPhone = (int) (System.currentTimeMillis() % 10000000);

	/** The visitor account that User asks for at start must be there before a test logs in (else its reply overwrites the id). */
	@Before
	public void waitForVisitorAccount() throws Exception {
		waitFor("visitor account", () -> User.get().getId() != null);
		// The code cooldown is a static of the screens; a new test is a new process.
		cooldownPassed();
	}

	/** As if the 60 s between two verification codes had passed. */
	protected static void cooldownPassed() throws Exception {
		Field last = ValidateActivity.class.getDeclaredField("lastGetValidateCodeTime");
		last.setAccessible(true);
		last.setLong(null, -1);
	}

	protected static String newPhone() {
		return "138" + (10000000 + nextPhone++);
	}

	/** A phone account in the stand-in's store, as registration leaves it. */
	protected static Store.UserRecord account(String phone, String password, int isUpdate) {
		Store store = server.getStore();
		synchronized (store) {
			Store.UserRecord u = store.newUser(0);
			u.phone = phone;
			u.password = Utils.md5(password);
			u.isUpdate = isUpdate;
			return u;
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A screen to call the app's launch(...) methods from. */
	protected static Activity host() {
		return Robolectric.buildActivity(Activity.class).create().get();
	}

	/** The intent of the last screen started, which must be of the given class. */
	protected static Intent started(Class<? extends Activity> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void tap(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** The first view under v that matches. */
	protected static View find(View v, Predicate<View> match) {
		if (match.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view under root that shows the text. */
	protected static void tapText(View root, String text) {
		find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).performClick();
	}

	/** Taps the confirm button of the latest dialog. */
	protected static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	/** Logs in on the login screen; returns the screen. */
	protected static LoginActivity logIn(String phone, String password, boolean launchHome) {
		LoginActivity.launch(host(), launchHome);
		LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
		type(login, R.id.phome_num, phone);
		type(login, R.id.password, password);
		tap(login, R.id.user_login);
		return login;
	}

	/** A new phone account of this gender (0 female, 1 male) with a complete profile, logged in here. */
	protected static Store.UserRecord signedIn(String nickName, int gender) {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.nickName = nickName;
		u.gender = gender;
		LoginActivity login = logIn(u.phone, "secret1", false);
		waitFor("login", login::isFinishing);
		return u;
	}

	/** Opens the Me tab of a new MainActivity and taps the entry; returns the screen it started. */
	protected static <T extends Activity> T fromMeTab(int entry, Class<T> type) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.tab_me);
		settle(100);
		shadowOf(app()).clearNextStartedActivities();
		tap(main.findViewById(R.id.refresh_lay), entry);
		return open(type, started(type));
	}

	/** The texts of the visible TextViews under root. */
	protected static List<String> shownTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
