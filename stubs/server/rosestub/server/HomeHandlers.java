// Part of the backend stand-in for tests and local runs (not the real server): users' home pages and the glamour ranking.
package rosestub.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** jzy018, jzy019 (home pages), jzy035, jzy036 (their goods), jzy051 (ranking), jzy052 (data/marquee.json). */
public class HomeHandlers {

	static void register(Map<String, Handler> handlers) {
		final Map<String, Object> marquee = new LinkedHashMap<String, Object>();
		marquee.put("items", ChatHandlers.catalogue("data/marquee.json"));
		handlers.put("jzy018", HomeHandlers::homePage);
		handlers.put("jzy019", HomeHandlers::homePage);
		handlers.put("jzy035", call -> call.page(MarketHandlers.items(call.store, call.store.goodsList(), ChatHandlers.other(call).id)));
		handlers.put("jzy036", call -> {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Store.GoodsRecord g : call.store.boughtGoods(ChatHandlers.other(call).id)) {
				items.add(MarketHandlers.goodsItem(call.store, g));
			}
			return call.page(items);
		});
		handlers.put("jzy051", HomeHandlers::monthRank);
		handlers.put("jzy052", call -> marquee);
	}

	/** The profile with the roses given and received, the goods bought and the goods on sale. */
	static Object homePage(Call call) throws Call.Failure {
		Store.UserRecord u = ChatHandlers.other(call);
		Map<String, Object> m = ForumHandlers.author(call.store, u.id);
		m.put("user_cover", u.cover);
		m.put("occupation", u.occupation);
		m.put("video_url", u.videoUrl);
		m.put("age", u.age);
		m.put("sign", u.sign);
		m.put("area", u.area);
		m.put("end_time", u.endTime);
		m.put("status", u.status);
		int given = 0;
		int received = 0;
		for (Store.FlowerGift gift : call.store.flowerGifts()) {
			given += gift.giverId.equals(u.id) ? gift.count : 0;
			received += gift.receiverId.equals(u.id) ? gift.count : 0;
		}
		m.put("s_rose", given);
		m.put("r_rose", received);
		m.put("buy_count", call.store.boughtGoods(u.id).size());
		int all = 0;
		int selling = 0;
		for (Store.GoodsRecord g : call.store.goodsList()) {
			if (g.userId.equals(u.id)) {
				all++;
				selling += g.itemsType == OrderHandlers.ON_SALE ? 1 : 0;
			}
		}
		m.put("selling_items_count", selling);
		m.put("items_count", all);
		return m;
	}

	/** Users by the roses received this month, the most first. */
	static Object monthRank(Call call) throws Call.Failure {
		Calendar month = Calendar.getInstance();
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
		month.set(Calendar.MILLISECOND, 0);
		Map<String, Integer> received = new LinkedHashMap<String, Integer>();
		for (Store.FlowerGift gift : call.store.flowerGifts()) {
			if (gift.time >= month.getTimeInMillis()) {
				Integer n = received.get(gift.receiverId);
				received.put(gift.receiverId, (n == null ? 0 : n) + gift.count);
			}
		}
		List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(received.entrySet());
		ranked.sort((a, b) -> b.getValue() - a.getValue());
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : ranked) {
			Store.UserRecord u = call.store.user(e.getKey());
			Map<String, Object> m = ForumHandlers.author(call.store, u.id);
			m.put("age", u.age);
			m.put("video_url", u.videoUrl);
			m.put("month_r_rose", e.getValue());
			items.add(m);
		}
		return call.page(items);
	}
}
