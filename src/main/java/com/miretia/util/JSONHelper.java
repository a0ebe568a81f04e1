/*
 * Copies a JSONObject's top-level keys into a HashMap; nested objects and arrays stay as org.json
 * values rather than maps.
 */
package com.miretia.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JSONHelper {

	/**
	 * JSON对象转成Map
	 */
	public static Map<String, Object> jsonToMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}
}
