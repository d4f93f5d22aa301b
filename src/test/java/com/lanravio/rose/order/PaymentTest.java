/*
 * Drives payment and order states end to end. Each test sets up accounts, goods and orders in the
 * server's store, then taps through screens with the helpers inherited from OrderTestCase. It
 * checks both the shown texts and the store records the screens changed, so any check on a record
 * has to come after the wait that lets the request finish. The first test follows one order from
 * entering an address, through an unpaid Alipay attempt, to a balance payment. The second seeds
 * orders at set statuses and checks each row's action, evaluation, and the seller's view.
 */
package com.lanravio.rose.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.ConfirmPayActivity;
import com.lanravio.rose.activity.DoEvaluationActivity;
import com.lanravio.rose.activity.EditorAddessActivity;
import com.lanravio.rose.activity.OrderManagerActivity;
import com.lanravio.rose.activity.SetProvinceAdressActivity;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.entity.GoodsOrOrderItem;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying: the address for a new order, balance against Alipay, an unpaid order paid later; what each order state allows. */
public class PaymentTest extends OrderTestCase {

	/**
	 * The seller gets the same password that logInAs uses, so the second test can log in as her.
	 */
	private static Store.UserRecord seller() {
		Store.UserRecord seller = account(newPhone(), "secret1", 1);
		seller.nickName = "小红";
		seller.gender = 0;
		return seller;
	}

	/** The goods item as the goods detail hands it on. */
	private static GoodsItem item(Store.GoodsRecord g) {
		// Copies only the id, owner, price and remark from the store record into the item the
		// confirm-pay screen is launched with.
		GoodsItem item = new GoodsItem();
		item.setItems_id(g.itemsId);
		item.setUser_id(g.userId);
		item.setItems_price(g.itemsPrice);
		item.setRemark(g.remark);
		return item;
	}

