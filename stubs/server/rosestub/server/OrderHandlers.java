// Part of the backend stand-in for tests and local runs (not the real server): addresses, orders, evaluations.
package rosestub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** jzy009-011 (pay), jzy026-029 (orders), jzy020 (evaluations), jzy030-033 (addresses). */
public class OrderHandlers {

	static final int UNPAID = 0;
	static final int PAID = 1;
	static final int SHIPPED = 2;
	static final int RECEIVED = 3;
	static final int ON_SALE = 4;

	static void register(Map<String, Handler> handlers) {
		handlers.put("jzy009", call -> payNew(call, false));
		handlers.put("jzy010", call -> payNew(call, true));
		handlers.put("jzy011", OrderHandlers::payOrder);
		handlers.put("jzy026", call -> call.page(orderItems(call, true)));
		handlers.put("jzy027", call -> call.page(orderItems(call, false)));
		handlers.put("jzy028", OrderHandlers::changeStatus);
		handlers.put("jzy029", OrderHandlers::evaluate);
		handlers.put("jzy020", OrderHandlers::evaluationList);
		handlers.put("jzy030", OrderHandlers::myAddresses);
		handlers.put("jzy031", OrderHandlers::addAddress);
		handlers.put("jzy032", OrderHandlers::changeAddress);
		handlers.put("jzy033", OrderHandlers::deleteAddress);
	}

	// ---- pay ----

