/*
 * Typed get and put over SharedPreferences: the short overloads use the shared file, the others
 * take a file name, put picks the setter from the value's runtime type, and get picks the getter
 * from the default's type.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写；带手机号的重载把数据存在该用户自己的文件里
 */
public class SPUtils {

	private static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object object) {
		put(FILE_NAME, context, key, object);
	}

	public static Object get(Context context, String key, Object defaultObject) {
		return get(FILE_NAME, context, key, defaultObject);
	}

	public static void remove(Context context, String key) {
		remove(FILE_NAME, context, key);
	}

	public static void put(String fileName, Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Anything else is stored as text via String.valueOf, so a null value becomes the text
			// "null" and a Double is saved as a String.
			editor.putString(key, String.valueOf(object));
		}
		// commit writes synchronously; its success flag is ignored.
		editor.commit();
	}

	public static Object get(String fileName, Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The default must have the stored type: asking with an Integer default for a value saved
		// as a String throws ClassCastException.
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default falls through to getString.
		return sp.getString(key, (String) defaultObject);
	}

	public static void remove(String fileName, Context context, String key) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
