/*
 * Tests MyWalletActivity and the screens it opens: turning flowers into balance, a withdrawal that
 * blocks money, the trading records, a purchase across a recreated wallet, and paged loading of
 * the records. Each screen's result goes back through returnResult with the intent that started
 * it. Values are checked both on screen and on the store's UserRecord.
 */
package com.lanravio.rose.wallet;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.BuyFlowersActivity;
import com.lanravio.rose.activity.MyWalletActivity;
import com.lanravio.rose.activity.TakeCashActivity;
import com.lanravio.rose.activity.TradingRecordActivity;
import com.lanravio.rose.order.OrderTestCase;
import com.lanravio.rose.widget.LazyloadListView;
import com.lanravio.rose.widget.SendFlowerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My wallet from the Me tab: flowers to balance, withdrawal to Alipay, the trading records. */
public class WalletTest extends OrderTestCase {

	/** Taps the withdrawal button with this amount, a moment after the last tap. */
	private static void withdraw(TakeCashActivity take, String amount) {
		// Moves the main looper's clock on one second before typing, so each attempt comes a
		// moment after the previous tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		type(take, R.id.take_cash_count, amount);
		tap(take, R.id.take_cash_btn);
	}

	@Test
	public void flowersToBalanceThenWithdrawalBlocksMoneyAndEachMovementIsRecorded() {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.nickName = "小红";
		u.gender = 0;
		u.roseNumber = 10;
		server.credit(u.id, 100);
		logInAs(u);
		MyWalletActivity wallet = fromMeTab(R.id.my_wallet_lay, MyWalletActivity.class);
		waitFor("wallet", () -> "10朵".equals(text(wallet, R.id.rose_count_tv)));
		assertEquals("100元", text(wallet, R.id.balance_tv));
		// Ten flowers are worth 5 yuan, half a yuan each, so converting them raises the balance
		// from 100 to 105.
		assertEquals("5元", text(wallet, R.id.worth_amount_tv));

		tap(wallet, R.id.rose_to_cash_btn);
		confirmDialog();
		waitFor("flowers turned into balance", () -> "105元".equals(text(wallet, R.id.balance_tv)));
		assertEquals("0朵", text(wallet, R.id.rose_count_tv));
		assertFalse(wallet.findViewById(R.id.rose_to_cash_btn).isEnabled());
		assertEquals(0, u.roseNumber);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap(wallet, R.id.cash_withdrawal_btn);
		Intent intent = started(TakeCashActivity.class);
		TakeCashActivity take = open(TakeCashActivity.class, intent);
		assertEquals("105元", text(take, R.id.current_balance));
		tap(take, R.id.get_validate_layout);
		waitFor("code sent", () -> server.lastCode(u.phone, 6) != null);
		type(take, R.id.zfb_amount, "xiaohong@example.com");
		type(take, R.id.verification_code, server.lastCode(u.phone, 6));
		type(take, R.id.take_cash_count, "60");
		// The button stays disabled until the Alipay account's real name is filled in as well.
		assertFalse(take.findViewById(R.id.take_cash_btn).isEnabled());
		type(take, R.id.zfb_true_name, "王小红");
		assertTrue(take.findViewById(R.id.take_cash_btn).isEnabled());
		withdraw(take, "40");
		// 40 is below the 50 minimum and is refused without any wait; 120 is more than the 105
		// balance and is refused only after a wait.
		assertEquals("提现金额不能少于50元", ShadowToast.getTextOfLatestToast());
		withdraw(take, "120");
		waitFor("over the balance", () -> "可用余额不足".equals(ShadowToast.getTextOfLatestToast()));
		withdraw(take, "60");
		waitFor("withdrawn", take::isFinishing);
		// The store keeps the balance at 105 and blocks 60, while the wallet shows 105 − 60 = 45
		// as its balance.
		assertEquals(60f, u.blockedMoney, 0.001);
		assertEquals(105f, u.balance, 0.001);
		returnResult(wallet, intent, take);
		assertEquals("45元", text(wallet, R.id.balance_tv));
		assertEquals("冻结金额：60元", text(wallet, R.id.freeze_amount_tv));
		assertEquals(60f, User.get().getBlockedMoney(), 0.001);

		tapRightAction(wallet);
		TradingRecordActivity records = open(TradingRecordActivity.class, started(TradingRecordActivity.class));
		ListView list = (ListView) records.findViewById(R.id.list_view);
		waitFor("records", () -> column(list, R.id.deal_amount).size() == 3);
		// Records are newest first: the withdrawal, then the flower exchange, then the first
		// credit.
		assertEquals(Arrays.asList("-60.00", "+5.00", "+100.00"), column(list, R.id.deal_amount));
		assertEquals("鲜花兑换10朵", column(list, R.id.deal_type).get(1));
	}

	@Test
	public void flowersBoughtWhileTheWalletWasRecreatedAreShown() {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.gender = 1;
		server.credit(u.id, 20);
		logInAs(u);
		MyWalletActivity.launch(host());
		ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class,
				started(MyWalletActivity.class)).setup();
		waitFor("wallet", () -> "20元".equals(text(wallet.get(), R.id.balance_tv)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With no flowers, this button opens a SendFlowerDialog of flower packages instead of a
		// conversion.
		tap(wallet.get(), R.id.rose_to_cash_btn);
		waitFor("rose packages", () -> ShadowDialog.getLatestDialog() instanceof SendFlowerDialog);
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "9朵");
		Intent intent = started(BuyFlowersActivity.class);
		// the wallet is recreated meanwhile (the screen turned, say)
		wallet.recreate();
		BuyFlowersActivity buy = open(BuyFlowersActivity.class, intent);
		settle(300);
		tap(buy, R.id.submit);
		waitFor("bought", buy::isFinishing);
		// The result goes to wallet.get(), the recreated instance, which shows 20 − 8 = 12 as the
		// balance.
		returnResult(wallet.get(), intent, buy);
		assertEquals("12元", text(wallet.get(), R.id.balance_tv));
		assertEquals("9朵", text(wallet.get(), R.id.worth_amount_tv));
	}

	@Test
	public void tradingRecordsLoadPageByPage() {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.gender = 1;
		// The 25 credits are of 1 to 25 yuan. The first page holds 20, newest first, so +25.00
		// leads, and scrolling near the end loads the last 5.
		for (int i = 1; i <= 25; i++) {
			server.credit(u.id, i);
		}
		logInAs(u);
		TradingRecordActivity.launch(host());
		TradingRecordActivity records = open(TradingRecordActivity.class, started(TradingRecordActivity.class));
		LazyloadListView lazy = (LazyloadListView) records.findViewById(R.id.trading_list);
		ListView list = (ListView) records.findViewById(R.id.list_view);
		waitFor("first page", () -> lazy.getListAdapter().getCount() == 20);
		assertEquals("+25.00", column(list, R.id.deal_amount).get(0));
		list.setSelection(list.getCount() - 2);
		waitFor("second page", () -> lazy.getListAdapter().getCount() == 25);
	}
}
