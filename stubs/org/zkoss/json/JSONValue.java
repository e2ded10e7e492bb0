// Stand-in for the host web framework (not the real one): writes JSON, through Gson.
package org.zkoss.json;

import com.google.gson.Gson;

public class JSONValue {
	private static final Gson GSON = new Gson();

	public static String toJSONString(Object value) {
		return GSON.toJson(value);
	}
}
