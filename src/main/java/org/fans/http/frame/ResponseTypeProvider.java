/*
 * Process-wide registry mapping an API method name to the response type to deserialize into.
 */
package org.fans.http.frame;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 按方法名登记回复报文的类型, 未登记的方法使用默认类型
 */
public class ResponseTypeProvider {
	private static final ResponseTypeProvider INSTANCE = new ResponseTypeProvider();
	private final HashMap<String, Type> types = new HashMap<String, Type>();
	/**
	 * Null until setDefaultType is called, so lookups of unregistered methods return null before
	 * then.
	 */
	private Type defaultType;

	public static ResponseTypeProvider getInstance() {
		return INSTANCE;
	}

	public void setDefaultType(Type type) {
		defaultType = type;
	}

	public void registerResponseType(String method, Type type) {
		// Registering the same method twice replaces the earlier type.
		types.put(method, type);
	}

	public Type getApiResponseType(String method) {
		Type type = types.get(method);
		// For example, with "login" registered and a default set, "login" gets its own type and
		// "logout" gets the default.
		return type == null ? defaultType : type;
	}
}
