// Part of the backend stand-in for tests and local runs (not the real server): the in-memory store.
package rosestub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
		public String xmppPassword = "88888888";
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
		u.balance += amount;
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
}