	/** The reply of the pay calls: the buyer's money, the order, and the Alipay order string when asked. */
	private static Map<String, Object> payData(Store.UserRecord buyer, Store.OrderRecord o, boolean alipay) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("balance", buyer.balance);
		m.put("blocked_money", buyer.blockedMoney);
		m.put("order_id", o.orderId);
		if (alipay) {
			m.put("pay_info", "out_trade_no=\"" + o.orderId + "\"&total_fee=\"" + o.price + "\"");
		}
		return m;
	}

	/** Goods that can still be bought by this user. */
	private static Store.GoodsRecord forSale(Call call, Store.UserRecord buyer, String itemsId) throws Call.Failure {
		Store.GoodsRecord g = call.store.goods(itemsId);
		if (g == null) {
			throw Call.refuse("商品不存在");
		}
		if (buyer.isVisitor() || buyer.gender != 1) {
			throw Call.refuse("男性用户才可购买此商品");
		}
		if (g.userId.equals(buyer.id)) {
			throw Call.refuse("不能购买自己的商品");
		}
		if (g.itemsType != ON_SALE) {
			throw Call.refuse(g.itemsType == MarketHandlers.SOLD_OUT ? "商品已售完" : "商品未上架");
		}
		return g;
	}

	/** Pays the order from the balance less the blocked money; the goods are then sold. */
	private static void payByBalance(Call call, Store.UserRecord buyer, Store.OrderRecord o) throws Call.Failure {
		Store.GoodsRecord g = forSale(call, buyer, o.itemsId);
		if (buyer.balance - buyer.blockedMoney < o.price) {
			throw Call.refuse("余额不足");
		}
		call.store.trade(buyer, -o.price, "购买商品：" + g.remark);
		o.status = PAID;
		g.itemsType = MarketHandlers.SOLD_OUT;
	}

	/** jzy009 (balance) and jzy010 (Alipay: the order waits unpaid for the payment). */
	static Object payNew(Call call, boolean alipay) throws Call.Failure {
		Store.UserRecord buyer = call.me();
		Store.GoodsRecord g = forSale(call, buyer, call.need("items_id"));
		Store.AddressRecord a = myAddress(call, call.need("address_id"));
		// Another try at the same goods reuses the buyer's unpaid order.
		Store.OrderRecord o = null;
		for (Store.OrderRecord old : call.store.orders()) {
			if (old.status == UNPAID && old.buyerId.equals(buyer.id) && old.itemsId.equals(g.itemsId)) {
				o = old;
			}
		}
		if (o == null) {
			o = new Store.OrderRecord();
			o.itemsId = g.itemsId;
			o.buyerId = buyer.id;
			o.sellerId = g.userId;
			call.store.addOrder(o);
		}
		o.price = g.itemsPrice;
		o.linkman = a.linkman;
		o.phoneNumber = a.phoneNumber;
		o.area = a.area;
		o.address = a.address;
		if (!alipay) {
			payByBalance(call, buyer, o);
		}
		return payData(buyer, o, alipay);
	}

	/** jzy011: pays the buyer's unpaid order, three_type "2" from the balance, "0" by Alipay. */
	static Object payOrder(Call call) throws Call.Failure {
		Store.UserRecord buyer = call.me();
		Store.OrderRecord o = call.store.order(call.need("order_id"));
		if (o == null || !o.buyerId.equals(buyer.id)) {
			throw Call.refuse("订单不存在");
		}
		if (o.status != UNPAID) {
			throw Call.refuse("订单已支付");
		}
		boolean alipay = !"2".equals(call.need("three_type"));
		if (!alipay) {
			payByBalance(call, buyer, o);
		} else {
			forSale(call, buyer, o.itemsId);
		}
		return payData(buyer, o, alipay);
	}

	// ---- orders ----

	/**
	 * The caller's orders as seller or buyer, tab type 0 or 1: the seller's 待发货 (paid) and
	 * 已发货 (shipped or received), the buyer's 待付款 (unpaid) and 已成交 (paid on).
	 */
	static List<Map<String, Object>> orderItems(Call call, boolean asSeller) throws Call.Failure {
		Store.UserRecord me = call.me();
		Integer type = call.integer("type");
		boolean done = type != null && type == 1;
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Store.OrderRecord o : call.store.orders()) {
			boolean mine = me.id.equals(asSeller ? o.sellerId : o.buyerId);
			boolean inTab = asSeller ? (done ? o.status >= SHIPPED : o.status == PAID) : (done ? o.status >= PAID : o.status == UNPAID);
			// (goods that the seller deleted take their unpaid orders with them)
			if (mine && inTab && call.store.goods(o.itemsId) != null) {
				items.add(orderItem(call.store, o, asSeller ? o.buyerId : o.sellerId));
			}
		}
		return items;
	}

	/** A GoodsOrOrderItem: the goods, the order, the address, and the other side as user_id, nick_name, user_img. */
	private static Map<String, Object> orderItem(Store store, Store.OrderRecord o, String otherId) {
		Map<String, Object> m = MarketHandlers.goodsItem(store, store.goods(o.itemsId));
		Store.UserRecord other = store.user(otherId);
		m.put("user_id", other.id);
		m.put("nick_name", other.nickName);
		m.put("user_img", other.avatar);
		m.put("is_vip", other.isVip);
		m.put("video_auth", other.videoAuth);
		m.put("order_id", o.orderId);
		m.put("items_price", o.price);
		m.put("add_time", o.addTime);
		m.put("status", o.status);
		m.put("is_review", o.isReview);
		m.put("linkman", o.linkman);
		m.put("phone_number", o.phoneNumber);
		m.put("area", o.area);
		m.put("address", o.address);
		return m;
	}

	/** jzy028: the seller ships a paid order (2); the buyer confirms a shipped one (3), which pays the seller. */
	static Object changeStatus(Call call) throws Call.Failure {
		Store.UserRecord me = call.me();
		Store.OrderRecord o = call.store.order(call.need("order_id"));
		Integer status = call.integer("status");
		if (o == null || !me.id.equals(o.sellerId) && !me.id.equals(o.buyerId)) {
			throw Call.refuse("订单不存在");
		}
		if (status != null && status == SHIPPED && me.id.equals(o.sellerId) && o.status == PAID) {
			o.status = SHIPPED;
		} else if (status != null && status == RECEIVED && me.id.equals(o.buyerId) && o.status == SHIPPED) {
			o.status = RECEIVED;
			call.store.trade(call.store.user(o.sellerId), o.price, "出售商品：" + call.store.goods(o.itemsId).remark);
		} else {
			throw Call.refuse("订单状态不允许此操作");
		}
		return null;
	}

	// ---- evaluations ----

	/** jzy029: the buyer evaluates the seller once, after receipt. */
	static Object evaluate(Call call) throws Call.Failure {
		Store.UserRecord me = call.me();
		Store.OrderRecord o = call.store.order(call.need("order_id"));
		if (o == null || !me.id.equals(o.buyerId)) {
			throw Call.refuse("订单不存在");
		}
		if (o.status != RECEIVED) {
			throw Call.refuse("确认收货后才能评价");
		}
		if (o.isReview == 1) {
			throw Call.refuse("已经评价过了");
		}
		Integer reviewType = call.integer("review_type");
		Integer anonymous = call.integer("is_anonymous");
		Store.EvaluationRecord e = new Store.EvaluationRecord();
		e.orderId = o.orderId;
		e.itemsId = o.itemsId;
		e.reviewerId = me.id;
		e.nickName = me.nickName;
		e.userId = o.sellerId;
		e.reviewType = reviewType != null && reviewType == 1 ? 1 : 0;
		// the app sends is_anonymous 0 when its 匿名评价 box is checked
		e.isAnonymous = anonymous != null && anonymous == 0 ? 1 : 0;
		e.content = call.need("review_content");
		call.store.addEvaluation(e);
		o.isReview = 1;
		return null;
	}

	/** jzy020: the evaluations of other_id (the seller) of review_type = type, paged; anonymous ones without the name. */
	static Object evaluationList(Call call) throws Call.Failure {
		String userId = call.need("other_id");
		Integer type = call.integer("type");
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Store.EvaluationRecord e : call.store.evaluations()) {
			if (e.userId.equals(userId) && e.reviewType == (type == null ? 0 : type)) {
				Store.GoodsRecord g = call.store.goods(e.itemsId);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("add_time", e.addTime);
				m.put("nick_name", e.isAnonymous == 1 ? "匿名用户" : e.nickName);
				m.put("items_icon", g == null ? null : MarketHandlers.goodsItem(call.store, g).get("items_icon"));
				m.put("remark", g == null ? null : g.remark);
				m.put("review_type", e.reviewType);
				m.put("review_content", e.content);
				items.add(m);
			}
		}
		return call.page(items);
	}

	// ---- addresses ----

	static Object myAddresses(Call call) throws Call.Failure {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Store.AddressRecord a : call.store.addresses(call.me().id)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", a.id);
			m.put("linkman", a.linkman);
			m.put("phone_number", a.phoneNumber);
			m.put("area", a.area);
			m.put("address", a.address);
			items.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("items", items);
		return data;
	}

	/** Fills the address from the body: all four fields, an 11-digit phone. */
	private static Store.AddressRecord fill(Call call, Store.AddressRecord a) throws Call.Failure {
		a.linkman = call.need("linkman");
		a.phoneNumber = call.need("phone_number");
		a.area = call.need("area");
		a.address = call.need("address");
		if (!a.phoneNumber.matches("\\d{11}")) {
			throw Call.refuse("请输入11位的手机号码");
		}
		return a;
	}

	static Object addAddress(Call call) throws Call.Failure {
		Store.AddressRecord a = fill(call, new Store.AddressRecord());
		a.userId = call.me().id;
		call.store.addAddress(a);
		return null;
	}

	/** The caller's address named by body.id. */
	static Store.AddressRecord myAddress(Call call, String id) throws Call.Failure {
		for (Store.AddressRecord a : call.store.addresses(call.me().id)) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		throw Call.refuse("收货地址不存在");
	}

	static Object changeAddress(Call call) throws Call.Failure {
		Store.AddressRecord a = myAddress(call, call.need("id"));
		Store.AddressRecord changed = fill(call, new Store.AddressRecord());
		a.linkman = changed.linkman;
		a.phoneNumber = changed.phoneNumber;
		a.area = changed.area;
		a.address = changed.address;
		return null;
	}

	static Object deleteAddress(Call call) throws Call.Failure {
		call.store.deleteAddress(myAddress(call, call.need("id")));
		return null;
	}
}
