// Part of the backend stand-in for tests and local runs (not the real server): the profile screen's VIP line.
package rosestub.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** jzy050. Only a paid purchase sets a user's VIP term; here it is only read. */
public class ProfileHandlers {

	static void register(Map<String, Handler> handlers) {
		handlers.put("jzy050", ProfileHandlers::vipExpiredTime);
	}

	/** The stored VIP term: status 1 while the user is VIP and end_time ("yyyy-MM-dd HH:mm:ss") has not passed. */
	static Object vipExpiredTime(Call call) throws Call.Failure {
		Store.UserRecord u = call.me();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("end_time", u.endTime);
		m.put("status", vipStatus(u));
		return m;
	}

	static int vipStatus(Store.UserRecord u) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return u.isVip == 1 && u.endTime != null && u.endTime.compareTo(now) > 0 ? 1 : 0;
	}
}
