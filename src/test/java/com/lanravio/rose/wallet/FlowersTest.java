/*
 * Tests MyFlowersActivity: the received, sent and held counts, buying a package by balance and by
 * Alipay, and the footer that leads to the task list. buy finds a package row by its count text
 * and returns the started intent, so returnResult can hand the purchase back to the flowers
 * screen.
 */
package com.lanravio.rose.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.BuyFlowersActivity;
import com.lanravio.rose.activity.MyFlowersActivity;
import com.lanravio.rose.activity.TaskListActivity;
import com.lanravio.rose.order.OrderTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My flowers from the Me tab, and buying a package by balance or by Alipay. */
public class FlowersTest extends OrderTestCase {

	/** Taps the buy button of the package row showing this count. */
	private static Intent buy(MyFlowersActivity flowers, String count) {
		ListView list = (ListView) flowers.findViewById(R.id.flowers_list);
		waitFor(count + " package", () -> row(list, count) != null);
		tap(row(list, count), R.id.buy);
		return started(BuyFlowersActivity.class);
	}

	/**
	 * Only the rows laid out now are searched, and rows with no count view, such as the footer,
	 * are skipped; null means the package is not shown yet.
	 */
	private static View row(ListView list, String count) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.flowers_count) != null && count.equals(text(child, R.id.flowers_count))) {
				return child;
			}
		}
		return null;
	}

	@Test
	public void countsThenBalanceBuysAndUnpaidAlipayBuysNothing() {
		Store.UserRecord her = account(newPhone(), "secret1", 1);
		her.gender = 0;
		her.roseNumber = 1;
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.gender = 1;
		u.roseNumber = 5;
		// u starts with 5 flowers, gives 3 and receives 1, so it holds 5 − 3 + 1 = 3.
		server.getStore().giveFlowers(u, her, 3, null);
		server.getStore().giveFlowers(her, u, 1, null);
		server.credit(u.id, 20);
		logInAs(u);
		MyFlowersActivity flowers = fromMeTab(R.id.my_flowers_lay, MyFlowersActivity.class);
		waitFor("counts", () -> "1朵".equals(text(flowers, R.id.received_count)));
		assertEquals("3朵", text(flowers, R.id.sent_count));
		assertEquals("3朵", text(flowers, R.id.has_count));

		Intent intent = buy(flowers, "9朵");
		BuyFlowersActivity buy = open(BuyFlowersActivity.class, intent);
		waitFor("wallet (jzy021)", () -> User.get().getRoseValuation() > 0);
		assertEquals("¥8", text(buy, R.id.price));
		assertTrue(((RadioButton) buy.findViewById(R.id.balance_choice)).isChecked());
		tap(buy, R.id.submit);
		waitFor("bought", buy::isFinishing);
		returnResult(flowers, intent, buy);
		// The 9-flower package costs 8, so flowers go from 3 to 12 and the balance from 20 to 12.
		assertEquals("12朵", text(flowers, R.id.has_count));
		assertEquals(12, u.roseNumber);
		assertEquals(12f, u.balance, 0.001);
		assertEquals("购买鲜花9朵", server.getStore().tradingRecords(u.id).get(0).remark);

		// 88 yuan is more than the balance: Alipay, which answers unpaid
		intent = buy(flowers, "99朵");
		BuyFlowersActivity alipay = open(BuyFlowersActivity.class, intent);
		// 88 is above the balance of 12, so the balance option is disabled and Alipay is checked.
		assertFalse(alipay.findViewById(R.id.balance_choice).isEnabled());
		assertTrue(((RadioButton) alipay.findViewById(R.id.zhifubao_choice)).isChecked());
		tap(alipay, R.id.submit);
		waitFor("Alipay answered", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(alipay.isFinishing());
		assertEquals(12, u.roseNumber);
		assertEquals(12f, u.balance, 0.001);
		// Two records, the credit and the purchase: the unpaid Alipay attempt adds none.
		assertEquals(2, server.getStore().tradingRecords(u.id).size());

		// the list's footer leads to the task list
		ListView list = (ListView) flowers.findViewById(R.id.flowers_list);
		// Selecting the last item scrolls the footer into the laid-out children so it can be
		// clicked.
		list.setSelection(list.getCount() - 1);
		waitFor("tasks entry", () -> list.getChildAt(list.getChildCount() - 1) instanceof RippleView);
		list.getChildAt(list.getChildCount() - 1).performClick();
		started(TaskListActivity.class);
	}
}
