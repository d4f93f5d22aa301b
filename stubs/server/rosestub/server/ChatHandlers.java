// Part of the backend stand-in for tests and local runs (not the real server): flowers, the chat gate, reports.
package rosestub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import rosestub.server.xmpp.XmppServer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** jzy037 (rose packages, data/rose_packages.json), jzy014, jzy012, jzy039, jzy053. */
public class ChatHandlers {

	static void register(Map<String, Handler> handlers, final XmppServer xmpp) {
		final List<Map<String, Object>> rosePackages = catalogue("data/rose_packages.json");
		handlers.put("jzy037", call -> call.page(rosePackages));
		handlers.put("jzy014", call -> sendRose(call, xmpp));
		handlers.put("jzy012", ChatHandlers::ifCanChat);
		handlers.put("jzy039", ChatHandlers::tipOff);
		handlers.put("jzy053", ChatHandlers::briefInfos);
	}

	static List<Map<String, Object>> catalogue(String name) {
		try (Reader in = new InputStreamReader(ChatHandlers.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
			return RoseServer.GSON.fromJson(in, new TypeToken<List<Map<String, Object>>>() {
			}.getType());
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + name, e);
		}
	}

	static Store.UserRecord other(Call call) throws Call.Failure {
		Store.UserRecord other = call.store.user(call.need("other_id"));
		if (other == null) {
			throw Call.error("用户不存在");
		}
		return other;
	}

	/** The giver's roses go to the receiver, who is told by a redrose:sendrose server message. */
	static Object sendRose(Call call, XmppServer xmpp) throws Call.Failure {
		Store.UserRecord me = call.me();
		Store.UserRecord other = other(call);
		Integer count = call.integer("rose_number");
		if (count == null || count <= 0) {
			throw Call.error("参数rose_number不正确");
		}
		if (me.roseNumber < count) {
			throw Call.refuse("鲜花不足，请先购买");
		}
		Store.FlowerGift gift = call.store.giveFlowers(me, other, count, call.str("post_id"));
		Store.TopicRecord topic = call.store.topic(gift.postId);
		if (topic != null) {
			topic.roseNumber += count;
			topic.senderCounts++;
		}
		StringBuilder b = new StringBuilder("<query xmlns=\"redrose:sendrose\">");
		field(b, "user_id", me.id);
		field(b, "nick_name", me.nickName);
		field(b, "user_img", me.avatar);
		field(b, "rose_number", String.valueOf(count));
		field(b, "reply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(gift.time)));
		xmpp.sendServerMessage(other.id, b.append("</query>").toString());
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("rose_number", me.roseNumber);
		return data;
	}

	private static void field(StringBuilder b, String name, String value) {
		if (value != null) {
			b.append('<').append(name).append('>').append(XmppServer.esc(value)).append("</").append(name).append('>');
		}
	}

	/** status 1: a VIP, one who gave the other flowers, or one who bought from or sold to the other may chat. */
	static Object ifCanChat(Call call) throws Call.Failure {
		Store.UserRecord me = call.me();
		Store.UserRecord other = other(call);
		boolean can = me.isVip == 1 || call.store.gaveFlowers(me.id, other.id) || call.store.boughtFrom(me.id, other.id)
				|| call.store.boughtFrom(other.id, me.id);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("status", can ? 1 : 0);
		return data;
	}

	static Object tipOff(Call call) throws Call.Failure {
		Store.UserRecord me = call.me();
		String reason = call.need("remark");
		call.store.report(me.id, other(call).id, reason);
		return null;
	}

	/** BriefInfo of each known id in body.ids. */
	static Object briefInfos(Call call) throws Call.Failure {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		JsonArray ids = call.body.has("ids") && call.body.get("ids").isJsonArray() ? call.body.getAsJsonArray("ids") : new JsonArray();
		for (JsonElement id : ids) {
			Store.UserRecord u = call.store.user(id.getAsString());
			if (u != null) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("user_id", u.id);
				m.put("nick_name", u.nickName);
				m.put("user_img", u.avatar);
				m.put("gender", u.gender);
				items.add(m);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("items", items);
		return data;
	}
}
