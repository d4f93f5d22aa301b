// Part of the backend stand-in for tests and local runs (not the real server): wallet, buying flowers and VIP.
package rosestub.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * jzy021, jzy022, jzy040, jzy041 (withdrawal, code type 6), jzy048, jzy015/016 (rose packages of
 * ChatHandlers), jzy045 (data/vip_packages.json), jzy046/047. Alipay pays nothing here: its calls
 * only hand out the order string, and only a balance payment changes anything.
 */
public class WalletHandlers {

	/**
	 * The real backend's handling of withdrawals is not shown, so this stub's withdrawal proves
	 * nothing about it.
	 */
	static final int CODE_WITHDRAW = 6;
	/** A rose turned into balance is worth this much. */
	static final float ROSE_VALUE = 0.5f;
	static final float MIN_MONEY = 50f;

	static void register(Map<String, Handler> handlers) {
		final List<Map<String, Object>> rosePackages = ChatHandlers.catalogue("data/rose_packages.json");
		final List<Map<String, Object>> vipPackages = ChatHandlers.catalogue("data/vip_packages.json");
		handlers.put("jzy021", call -> wallet(call.me()));
		handlers.put("jzy022", call -> call.page(tradingRecords(call)));
		handlers.put("jzy040", WalletHandlers::roseToBalance);
		handlers.put("jzy041", WalletHandlers::withdraw);
		handlers.put("jzy048", WalletHandlers::myFlowers);
		handlers.put("jzy015", call -> buyRoses(call, pack(rosePackages, "rose_number", call), false));
		handlers.put("jzy016", call -> buyRoses(call, pack(rosePackages, "rose_number", call), true));
		handlers.put("jzy045", call -> call.page(vipPackages));
		handlers.put("jzy046", call -> buyVip(call, pack(vipPackages, "vip_number", call), false));
		handlers.put("jzy047", call -> buyVip(call, pack(vipPackages, "vip_number", call), true));
	}

	static Map<String, Object> wallet(Store.UserRecord u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("balance", u.balance);
		m.put("blocked_money", u.blockedMoney);
		m.put("rose_number", u.roseNumber);
		m.put("rose_valuation", u.roseNumber * ROSE_VALUE);
		return m;
	}

	static List<Map<String, Object>> tradingRecords(Call call) throws Call.Failure {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Store.TradingRecord r : call.store.tradingRecords(call.me().id)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("t_type", r.tType);
			m.put("money", r.money);
			m.put("add_time", r.addTime);
			m.put("remark", r.remark);
			items.add(m);
		}
		return items;
	}

	static Object roseToBalance(Call call) throws Call.Failure {
		Store.UserRecord me = call.me();
		Integer count = call.integer("rose_number");
		if (count == null || count <= 0 || count > me.roseNumber) {
			throw Call.refuse("没有可以兑换的鲜花");
		}
		me.roseNumber -= count;
		call.store.trade(me, count * ROSE_VALUE, "鲜花兑换" + count + "朵");
		return null;
	}

	/** Blocks the amount until it is paid out to the Alipay account. */
	static Object withdraw(Call call) throws Call.Failure {
		Store.UserRecord me = call.me();
		String account = call.need("ali_account");
		call.need("true_name");
		if (!call.store.codeMatches(me.phone, CODE_WITHDRAW, call.str("valid_code"))) {
			throw Call.refuse("验证码错误或已失效");
		}
		float money;
		try {
			money = Float.parseFloat(call.need("money"));
		} catch (NumberFormatException e) {
			throw Call.refuse("请输入提现金额");
		}
		if (money < MIN_MONEY) {
			throw Call.refuse("提现金额不能少于50元");
		}
		if (money > me.balance - me.blockedMoney) {
			throw Call.refuse("可用余额不足");
		}
		call.store.consumeCode(me.phone, CODE_WITHDRAW);
		me.blockedMoney += money;
		call.store.record(me, 0, money, "提现到支付宝" + account);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("balance", me.balance);
		m.put("blocked_money", me.blockedMoney);
		return m;
	}

	/** s_rose sent, r_rose received, rose_number left. */
	static Object myFlowers(Call call) throws Call.Failure {
		Store.UserRecord me = call.me();
		int sent = 0;
		int received = 0;
		for (Store.FlowerGift gift : call.store.flowerGifts()) {
			sent += gift.giverId.equals(me.id) ? gift.count : 0;
			received += gift.receiverId.equals(me.id) ? gift.count : 0;
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("s_rose", sent);
		m.put("r_rose", received);
		m.put("rose_number", me.roseNumber);
		return m;
	}

	/** The package of the catalogue whose field (rose_number, vip_number) is the body's. */
	private static Map<String, Object> pack(List<Map<String, Object>> packages, String field, Call call) throws Call.Failure {
		Integer n = call.integer(field);
		for (Map<String, Object> p : packages) {
			if (n != null && ((Number) p.get(field)).intValue() == n) {
				return p;
			}
		}
		throw Call.refuse("没有这个套餐");
	}

	/** Takes the price from the balance less the blocked money. */
	private static void pay(Call call, Store.UserRecord me, float price, String remark) throws Call.Failure {
		if (me.balance - me.blockedMoney < price) {
			throw Call.refuse("余额不足");
		}
		call.store.trade(me, -price, remark);
	}

	private static Map<String, Object> payData(Store.UserRecord me, boolean alipay, String orderName) {
		Map<String, Object> m = wallet(me);
		m.remove("rose_valuation");
		if (alipay) {
			// This pay_info holds only a subject and a buyer. An order string for the Alipay SDK
			// needs the merchant fields and a signature, so no real Alipay payment can start from
			// this one.
			m.put("pay_info", "subject=\"" + orderName + "\"&buyer=\"" + me.id + "\"");
		}
		return m;
	}

	static Object buyRoses(Call call, Map<String, Object> pack, boolean alipay) throws Call.Failure {
		Store.UserRecord me = call.me();
		int count = ((Number) pack.get("rose_number")).intValue();
		String name = "购买鲜花" + count + "朵";
		if (!alipay) {
			pay(call, me, ((Number) pack.get("price")).floatValue(), name);
			me.roseNumber += count;
		}
		return payData(me, alipay, name);
	}

	/** A paid term starts now, or at the end of a term still running, and lasts vip_number months. */
	static Object buyVip(Call call, Map<String, Object> pack, boolean alipay) throws Call.Failure {
		Store.UserRecord me = call.me();
		int months = ((Number) pack.get("vip_number")).intValue();
		String name = "购买VIP" + months + "个月";
		if (!alipay) {
			pay(call, me, ((Number) pack.get("price")).floatValue(), name);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar end = Calendar.getInstance();
			try {
				if (ProfileHandlers.vipStatus(me) == 1) {
					end.setTime(format.parse(me.endTime));
				}
			} catch (ParseException e) {
				throw Call.error("VIP到期时间有误");
			}
			end.add(Calendar.MONTH, months);
			me.isVip = 1;
			me.endTime = format.format(end.getTime());
		}
		Map<String, Object> m = payData(me, alipay, name);
		m.put("end_time", me.endTime);
		m.put("status", ProfileHandlers.vipStatus(me));
		return m;
	}
}
