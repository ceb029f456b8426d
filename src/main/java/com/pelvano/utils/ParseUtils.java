/*
 * Reads typed fields from a JSONObject with defaults for absent or JSON-null keys: zero for
 * numbers, false for booleans, an empty string for strings, and null for arrays and objects. Each
 * getter checks has and isNull first, so JSONException is raised only when a present value cannot
 * be coerced to the requested type.
 */
package com.pelvano.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParseUtils {

	public static Long getJsonLong(JSONObject json, String name)
			throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getLong(name);
		} else {
			return 0L;
		}
	}

	public static int getJsonInt(JSONObject json, String name)
			throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getInt(name);
		} else {
			return 0;
		}
	}

	public static double getJsonDouble(JSONObject json, String name)
			throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getDouble(name);
		} else {
			return 0.00;
		}
	}

	public static Boolean getJsonBoolean(JSONObject json, String name)
			throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getBoolean(name);
		} else {
			return false;
		}
	}

	public static String getJsonString(JSONObject json, String name)
			throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getString(name);
		} else {
			return "";
		}
	}

	public static JSONArray getJsonArray(JSONObject json, String name)
			throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getJSONArray(name);
		} else {
			// Callers must null-check array and object results, unlike the scalar getters.
			return null;
		}
	}

	public static JSONObject getJsonObject(JSONObject json, String name)
			throws JSONException {
		if (json.has(name) && !json.isNull(name)) {
			return json.getJSONObject(name);
		} else {
			return null;
		}
	}
}
