// Part of the backend stand-in for tests and local runs (not the real server): accounts and profiles.
package rosestub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** jzy042, jzy004, jzy001, jzy002, jzy054, jzy017, jzy005. */
public class AccountHandlers {

	static final int CODE_REGISTER = 1;
	static final int CODE_FIND_PASSWORD = 2;

	static void register(Map<String, Handler> handlers) {
		handlers.put("jzy042", AccountHandlers::visitorRegister);
		handlers.put("jzy004", AccountHandlers::verificationCode);
		handlers.put("jzy001", AccountHandlers::userRegister);
		handlers.put("jzy002", AccountHandlers::userLogin);
		handlers.put("jzy054", call -> userInfo(call.me()));
		handlers.put("jzy017", AccountHandlers::findPassword);
		handlers.put("jzy005", AccountHandlers::complateProfile);
	}

	/** The UserInfo the app stores on login and refresh. */
	static Map<String, Object> userInfo(Store.UserRecord u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("user_id", u.id);
		m.put("user_img", u.avatar);
		m.put("nick_name", u.nickName);
		m.put("login_type", u.loginType);
		m.put("phone_number", u.phone);
		m.put("user_cover", u.cover);
		m.put("balance", u.balance);
		m.put("blocked_money", u.blockedMoney);
		m.put("gender", u.gender);
		m.put("rsa_private", u.rsaPrivate);
		m.put("is_update", u.isUpdate);
		m.put("occupation", u.occupation);
		m.put("rose_number", u.roseNumber);
		m.put("age", u.age);
		m.put("sign", u.sign);
		m.put("area", u.area);
		m.put("is_vip", u.isVip);
		m.put("video_auth", u.videoAuth);
		m.put("end_time", u.endTime);
		m.put("video_url", u.videoUrl);
		m.put("status", u.status);
		m.put("post_counts", String.valueOf(u.postCounts));
		m.put("reply_counts", String.valueOf(u.replyCounts));
		return m;
	}

	private static Map<String, Object> idAndNick(Store.UserRecord u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("user_id", u.id);
		m.put("nick_name", u.nickName);
		return m;
	}

	static Object visitorRegister(Call call) {
		Store.UserRecord u = call.store.newUser(5);
		call.replyUserId = u.id;
		call.replyPwd = u.xmppPassword;
		return idAndNick(u);
	}

	static Object verificationCode(Call call) throws Call.Failure {
		String phone = call.need("phone_number");
		Integer type = call.integer("type");
		if (type == null) {
			throw Call.error("缺少参数type");
		}
		Store.UserRecord u = call.store.userByPhone(phone);
		if (type == CODE_REGISTER && u != null) {
			throw Call.refuse("该手机号已注册");
		}
		if (type == CODE_FIND_PASSWORD && u == null) {
			throw Call.refuse("该手机号未注册");
		}
		call.store.newCode(phone, type);
		return null;
	}

	static Object userRegister(Call call) throws Call.Failure {
		String phone = call.need("reg_num");
		String code = call.need("valid_code");
		String password = call.need("password");
		if (call.store.userByPhone(phone) != null) {
			throw Call.refuse("该手机号已注册");
		}
		if (!call.store.codeMatches(phone, CODE_REGISTER, code)) {
			throw Call.refuse("验证码错误或已失效");
		}
		call.store.consumeCode(phone, CODE_REGISTER);
		// A visitor who registers keeps his id.
		Store.UserRecord u = call.store.user(call.userId());
		if (u != null && u.isVisitor()) {
			u.loginType = 0;
			u.nickName = "用户" + u.id;
		} else {
			u = call.store.newUser(0);
		}
		u.phone = phone;
		u.password = password;
		return idAndNick(u);
	}

	static Object userLogin(Call call) throws Call.Failure {
		String phone = call.need("login_num");
		String password = call.need("password");
		Store.UserRecord u = call.store.userByPhone(phone);
		if (u == null || !password.equals(u.password)) {
			throw Call.refuse("手机号或密码错误");
		}
		return userInfo(u);
	}

	static Object findPassword(Call call) throws Call.Failure {
		String phone = call.need("phone_number");
		String code = call.need("valid_code");
		String password = call.need("new_pass");
		Store.UserRecord u = call.store.userByPhone(phone);
		if (u == null) {
			throw Call.refuse("该手机号未注册");
		}
		if (!call.store.codeMatches(phone, CODE_FIND_PASSWORD, code)) {
			throw Call.refuse("验证码错误或已失效");
		}
		call.store.consumeCode(phone, CODE_FIND_PASSWORD);
		u.password = password;
		return null;
	}

	static Object complateProfile(Call call) throws Call.Failure {
		Store.UserRecord u = call.me();
		Integer gender = call.integer("gender");
		if (gender != null) {
			if (gender != 0 && gender != 1) {
				throw Call.error("参数gender不正确");
			}
			u.gender = gender;
			u.isUpdate = 1;
		}
		if (call.str("age") != null) {
			u.age = call.str("age");
		}
		if (call.str("area") != null) {
			u.area = call.str("area");
		}
		if (call.str("nick_name") != null) {
			u.nickName = call.str("nick_name");
		}
		if (call.str("sign") != null) {
			u.sign = call.str("sign");
		}
		if (call.str("occupation") != null) {
			u.occupation = call.str("occupation");
		}
		return null;
	}
}
