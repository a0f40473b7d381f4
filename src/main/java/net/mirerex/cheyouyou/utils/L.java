/*
 * Both levels log under the single tag "cheyouyou", so one filter shows every app message.
 */
package net.mirerex.cheyouyou.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {

	private static final String TAG = "cheyouyou";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
