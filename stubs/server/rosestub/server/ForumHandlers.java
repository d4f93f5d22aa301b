// Part of the backend stand-in for tests and local runs (not the real server): the forum.
package rosestub.server;

import rosestub.server.xmpp.XmppServer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * jzy055-jzy064, jzy069, jzy070: the channels of data/channels.json, follows, topics, replies on
 * numbered floors (a reply tells the topic's or the floor's author by a redrose:post_to message),
 * reports and deletion.
 */
public class ForumHandlers {

	/** One channel of data/channels.json. */
	static class Channel {
		String channel_id;
		String channel_icon;
		String channel_title;
		String channel_summary;
	}

	static final List<Channel> CHANNELS = Arrays.asList(RoseServer.GSON.fromJson(
			new InputStreamReader(ForumHandlers.class.getResourceAsStream("data/channels.json"), StandardCharsets.UTF_8),
			Channel[].class));

	static void register(Map<String, Handler> handlers, XmppServer xmpp) {
		handlers.put("jzy055", call -> call.page(channels(call, true)));
		handlers.put("jzy056", call -> call.page(channels(call, false)));
		handlers.put("jzy062", ForumHandlers::follow);
		handlers.put("jzy057", ForumHandlers::topics);
		handlers.put("jzy059", ForumHandlers::newTopic);
		handlers.put("jzy069", call -> post(call.store, topic(call)));
		handlers.put("jzy058", call -> call.page(replies(call, 0)));
		handlers.put("jzy070", call -> call.page(replies(call, call.integer("reply_floor"))));
		handlers.put("jzy060", call -> reply(call, xmpp));
		handlers.put("jzy061", ForumHandlers::postsOf);
		handlers.put("jzy063", ForumHandlers::tipOff);
		handlers.put("jzy064", ForumHandlers::delete);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Channel channel(String id) throws Call.Failure {
		for (Channel c : CHANNELS) {
			if (c.channel_id.equals(id)) {
				return c;
			}
		}
		throw Call.refuse("兴趣吧不存在");
	}

	/** Topic and reply counts of a channel: {posts, replies}. */
	private static int[] counts(Store store, String channelId) {
		int[] n = new int[2];
		for (Store.TopicRecord t : store.topics) {
			if (t.channelId.equals(channelId)) {
				n[0]++;
				n[1] += store.replies(t.id).size();
			}
		}
		return n;
	}

	/** The followed channels in the order followed, or the others in catalogue order. */
	private static List<Object> channels(Call call, boolean followed) throws Call.Failure {
		Set<String> mine = call.store.follows(call.me().id);
		List<String> ids = new ArrayList<String>(followed ? mine : new ArrayList<String>());
		for (Channel c : CHANNELS) {
			if (!followed && !mine.contains(c.channel_id)) {
				ids.add(c.channel_id);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (String id : ids) {
			Channel c = channel(id);
			int[] n = counts(call.store, id);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("channel_id", c.channel_id);
			m.put("channel_icon", c.channel_icon);
			m.put("channel_title", c.channel_title);
			m.put("channel_summary", c.channel_summary);
			m.put("post_counts", String.valueOf(n[0]));
			m.put("reply_counts", String.valueOf(n[1]));
			list.add(m);
		}
		return list;
	}

	/** type 1 follows, 2 unfollows. */
	static Object follow(Call call) throws Call.Failure {
		String id = channel(call.need("channel_id")).channel_id;
		Set<String> mine = call.store.follows(call.me().id);
		Integer type = call.integer("type");
		if (type != null && type == 1) {
			if (!mine.add(id)) {
				throw Call.refuse("已经关注过该兴趣吧");
			}
		} else if (type != null && type == 2) {
			if (!mine.remove(id)) {
				throw Call.refuse("还没有关注该兴趣吧");
			}
		} else {
			throw Call.error("参数type不正确");
		}
		return null;
	}

	/** The author's fields of a topic or reply. */
	static Map<String, Object> author(Store store, String userId) {
		Store.UserRecord u = store.user(userId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("user_id", u.id);
		m.put("nick_name", u.nickName);
		m.put("user_img", u.avatar);
		m.put("gender", u.gender);
		m.put("is_vip", u.isVip);
		m.put("video_auth", u.videoAuth);
		return m;
	}

	/** A topic as the app's Post. */
	static Map<String, Object> post(Store store, Store.TopicRecord t) {
		Map<String, Object> m = author(store, t.userId);
		m.put("post_id", t.id);
		m.put("post_title", t.title);
		m.put("post_content", t.content);
		m.put("post_pic", t.imgB == null ? 0 : 1);
		m.put("post_img_b", t.imgB);
		m.put("post_img_s", t.imgS);
		m.put("rose_number", t.roseNumber);
		m.put("sender_counts", t.senderCounts);
		m.put("post_time", t.time);
		m.put("reply_counts", String.valueOf(store.replies(t.id).size()));
		return m;
	}

	private static Store.TopicRecord topic(Call call) throws Call.Failure {
		Store.TopicRecord t = call.store.topic(call.need("post_id"));
		if (t == null) {
			throw Call.refuse("帖子不存在或已删除");
		}
		return t;
	}

	/** A channel's topics, newest first, with the channel's header. */
	static Object topics(Call call) throws Call.Failure {
		Channel c = channel(call.need("channel_id"));
		List<Object> list = new ArrayList<Object>();
		for (int i = call.store.topics.size() - 1; i >= 0; i--) {
			Store.TopicRecord t = call.store.topics.get(i);
			if (t.channelId.equals(c.channel_id)) {
				list.add(post(call.store, t));
			}
		}
		int[] n = counts(call.store, c.channel_id);
		Map<String, Object> data = call.page(list);
		data.put("channel_icon", c.channel_icon);
		data.put("channel_title", c.channel_title);
		data.put("channel_summary", c.channel_summary);
		data.put("post_counts", String.valueOf(n[0]));
		data.put("reply_counts", String.valueOf(n[1]));
		return data;
	}

	static Object newTopic(Call call) throws Call.Failure {
		Store.UserRecord me = call.me();
		String channelId = channel(call.need("channel_id")).channel_id;
		String title = call.str("post_title");
		String content = call.str("post_content");
		String img = call.str("post_img_b");
		if (title == null || title.trim().isEmpty()) {
			throw Call.refuse("标题不能为空");
		}
		if ((content == null || content.trim().isEmpty()) && (img == null || img.isEmpty())) {
			throw Call.refuse("内容不能为空");
		}
		Store.TopicRecord t = call.store.newTopic();
		t.channelId = channelId;
		t.userId = me.id;
		t.title = title;
		t.content = content;
		t.imgB = img == null || img.isEmpty() ? null : img;
		t.imgS = t.imgB == null ? null : call.str("post_img_s");
		t.time = now();
		me.postCounts++;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("post_id", t.id);
		return m;
	}

	/** A reply as the app's PostReplyItem. */
	private static Map<String, Object> reply(Store store, Store.ReplyRecord r) {
		Map<String, Object> m = author(store, r.userId);
		m.put("reply_id", r.id);
		m.put("reply_content", r.content);
		m.put("reply_img", r.img);
		m.put("reply_type", r.type);
		m.put("reply_floor", r.floor);
		m.put("reply_time", r.time);
		return m;
	}

	/** A topic's replies above the given floor, by floor. */
	private static List<Object> replies(Call call, Integer aboveFloor) throws Call.Failure {
		List<Object> list = new ArrayList<Object>();
		for (Store.ReplyRecord r : call.store.replies(topic(call).id)) {
			if (aboveFloor == null || r.floor > aboveFloor) {
				list.add(reply(call.store, r));
			}
		}
		return list;
	}

	/** Takes the next floor; post_user_id (the topic's or the quoted floor's author) is told unless he wrote it. */
	static Object reply(Call call, XmppServer xmpp) throws Call.Failure {
		Store.UserRecord me = call.me();
		Store.TopicRecord t = topic(call);
		String content = call.str("reply_content");
		String img = call.str("reply_img_url");
		if ((content == null || content.trim().isEmpty()) && (img == null || img.isEmpty())) {
			throw Call.refuse("回复内容不能为空");
		}
		Store.ReplyRecord r = call.store.newReply(t);
		r.userId = me.id;
		r.content = content;
		r.img = img == null || img.isEmpty() ? null : img;
		r.type = "2".equals(call.str("reply_type")) ? "2" : "1";
		r.time = now();
		me.replyCounts++;
		String to = call.str("post_user_id") != null ? call.str("post_user_id") : t.userId;
		if (!to.equals(me.id) && call.store.user(to) != null) {
			xmpp.sendServerMessage(to, "<query xmlns=\"redrose:post_to\"><post_id>" + t.id + "</post_id><title>"
					+ t.title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</title><reply_time>"
					+ r.time + "</reply_time></query>");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("reply_floor", r.floor);
		m.put("reply_id", r.id);
		return m;
	}

	/** A user's topics (query_type 1) or the topics he replied to (2), newest first. */
	static Object postsOf(Call call) throws Call.Failure {
		String userId = call.str("user_id") != null ? call.str("user_id") : call.me().id;
		Integer type = call.integer("query_type");
		List<Store.TopicRecord> found = new ArrayList<Store.TopicRecord>();
		if (type != null && type == 2) {
			for (int i = call.store.replies.size() - 1; i >= 0; i--) {
				Store.ReplyRecord r = call.store.replies.get(i);
				Store.TopicRecord t = call.store.topic(r.postId);
				if (r.userId.equals(userId) && !found.contains(t)) {
					found.add(t);
				}
			}
		} else {
			for (int i = call.store.topics.size() - 1; i >= 0; i--) {
				if (call.store.topics.get(i).userId.equals(userId)) {
					found.add(call.store.topics.get(i));
				}
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.TopicRecord t : found) {
			list.add(post(call.store, t));
		}
		return call.page(list);
	}

	static Object tipOff(Call call) throws Call.Failure {
		Store.TipOffRecord report = new Store.TipOffRecord();
		report.userId = call.me().id;
		report.postId = topic(call).id;
		report.remark = call.need("remark");
		call.store.tipOffs.add(report);
		return null;
	}

	/** type 1: the reply named by post_id; otherwise the topic with its replies. Only one's own. */
	static Object delete(Call call) throws Call.Failure {
		Store.UserRecord me = call.me();
		String id = call.need("post_id");
		Integer type = call.integer("type");
		if (type != null && type == 1) {
			for (Store.ReplyRecord r : call.store.replies) {
				if (r.id.equals(id)) {
					if (!r.userId.equals(me.id)) {
						throw Call.refuse("只能删除自己的回复");
					}
					call.store.replies.remove(r);
					me.replyCounts--;
					return null;
				}
			}
			throw Call.refuse("回复不存在或已删除");
		}
		Store.TopicRecord t = topic(call);
		if (!t.userId.equals(me.id)) {
			throw Call.refuse("只能删除自己的帖子");
		}
		call.store.topics.remove(t);
		call.store.replies.removeAll(call.store.replies(t.id));
		me.postCounts--;
		return null;
	}
}
