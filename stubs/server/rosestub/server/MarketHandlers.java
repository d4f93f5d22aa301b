// Part of the backend stand-in for tests and local runs (not the real server): the goods market.
package rosestub.server;

import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** jzy003 (banners from data/banners.json), jzy006, jzy007, jzy008, jzy023, jzy024, jzy025. */
public class MarketHandlers {

	static final int SOLD_OUT = 3;

	static void register(Map<String, Handler> handlers) {
		final JsonObject banners = RoseServer.GSON.fromJson(new InputStreamReader(
				MarketHandlers.class.getResourceAsStream("data/banners.json"), StandardCharsets.UTF_8), JsonObject.class);
		banners.remove("_about");
		handlers.put("jzy003", call -> banners);
		handlers.put("jzy006", call -> call.page(items(call.store, call.store.goodsList(), null)));
		handlers.put("jzy007", MarketHandlers::postGoods);
		handlers.put("jzy008", MarketHandlers::goodsDetail);
		handlers.put("jzy023", call -> call.page(items(call.store, call.store.goodsList(), call.me().id)));
		handlers.put("jzy024", call -> {
			fill(call, myGoods(call));
			return null;
		});
		handlers.put("jzy025", call -> {
			call.store.deleteGoods(myGoods(call).itemsId);
			return null;
		});
	}

	/** The GoodsItem the app shows (the manager's GoodsOrOrderItem reads the same names). */
	static Map<String, Object> goodsItem(Store store, Store.GoodsRecord g) {
		Store.UserRecord seller = store.user(g.userId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("items_id", g.itemsId);
		m.put("user_id", g.userId);
		m.put("nick_name", seller.nickName);
		m.put("user_img", seller.avatar);
		m.put("gender", seller.gender);
		m.put("is_vip", seller.isVip);
		m.put("video_auth", seller.videoAuth);
		m.put("items_price", g.itemsPrice);
		m.put("add_time", g.addTime);
		m.put("remark", g.remark);
		m.put("voice_url", g.voiceUrl);
		m.put("voice_length", g.voiceLength);
		m.put("items_type", g.itemsType);
		m.put("p_b_url", g.pBUrl);
		m.put("p_s_url", g.pSUrl);
		m.put("items_icon", g.pSUrl == null ? null : g.pSUrl.split("@X@")[0]);
		m.put("look_count", g.lookCount);
		return m;
	}

	/** The goods items of the seller (all when null). */
	static List<Map<String, Object>> items(Store store, List<Store.GoodsRecord> goods, String sellerId) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Store.GoodsRecord g : goods) {
			if (sellerId == null || sellerId.equals(g.userId)) {
				items.add(goodsItem(store, g));
			}
		}
		return items;
	}

	static Object postGoods(Call call) throws Call.Failure {
		Store.UserRecord u = call.me();
		if (u.isVisitor() || u.gender != 0) {
			throw Call.refuse("女性用户才可发布商品");
		}
		Store.GoodsRecord g = new Store.GoodsRecord();
		g.userId = u.id;
		fill(call, g);
		call.store.addGoods(g);
		return null;
	}

	static Object goodsDetail(Call call) throws Call.Failure {
		Store.GoodsRecord g = call.store.goods(call.need("items_id"));
		if (g == null) {
			throw Call.refuse("商品不存在");
		}
		// The seller opening her own goods (to edit it) is no look.
		if (!g.userId.equals(call.userId())) {
			g.lookCount++;
		}
		return goodsItem(call.store, g);
	}

	/** The caller's goods named by items_id, not yet sold. */
	private static Store.GoodsRecord myGoods(Call call) throws Call.Failure {
		Store.GoodsRecord g = call.store.goods(call.need("items_id"));
		if (g == null || !g.userId.equals(call.me().id)) {
			throw Call.refuse("商品不存在");
		}
		if (g.itemsType == SOLD_OUT) {
			throw Call.refuse("商品已售出");
		}
		return g;
	}

	/** Sets what the seller enters (jzy007 and jzy024), after checking all of it. */
	private static void fill(Call call, Store.GoodsRecord g) throws Call.Failure {
		Integer price = call.integer("items_price");
		if (price == null || price < 1) {
			throw Call.refuse("请输入商品价格");
		}
		String remark = call.need("remark");
		String pictures = call.need("p_b_url");
		Integer voiceLength = call.integer("voice_length");
		g.itemsPrice = price;
		g.remark = remark;
		g.pBUrl = pictures;
		g.pSUrl = call.str("p_s_url");
		g.voiceUrl = call.str("voice_url");
		g.voiceLength = g.voiceUrl == null || voiceLength == null ? 0 : voiceLength;
	}
}
