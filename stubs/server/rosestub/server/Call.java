// Part of the backend stand-in for tests and local runs (not the real server): one ex.do call.
package rosestub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The parsed envelope of one call, plus what the handler puts into the reply's head. */
public class Call {

	/** A refusal (code -2, shown to the user) or another failure (code -1). */
	public static class Failure extends Exception {
		public final int code;

		Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static Failure refuse(String msg) {
		return new Failure(-2, msg);
	}

	public static Failure error(String msg) {
		return new Failure(-1, msg);
	}

	public final Store store;
	public final JsonObject head;
	public final JsonObject body;
	/** Set into the reply head when not null. */
	public String replyUserId;
	public String replyPwd;

	Call(Store store, JsonObject head, JsonObject body) {
		this.store = store;
		this.head = head;
		this.body = body;
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	public String code() {
		return text(head, "jzycode");
	}

	public String userId() {
		return text(head, "user_id");
	}

	/** A body field as text, null when absent. */
	public String str(String name) {
		return text(body, name);
	}

	/** A body field that must be there. */
	public String need(String name) throws Failure {
		String v = str(name);
		if (v == null || v.isEmpty()) {
			throw error("缺少参数" + name);
		}
		return v;
	}

	/** A body number, null when absent. */
	public Integer integer(String name) throws Failure {
		String v = str(name);
		try {
			return v == null || v.isEmpty() ? null : Integer.valueOf(v);
		} catch (NumberFormatException e) {
			throw error("参数" + name + "不正确");
		}
	}

	/** The user named by head.user_id. */
	public Store.UserRecord me() throws Failure {
		Store.UserRecord u = store.user(userId());
		if (u == null) {
			throw error("用户不存在");
		}
		return u;
	}

	/** One page of a list as body.currentPage (1-based) and body.pageSize ask: {counts, items}. */
	public Map<String, Object> page(List<?> all) throws Failure {
		Integer current = integer("currentPage");
		Integer size = integer("pageSize");
		int p = current == null || current < 1 ? 1 : current;
		int n = size == null || size < 1 ? all.size() : size;
		int from = Math.min((p - 1) * n, all.size());
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("counts", all.size());
		data.put("items", all.subList(from, Math.min(from + n, all.size())));
		return data;
	}
}
