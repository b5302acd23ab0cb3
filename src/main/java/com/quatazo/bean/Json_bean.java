/*
 * Parses JSON text once and reads it leniently: a missing key gives null for strings, 0 for ints
 * and an empty list for arrays. The constructor throws on malformed text.
 */
package com.quatazo.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_bean {
	private JSONObject json;

	public Json_bean(String txt) throws Exception {
		json = new JSONObject(txt);
	}

	public String getString(String key) {
		return json.optString(key, null);
	}

	public int getInt(String key) {
		return json.optInt(key);
	}

	public ArrayList<JSONObject> Get_Arr(String key) {
		ArrayList<JSONObject> arr = new ArrayList<JSONObject>();
		JSONArray ja = json.optJSONArray(key);
		for (int i = 0; ja != null && i < ja.length(); i++) {
			// Elements that are not objects are added as null by optJSONObject.
			arr.add(ja.optJSONObject(i));
		}
		return arr;
	}
}
