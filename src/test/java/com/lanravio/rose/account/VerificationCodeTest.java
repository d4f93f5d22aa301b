/*
 * Checks the get-code button of the registration screen against the test server. A malformed phone
 * is refused on the device; a phone the server already knows is refused by the server with no code
 * logged and no cooldown; a new phone gets a code and a countdown. The same cooldown then blocks
 * the find-password screen, and once the countdown ends a second code is sent and counts down
 * again. The main looper is advanced by hand, so the countdown runs without real waiting.
 */
package com.lanravio.rose.account;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.FindPasswordActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VerificationCodeTest extends AccountTestCase {

	@Test
	public void codeButtonChecksPhoneSendsCodeAndCoolsDown() throws Exception {
		String taken = account(newPhone(), "secret1", 1).phone;
		String phone = newPhone();
		RegisterActivity.launchForResult(open(LoginActivity.class, new Intent(app(), LoginActivity.class)), 4607);
		RegisterActivity register = open(RegisterActivity.class, started(RegisterActivity.class));
		Button button = (Button) register.findViewById(R.id.register_validate_code_btn);

		// The refusal is asserted right after the click with no waitFor, so it comes from the
		// device and not from the server.
		type(register, R.id.register_username, "1234");
		button.performClick();
		assertEquals(app().getString(R.string.enter_right_phone_num), ShadowToast.getTextOfLatestToast());

		// The server refuses a registered phone; a refusal starts no cooldown.
		type(register, R.id.register_username, taken);
		button.performClick();
		waitFor("refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// Registration codes are looked up under 1 here; the find-password check below looks under
		// 2.
		assertNull(server.lastCode(taken, 1));

		type(register, R.id.register_username, phone);
		button.performClick();
		waitFor("code", () -> server.lastCode(phone, 1) != null);
		settle(100);
		assertEquals(app().getString(R.string.get_validate_code_success), ShadowToast.getTextOfLatestToast());
		// A non-clickable button is the cooldown; one second of looper time later the label shows
		// the countdown text.
		assertFalse(button.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("60秒后重新获取", button.getText().toString());

		// The cooldown holds for every code screen.
		FindPasswordActivity.launch(host());
		FindPasswordActivity find = open(FindPasswordActivity.class, started(FindPasswordActivity.class));
		type(find, R.id.phome_num, taken);
		tap(find, R.id.validate_code_btn);
		// Asserted straight after the tap, and the server logs no code under 2 for this phone, so
		// the block happens before any request leaves the device.
		assertEquals("请求验证码过于频繁，请稍后在试", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertNull(server.lastCode(taken, 2));

		// A second code: its countdown runs as long as the first, so the re-enabled button's first tap is not refused.
		while (!button.isClickable()) {
			shadowOf(Looper.getMainLooper()).runToNextTask();
		}
		cooldownPassed(); // the minute that the looper's clock stood for
		// Cleared so that waitFor matches the new toast and not the earlier success toast.
		ShadowToast.reset();
		button.performClick();
		waitFor("second code", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app().getString(R.string.get_validate_code_success), ShadowToast.getTextOfLatestToast());
		// One more looper task puts the label back to the start of a full countdown.
		shadowOf(Looper.getMainLooper()).runToNextTask();
		assertEquals("60秒后重新获取", button.getText().toString());
	}
}
