// Part of the backend stand-in for tests and local runs (not the real server): the in-memory store.
package rosestub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Everything the stand-in knows, kept in memory. Handlers run while holding this object's lock;
 * other threads (tests, the XMPP side) use the synchronized methods.
 */
public class Store {

	/** One account; field names follow the app's UserInfo. */
	public static class UserRecord {
		public String id;
		public String phone;
		/** md5 hex as the app sends it; null for visitors. */
		public String password;
		/** A visitor's own XMPP password, made with the account and sent with jzy042. */
		public String xmppPassword;
		public String nickName;
		public String avatar;
		public String cover;
		public String sign;
		public String area;
		public String occupation;
		public String age;
		public String rsaPrivate;
		public String endTime;
		public String videoUrl;
		public int loginType;
		public int gender = -1;
		public int isUpdate;
		public int roseNumber;
		public int isVip;
		public int videoAuth;
		public int status;
		public int postCounts;
		public int replyCounts;
		public float balance;
		public float blockedMoney;

		public boolean isVisitor() {
			return loginType == 5;
		}

		/** What the user logs in to XMPP with: his password as the app hashes it, else his visitor password. */
		public String xmppLogin() {
			return password != null ? password : xmppPassword;
		}
	}

	public static final String OFFICIAL_ID = "100000";

	private final Map<String, UserRecord> users = new LinkedHashMap<String, UserRecord>();
	/** phone + "/" + type -> the last code sent. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextId = 100001;

	public Store() {
		UserRecord official = new UserRecord();
		official.id = OFFICIAL_ID;
		official.nickName = "官方小秘书";
		official.isUpdate = 1;
		users.put(official.id, official);
	}

	public synchronized UserRecord user(String id) {
		return id == null ? null : users.get(id);
	}

	public synchronized UserRecord userByPhone(String phone) {
		if (phone == null) {
			return null;
		}
		for (UserRecord u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	/** A new account with the defaults of every new user; loginType 5 = visitor, 0 = phone. */
	public synchronized UserRecord newUser(int loginType) {
		UserRecord u = new UserRecord();
		u.id = String.valueOf(nextId++);
		u.loginType = loginType;
		u.xmppPassword = Long.toHexString(random.nextLong());
		u.nickName = (loginType == 5 ? "游客" : "用户") + u.id;
		users.put(u.id, u);
		return u;
	}

