/*
 * Walks one order through its states with two accounts. The buyer pays goods priced 30 from a
 * balance of 100, the seller ships, and the buyer confirms receipt and evaluates. logInAs switches
 * the signed-in account between steps. Each step checks both the screen and the records o, g,
 * buyer and seller, which the test reads again after later actions.
 */
package com.lanravio.rose.order;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.ConfirmPayActivity;
import com.lanravio.rose.activity.DoEvaluationActivity;
import com.lanravio.rose.activity.EvaluationActivity;
import com.lanravio.rose.activity.GoodsDetailActivity;
import com.lanravio.rose.activity.OrderManagerActivity;
import com.lanravio.rose.db.provider.Contact;

import org.junit.Test;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A buyer with a balance buys a seller's goods; she ships, he confirms and evaluates; both see it. */
public class OrderFlowTest extends OrderTestCase {

	@Test
	public void buyShipConfirmAndEvaluate() {
		Store.UserRecord seller = account(newPhone(), "secret1", 1);
		seller.nickName = "小红";
		seller.gender = 0;
		Store.GoodsRecord g = goods(seller, "手链", 30);
		Store.UserRecord buyer = buyerWithAddress(100);

		// From the goods detail, through the chat's purchase bar
		GoodsDetailActivity.launch(host(), g.itemsId);
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, started(GoodsDetailActivity.class));
		waitFor("buy bar", () -> shown(detail.findViewById(R.id.buy_now_layout)));
		tap(detail, R.id.buy_now);
		// (the chat's purchase bar waits for the XMPP host; its button opens this with the same item)
		ConfirmPayActivity.launch(host(), started(ChatActivity.class).getParcelableExtra("goods_item"));
		ConfirmPayActivity pay = open(ConfirmPayActivity.class, started(ConfirmPayActivity.class));
		waitFor("address", () -> "王小明".equals(text(pay, R.id.consigner_name_tv)));
		// A balance of 100 covers the price 30, and the balance option is checked by default.
		assertEquals("可用余额100元", text(pay, R.id.balance_tv));
		assertTrue(((RadioButton) pay.findViewById(R.id.coins_pay)).isChecked());
		tap(pay, R.id.pay_immediately_btn);
		waitFor("paid", pay::isFinishing);
		Store.OrderRecord o = server.getStore().orders().get(0);
		// Status 1 marks a paid order, and the waits below expect 2 after shipping and 3 after
		// receipt.
		assertEquals(1, o.status);
		assertEquals(buyer.id, o.buyerId);
		assertEquals("江苏省南京市玄武区", o.area);
		// 100 minus the price 30 leaves 70 on the buyer.
		assertEquals(70f, buyer.balance, 0.001);
		assertEquals(3, g.itemsType);
		assertTrue(detail.isFinishing());
		OrderManagerActivity mine = open(OrderManagerActivity.class, started(OrderManagerActivity.class));
		// The order manager opens on tab 1, where the buyer's paid order waits for shipping. The
		// seller's orders are read from tab 0.
		assertEquals(1, ((ViewPager) mine.findViewById(R.id.pager)).getCurrentItem());
		View row = firstRow(mine, 1);
		assertEquals("等待发货", text(row, R.id.action_left_btn));
		assertEquals("已付款：¥30.00", text(row, R.id.wait_pay_tv));

		// The seller ships
		logInAs(seller);
		OrderManagerActivity hers = fromMeTab(R.id.my_order_manager_lay, OrderManagerActivity.class);
		View toShip = firstRow(hers, 0);
		assertEquals("收货地址：王小明,13800001111,江苏省南京市玄武区中山路1号", text(toShip, R.id.linkuser_tv));
		tap(toShip, R.id.action_left_btn);
		confirmDialog();
		// Waits for status 2 on the order and for the row's ship button to be disabled.
		waitFor("shipped", () -> o.status == 2 && !toShip.findViewById(R.id.action_left_btn).isEnabled());

		// The buyer confirms receipt, which pays the seller, and evaluates
		logInAs(buyer);
		OrderManagerActivity his = fromMeTab(R.id.my_order_manager_lay, OrderManagerActivity.class);
		View done = firstRow(his, 1);
		assertEquals("确认收货", text(done, R.id.action_left_btn));
		tap(done, R.id.action_left_btn);
		confirmDialog();
		waitFor("received", () -> o.status == 3 && "去评价".equals(text(done, R.id.action_left_btn)));
		// Confirming receipt credits the seller with the full price of 30.
		assertEquals(30f, seller.balance, 0.001);
		tap(done, R.id.action_left_btn);
		DoEvaluationActivity evaluation = open(DoEvaluationActivity.class, started(DoEvaluationActivity.class));
		type(evaluation, R.id.evaluation_content_et, "做工精致，发货很快");
		tap(evaluation, R.id.sure_btn);
		waitFor("evaluated", evaluation::isFinishing);
		assertEquals(1, o.isReview);
		// and contacts her from the order: the chat with the seller opens
		tap(done, R.id.action_right_btn);
		// The chat contact's JID is the seller's id at the redrose domain.
		assertEquals(seller.id + "@redrose", ((Contact) started(ChatActivity.class).getSerializableExtra("chat_contact")).getUserJid());

		// Both see the evaluation: he on her page, she in her own
		EvaluationActivity.launch(host(), false, seller.id);
		assertEvaluationShown(open(EvaluationActivity.class, started(EvaluationActivity.class)));
		logInAs(seller);
		assertEvaluationShown(fromMeTab(R.id.my_evaluation_lay, EvaluationActivity.class));
	}

	private static void assertEvaluationShown(EvaluationActivity a) {
		ListView good = list(a, 0, R.id.evaluation_list);
		waitFor("evaluation", () -> column(good, R.id.evaluation_content_tv).contains("做工精致，发货很快"));
		// The evaluation is listed under the buyer's nickname after the prefix the screen adds,
		// while list 1 stays empty.
		assertEquals("来自  阿强", column(good, R.id.user_nickname_tv).get(0));
		assertTrue(column(list(a, 1, R.id.evaluation_list), R.id.evaluation_content_tv).isEmpty());
	}

	/** A male buyer with a balance and an address, logged in here. */
	static Store.UserRecord buyerWithAddress(float balance) {
		Store.UserRecord buyer = account(newPhone(), "secret1", 1);
		buyer.nickName = "阿强";
		buyer.gender = 1;
		// Only a positive balance is credited. The address added next is the one the order's area
		// and shipping line are checked against, and the buyer ends signed in.
		if (balance > 0) {
			server.credit(buyer.id, balance);
		}
		Store.AddressRecord a = new Store.AddressRecord();
		a.userId = buyer.id;
		a.linkman = "王小明";
		a.phoneNumber = "13800001111";
		a.area = "江苏省南京市玄武区";
		a.address = "中山路1号";
		server.getStore().addAddress(a);
		logInAs(buyer);
		return buyer;
	}
}
