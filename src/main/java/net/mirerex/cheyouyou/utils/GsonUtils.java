/*
 * A new Gson per call; keys without a matching field are ignored.
 */
package net.mirerex.cheyouyou.utils;

import com.google.gson.Gson;

public class GsonUtils {

	public static <T> T fromJson(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