	/** Makes a fresh 4-digit code for (phone, type), replacing an older one, and logs it. */
	public synchronized String newCode(String phone, int type) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone + "/" + type, code);
		System.out.println("[验证码] phone=" + phone + " type=" + type + " code=" + code);
		return code;
	}

	public synchronized String lastCode(String phone, int type) {
		return codes.get(phone + "/" + type);
	}

	public synchronized boolean codeMatches(String phone, int type, String code) {
		return code != null && code.equals(codes.get(phone + "/" + type));
	}

	public synchronized void consumeCode(String phone, int type) {
		codes.remove(phone + "/" + type);
	}

	public synchronized void credit(String userId, float amount) {
		UserRecord u = users.get(userId);
		if (u == null) {
			throw new IllegalArgumentException("no user " + userId);
		}
		trade(u, amount, "充值");
	}

	// ---- market ----

	/** One goods item; field names follow the app's GoodsItem. */
	public static class GoodsRecord {
		public String itemsId;
		/** The seller. */
		public String userId;
		public String remark;
		public float itemsPrice;
		/** Picture URLs joined by "@X@"; the small ones are the big ones with _b turned into _s. */
		public String pBUrl;
		public String pSUrl;
		public String voiceUrl;
		public int voiceLength;
		/** 0 审核中, 1 审核失败, 2 已下架, 3 已售完, 4 已上架. */
		public int itemsType = OrderHandlers.ON_SALE;
		public int lookCount;
		/** yyyy-MM-dd HH:mm:ss */
		public String addTime;
	}

	private final Map<String, GoodsRecord> goods = new LinkedHashMap<String, GoodsRecord>();
	private int nextGoodsId = 1;

	/** Gives the goods item its id and time and puts it on the market. */
	public synchronized GoodsRecord addGoods(GoodsRecord g) {
		g.itemsId = String.valueOf(nextGoodsId++);
		g.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		goods.put(g.itemsId, g);
		return g;
	}

	public synchronized GoodsRecord goods(String id) {
		return id == null ? null : goods.get(id);
	}

	/** Every goods item, newest first. */
	public synchronized List<GoodsRecord> goodsList() {
		List<GoodsRecord> all = new ArrayList<GoodsRecord>(goods.values());
		Collections.reverse(all);
		return all;
	}

	public synchronized void deleteGoods(String id) {
		goods.remove(id);
	}

	// ---- orders ----

	/** One delivery address; field names follow the app's AddressItem. */
	public static class AddressRecord {
		public String id;
		public String userId;
		public String linkman;
		public String phoneNumber;
		public String area;
		public String address;
	}

	private final List<AddressRecord> addresses = new ArrayList<AddressRecord>();
	private int nextAddressId = 1;

	/** The user's addresses, the newest first. */
	public synchronized List<AddressRecord> addresses(String userId) {
		List<AddressRecord> mine = new ArrayList<AddressRecord>();
		for (AddressRecord a : addresses) {
			if (a.userId.equals(userId)) {
				mine.add(0, a);
			}
		}
		return mine;
	}

	public synchronized AddressRecord addAddress(AddressRecord a) {
		a.id = String.valueOf(nextAddressId++);
		addresses.add(a);
		return a;
	}

	public synchronized void deleteAddress(AddressRecord a) {
		addresses.remove(a);
	}

	/** One order; status 0 待付款, 1 已付款 (待发货), 2 已发货, 3 已收货. */
	public static class OrderRecord {
		public String orderId;
		public String itemsId;
		public String buyerId;
		public String sellerId;
		public float price;
		public int status;
		public int isReview;
		/** The delivery address as it was when the order was made. */
		public String linkman;
		public String phoneNumber;
		public String area;
		public String address;
		public String addTime;
	}

	/** One evaluation of a received order, of the seller by the buyer. */
	public static class EvaluationRecord {
		public String orderId;
		public String itemsId;
		public String reviewerId;
		public String nickName;
		/** The seller it is about. */
		public String userId;
		/** 0 好评, 1 差评. */
		public int reviewType;
		public int isAnonymous;
		public String content;
		public String addTime;
	}

	private final List<OrderRecord> orders = new ArrayList<OrderRecord>();
	private final List<EvaluationRecord> evaluations = new ArrayList<EvaluationRecord>();
	private int nextOrderId = 1;

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public synchronized OrderRecord addOrder(OrderRecord o) {
		o.orderId = String.valueOf(nextOrderId++);
		o.addTime = now();
		orders.add(0, o);
		return o;
	}

	public synchronized OrderRecord order(String id) {
		for (OrderRecord o : orders) {
			if (o.orderId.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Every order, the newest first. */
	public synchronized List<OrderRecord> orders() {
		return new ArrayList<OrderRecord>(orders);
	}

	public synchronized void addEvaluation(EvaluationRecord e) {
		e.addTime = now();
		evaluations.add(0, e);
	}

	/** Every evaluation, the newest first. */
	public synchronized List<EvaluationRecord> evaluations() {
		return new ArrayList<EvaluationRecord>(evaluations);
	}

	// ---- wallet ----

	/** One money movement of a user; t_type 0 out, 1 in. */
	public static class TradingRecord {
		public String userId;
		public int tType;
		public float money;
		public String remark;
		public String addTime;
	}

	private final List<TradingRecord> tradingRecords = new ArrayList<TradingRecord>();

	/** Records a movement of money without touching the balance (a withdrawal only blocks it). */
	public synchronized void record(UserRecord u, int tType, float money, String remark) {
		TradingRecord r = new TradingRecord();
		r.userId = u.id;
		r.tType = tType;
		r.money = money;
		r.remark = remark;
		r.addTime = now();
		tradingRecords.add(0, r);
	}

	/** Adds delta (less than 0 takes it) to the balance and records it. */
	public synchronized void trade(UserRecord u, float delta, String remark) {
		u.balance += delta;
		record(u, delta < 0 ? 0 : 1, Math.abs(delta), remark);
	}

	/** The user's trading records, the newest first. */
	public synchronized List<TradingRecord> tradingRecords(String userId) {
		List<TradingRecord> mine = new ArrayList<TradingRecord>();
		for (TradingRecord r : tradingRecords) {
			if (r.userId.equals(userId)) {
				mine.add(r);
			}
		}
		return mine;
	}

	// ---- flowers ----

	/** One gift of roses; read by the forum, the home pages, My flowers and the glamour ranking. */
	public static class FlowerGift {
		public String giverId;
		public String receiverId;
		public int count;
		/** The topic the roses were given for, null when none. */
		public String postId;
		public long time;
	}

	private final List<FlowerGift> flowerGifts = new ArrayList<FlowerGift>();

	/** Moves count roses from the giver to the receiver and records the gift. */
	public synchronized FlowerGift giveFlowers(UserRecord giver, UserRecord receiver, int count, String postId) {
		giver.roseNumber -= count;
		receiver.roseNumber += count;
		FlowerGift gift = new FlowerGift();
		gift.giverId = giver.id;
		gift.receiverId = receiver.id;
		gift.count = count;
		gift.postId = postId;
		gift.time = System.currentTimeMillis();
		flowerGifts.add(gift);
		return gift;
	}

	/** Every gift, oldest first. */
	public synchronized List<FlowerGift> flowerGifts() {
		return new ArrayList<FlowerGift>(flowerGifts);
	}

	public synchronized boolean gaveFlowers(String giverId, String receiverId) {
		for (FlowerGift gift : flowerGifts) {
			if (gift.giverId.equals(giverId) && gift.receiverId.equals(receiverId)) {
				return true;
			}
		}
		return false;
	}

	// ---- chat ----

	/** One report of a user (jzy039): who reported whom, and why. */
	public static class Report {
		public String reporterId;
		public String userId;
		public String reason;
	}

	private final List<Report> reports = new ArrayList<Report>();

	public synchronized void report(String reporterId, String userId, String reason) {
		Report r = new Report();
		r.reporterId = reporterId;
		r.userId = userId;
		r.reason = reason;
		reports.add(r);
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}

	/** Whether the buyer has paid an order for goods of the seller (a rule of the chat gate). */
	public synchronized boolean boughtFrom(String buyerId, String sellerId) {
		for (OrderRecord o : orders) {
			if (o.status >= OrderHandlers.PAID && o.buyerId.equals(buyerId) && o.sellerId.equals(sellerId)) {
				return true;
			}
		}
		return false;
	}

	// ---- forum ----

	/** A topic of a channel (the app's Post). */
	public static class TopicRecord {
		public String id;
		public String channelId;
		public String userId;
		public String title;
		public String content;
		/** "@X@"-joined picture urls, big and small; null without pictures. */
		public String imgB;
		public String imgS;
		/** yyyy-MM-dd HH:mm:ss */
		public String time;
		public int roseNumber;
		public int senderCounts;
		/** The last floor given out; floors of deleted replies are not given again. */
		public int lastFloor;
	}

	/** A reply on a topic's floor (the app's PostReplyItem). */
	public static class ReplyRecord {
		public String id;
		public String postId;
		public String userId;
		public String content;
		public String img;
		/** "1" to the topic, "2" to a floor. */
		public String type;
		public String time;
		public int floor;
	}

	/** A report of a topic. */
	public static class TipOffRecord {
		public String postId;
		public String userId;
		public String remark;
	}

	/** Oldest first. */
	public final List<TopicRecord> topics = new ArrayList<TopicRecord>();
	/** Oldest first. */
	public final List<ReplyRecord> replies = new ArrayList<ReplyRecord>();
	public final List<TipOffRecord> tipOffs = new ArrayList<TipOffRecord>();
	/** user id -> the channel ids he follows, in the order followed. */
	public final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private int nextTopic = 1;
	private int nextReply = 1;

	public synchronized Set<String> follows(String userId) {
		Set<String> set = follows.get(userId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			follows.put(userId, set);
		}
		return set;
	}

	public synchronized TopicRecord topic(String id) {
		for (TopicRecord t : topics) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	public synchronized TopicRecord newTopic() {
		TopicRecord t = new TopicRecord();
		t.id = String.valueOf(nextTopic++);
		topics.add(t);
		return t;
	}

	public synchronized ReplyRecord newReply(TopicRecord t) {
		ReplyRecord r = new ReplyRecord();
		r.id = String.valueOf(nextReply++);
		r.postId = t.id;
		r.floor = ++t.lastFloor;
		replies.add(r);
		return r;
	}

	/** The replies of a topic by floor. */
	public synchronized List<ReplyRecord> replies(String postId) {
		List<ReplyRecord> list = new ArrayList<ReplyRecord>();
		for (ReplyRecord r : replies) {
			if (r.postId.equals(postId)) {
				list.add(r);
			}
		}
		return list;
	}

	// ---- tasks ----

	/** user id + "/" + object_id of every task whose install has been rewarded. */
	private final Set<String> rewardedTasks = new HashSet<String>();

	/** Marks the task rewarded for the user; false when it already was. */
	public synchronized boolean rewardTask(String userId, String objectId) {
		return rewardedTasks.add(userId + "/" + objectId);
	}

	// ---- home ----

	/** The goods the buyer has paid for and that are still there, the newest first (a buyer's home page). */
	public synchronized List<GoodsRecord> boughtGoods(String buyerId) {
		List<GoodsRecord> bought = new ArrayList<GoodsRecord>();
		for (OrderRecord o : orders) {
			if (o.status >= OrderHandlers.PAID && o.buyerId.equals(buyerId) && goods(o.itemsId) != null) {
				bought.add(goods(o.itemsId));
			}
		}
		return bought;
	}
}
