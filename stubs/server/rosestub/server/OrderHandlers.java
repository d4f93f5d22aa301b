// Part of the backend stand-in for tests and local runs (not the real server): addresses, orders, evaluations.
package rosestub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** jzy030-033. */
public class OrderHandlers {

	static void register(Map<String, Handler> handlers) {
		handlers.put("jzy030", OrderHandlers::myAddresses);
		handlers.put("jzy031", OrderHandlers::addAddress);
		handlers.put("jzy032", OrderHandlers::changeAddress);
		handlers.put("jzy033", OrderHandlers::deleteAddress);
	}

	// ---- addresses ----

	static Object myAddresses(Call call) throws Call.Failure {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Store.AddressRecord a : call.store.addresses(call.me().id)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", a.id);
			m.put("linkman", a.linkman);
			m.put("phone_number", a.phoneNumber);
			m.put("area", a.area);
			m.put("address", a.address);
			items.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("items", items);
		return data;
	}

	/** Fills the address from the body: all four fields, an 11-digit phone. */
	private static Store.AddressRecord fill(Call call, Store.AddressRecord a) throws Call.Failure {
		a.linkman = call.need("linkman");
		a.phoneNumber = call.need("phone_number");
		a.area = call.need("area");
		a.address = call.need("address");
		if (!a.phoneNumber.matches("\\d{11}")) {
			throw Call.refuse("请输入11位的手机号码");
		}
		return a;
	}

	static Object addAddress(Call call) throws Call.Failure {
		Store.AddressRecord a = fill(call, new Store.AddressRecord());
		a.userId = call.me().id;
		call.store.addAddress(a);
		return null;
	}

	/** The caller's address named by body.id. */
	static Store.AddressRecord myAddress(Call call, String id) throws Call.Failure {
		for (Store.AddressRecord a : call.store.addresses(call.me().id)) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		throw Call.refuse("收货地址不存在");
	}

	static Object changeAddress(Call call) throws Call.Failure {
		Store.AddressRecord a = myAddress(call, call.need("id"));
		Store.AddressRecord changed = fill(call, new Store.AddressRecord());
		a.linkman = changed.linkman;
		a.phoneNumber = changed.phoneNumber;
		a.area = changed.area;
		a.address = changed.address;
		return null;
	}

	static Object deleteAddress(Call call) throws Call.Failure {
		call.store.deleteAddress(myAddress(call, call.need("id")));
		return null;
	}
}