	/**
	 * A price of 30 against a balance of 0 forces Alipay; after a credit of 50 the balance payment
	 * leaves 50 − 30 = 20. The goods' itemsType becomes 4 once the unpaid order exists and 3 once
	 * it is paid, while the order status goes from 0 to 1.
	 */
	@Test
	public void alipayLeavesTheOrderUnpaidUntilTheBalancePaysIt() {
		Store.GoodsRecord g = goods(seller(), "耳环", 30);
		Store.UserRecord buyer = signedIn("阿强", 1);
		ConfirmPayActivity.launch(host(), item(g));
		ConfirmPayActivity pay = open(ConfirmPayActivity.class, started(ConfirmPayActivity.class));

		// No address yet: the editor opens, and the new address is the order's
		waitFor("no address", () -> "您还没有收货地址，先去填写吧".equals(ShadowToast.getTextOfLatestToast()));
		// The editor's intent is kept because returnResult needs it to hand the editor's result
		// back to the pay screen.
		Intent add = started(EditorAddessActivity.class);
		EditorAddessActivity editor = open(EditorAddessActivity.class, add);
		type(editor, R.id.consignee_name_et, "王小明");
		type(editor, R.id.consignee_number_et, "13800001111");
		type(editor, R.id.consignee_detail_et, "中山路1号");
		tap(editor, R.id.consignee_area_layout);
		// The province picker is never run; its result is injected with the three name extras, as
		// if a province, city and area had been chosen.
		shadowOf(editor).receiveResult(started(SetProvinceAdressActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("pname", "江苏省").putExtra("cname", "南京市").putExtra("aname", "玄武区"));
		tapRightAction(editor);
		waitFor("address saved", editor::isFinishing);
		returnResult(pay, add, editor);
		assertEquals("王小明", text(pay, R.id.consigner_name_tv));

		// A balance too low forces Alipay, and the Alipay stand-in answers unpaid
		assertEquals("可用余额0.00元，余额不足", text(pay, R.id.balance_tv));
		assertFalse(pay.findViewById(R.id.coins_pay).isEnabled());
		assertTrue(((RadioButton) pay.findViewById(R.id.zhifubao_pay)).isChecked());
		tap(pay, R.id.pay_immediately_btn);
		waitFor("Alipay answered", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		Store.OrderRecord o = server.getStore().orders().get(0);
		assertEquals(0, o.status);
		assertEquals("中山路1号", o.address);
		assertEquals(0f, buyer.balance, 0.001);
		assertEquals(4, g.itemsType);
		assertFalse(pay.isFinishing());

		// With a balance the unpaid order is paid from the order manager
		server.credit(buyer.id, 50);
		// Logging in again after the credit lets the client load the new balance, so the second
		// pay screen has the balance option checked.
		logInAs(buyer);
		OrderManagerActivity orders = fromMeTab(R.id.my_order_manager_lay, OrderManagerActivity.class);
		View row = firstRow(orders, 0);
		assertEquals("待付款：¥30.00", text(row, R.id.wait_pay_tv));
		tap(row, R.id.action_left_btn);
		ConfirmPayActivity again = open(ConfirmPayActivity.class, started(ConfirmPayActivity.class));
		assertTrue(((RadioButton) again.findViewById(R.id.coins_pay)).isChecked());
		tap(again, R.id.pay_immediately_btn);
		waitFor("paid", again::isFinishing);
		assertEquals(1, o.status);
		assertEquals(20f, buyer.balance, 0.001);
		assertEquals(3, g.itemsType);
		OrderManagerActivity paid = open(OrderManagerActivity.class, started(OrderManagerActivity.class));
		assertEquals("等待发货", text(firstRow(paid, 1), R.id.action_left_btn));
	}

	/**
	 * Adds an order straight to the store at the given status, with no payment, so a test can
	 * start from any order state.
	 */
	private static Store.OrderRecord order(Store.UserRecord buyer, Store.GoodsRecord g, int status) {
		Store.OrderRecord o = new Store.OrderRecord();
		o.buyerId = buyer.id;
		o.sellerId = g.userId;
		o.itemsId = g.itemsId;
		o.price = g.itemsPrice;
		o.status = status;
		return server.getStore().addOrder(o);
	}

	/**
	 * Statuses here are 3 for received, 2 for shipped and 1 for paid but waiting for shipping. Tab
	 * 1 lists them newest first, so the shipped order, created second, is the top row.
	 */
	@Test
	public void eachOrderStateOffersItsStepAndEvaluationWaitsForReceipt() throws Exception {
		Store.UserRecord seller = seller();
		Store.UserRecord buyer = signedIn("阿强", 1);
		Store.OrderRecord received = order(buyer, goods(seller, "手镯", 30), 3);
		Store.OrderRecord shipped = order(buyer, goods(seller, "项链", 20), 2);
		OrderManagerActivity.launch(host());
		ActivityController<OrderManagerActivity> orders = Robolectric.buildActivity(OrderManagerActivity.class,
				started(OrderManagerActivity.class)).setup();
		ListView done = list(orders.get(), 1, R.id.order_list);
		waitFor("orders", () -> column(done, R.id.action_left_btn).equals(Arrays.asList("确认收货", "去评价")));

		// The lower order is evaluated, and it is the one shown as done on return
		tap(done.getChildAt(1), R.id.action_left_btn);
		// The order manager is paused and stopped before evaluating, then restarted afterwards, as
		// on a real return; the check that the lower row now reads as done relies on this.
		orders.pause().stop();
		DoEvaluationActivity evaluated = open(DoEvaluationActivity.class, started(DoEvaluationActivity.class));
		type(evaluated, R.id.evaluation_content_et, "很好看");
		tap(evaluated, R.id.sure_btn);
		waitFor("evaluated", evaluated::isFinishing);
		assertEquals(1, received.isReview);
		orders.restart().start().resume();
		assertEquals(Arrays.asList("确认收货", "已完成"), column(done, R.id.action_left_btn));

		// A new order takes the top row after a refresh: waiting for shipping does nothing
		Store.OrderRecord waiting = order(buyer, goods(seller, "戒指", 40), 1);
		// list returns the inner ListView, so the loop climbs its parents to the
		// SwipeRefreshListView that pullToRefresh takes.
		View swipe = done;
		while (!(swipe instanceof SwipeRefreshListView)) {
			swipe = (View) swipe.getParent();
		}
		pullToRefresh((SwipeRefreshListView) swipe);
		waitFor("refreshed", () -> done.getChildCount() > 0 && "等待发货".equals(text(done.getChildAt(0), R.id.action_left_btn)));
		// Remembering the latest dialog and clearing started activities lets the next checks show
		// that the tap opened neither a dialog nor a screen.
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(app()).clearNextStartedActivities();
		tap(done.getChildAt(0), R.id.action_left_btn);
		assertSame(before, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(1, waiting.status);
		assertEquals("确认收货", column(done, R.id.action_left_btn).get(1));

		// Evaluating before receipt is refused
		GoodsOrOrderItem item = new GoodsOrOrderItem();
		// The item is built by hand for the shipped order (status 2); since that order is not
		// received, the evaluation is refused and isReview stays 0.
		item.setOrder_id(shipped.orderId);
		item.setItems_id(shipped.itemsId);
		item.setUser_id(seller.id);
		DoEvaluationActivity.launchForResult(host(), 0, item);
		DoEvaluationActivity evaluation = open(DoEvaluationActivity.class, started(DoEvaluationActivity.class));
		type(evaluation, R.id.evaluation_content_et, "还没收到");
		tap(evaluation, R.id.sure_btn);
		waitFor("refused", () -> "确认收货后才能评价".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(evaluation.isFinishing());
		assertEquals(0, shipped.isReview);

		// The seller's shipped order is done for her
		logInAs(seller);
		OrderManagerActivity hers = fromMeTab(R.id.my_order_manager_lay, OrderManagerActivity.class);
		// For the seller the paid order waits alone in tab 0; her tab 1's top row is the shipped
		// order, whose left button is disabled.
		waitFor("the paid order to ship", () -> column(list(hers, 0, R.id.order_list), R.id.order_tv).size() == 1);
		View sent = firstRow(hers, 1);
		assertEquals("已发货", text(sent, R.id.action_left_btn));
		assertFalse(sent.findViewById(R.id.action_left_btn).isEnabled());
	}
}
