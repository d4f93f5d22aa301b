/*
 * Tests buying VIP from the profile's VIP line: a balance purchase and the expiry it shows, then
 * two attempts that must leave the account without VIP. openBuyVip opens the buy screen directly
 * and waits for the packages to load.
 */
package com.lanravio.rose.wallet;

import android.widget.RadioButton;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.BuyVipActivity;
import com.lanravio.rose.activity.ProfileActivity;
import com.lanravio.rose.activity.VipActivity;
import com.lanravio.rose.order.OrderTestCase;
import com.lanravio.rose.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** VIP from the Me tab's profile: a paid term and its expiry; nothing else makes a VIP. */
public class VipTest extends OrderTestCase {

	private static BuyVipActivity openBuyVip() {
		BuyVipActivity.launchForResult(host(), 1);
		BuyVipActivity buy = open(BuyVipActivity.class, started(BuyVipActivity.class));
		waitFor("packages", () -> text(buy, R.id.description).startsWith("VIP一个月"));
		return buy;
	}

	@Test
	public void balanceBuysAMonthThatShowsItsExpiry() {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.gender = 1;
		server.credit(u.id, 100);
		logInAs(u);
		ProfileActivity profile = fromMeTab(R.id.edit_lay, ProfileActivity.class);
		settle(300);
		assertEquals("立即开通", text(profile, R.id.vip_tv));
		tap(profile, R.id.vip_layout);
		VipActivity vip = open(VipActivity.class, started(VipActivity.class));
		tap(vip, R.id.open_vip);
		BuyVipActivity buy = open(BuyVipActivity.class, started(BuyVipActivity.class));
		waitFor("packages", () -> text(buy, R.id.description).startsWith("VIP一个月"));
		assertEquals("¥30", text(buy, R.id.paid_price));
		assertTrue(((RadioButton) buy.findViewById(R.id.balance_choice)).isChecked());
		tap(buy, R.id.submit);
		waitFor("bought", buy::isFinishing);

		// The expected expiry is today plus one calendar month, compared only by its yyyy-MM-dd
		// prefix, so the time of day does not matter.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MONTH, 1);
		assertTrue(u.endTime, u.endTime.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(end.getTime())));
		assertEquals(1, u.isVip);
		// The 100 credited minus the monthly price of 30 leaves 70.
		assertEquals(70f, u.balance, 0.001);
		assertEquals("购买VIP1个月", server.getStore().tradingRecords(u.id).get(0).remark);
		assertTrue(User.get().isVip());
		VipActivity.launch(host());
		VipActivity renew = open(VipActivity.class, started(VipActivity.class));
		// Once the account is VIP, the VIP screen shows the formatted end time and offers renewal.
		assertEquals(Utils.formatDueTime(u.endTime), text(renew, R.id.due_time));
		assertEquals("立即续费", text(renew, R.id.open_vip));
	}

	@Test
	public void unpaidAlipayOrTooLittleAvailableBalanceMakesNoVip() {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.gender = 1;
		logInAs(u);
		BuyVipActivity alipay = openBuyVip();
		// With no money the balance option is disabled, so submitting goes to Alipay.
		assertFalse(alipay.findViewById(R.id.balance_choice).isEnabled());
		tap(alipay, R.id.submit);
		waitFor("Alipay answered", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(alipay.isFinishing());
		assertEquals(0, u.isVip);
		assertFalse(User.get().isVip());

		// 40 with 20 blocked while withdrawing: the balance is offered, the stand-in refuses
		server.credit(u.id, 40);
		// Available money is 40 − 20 = 20, which is below the price of 30. The screen still checks
		// the balance option, and the server's refusal leaves the balance at 40. Logging in again
		// loads the new figures into the client.
		u.blockedMoney = 20;
		logInAs(u);
		BuyVipActivity balance = openBuyVip();
		assertTrue(((RadioButton) balance.findViewById(R.id.balance_choice)).isChecked());
		tap(balance, R.id.submit);
		waitFor("refused", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, u.isVip);
		assertEquals(40f, u.balance, 0.001);
	}
}
