/*
 * Shows a short toast from any thread: at once on the main thread, otherwise posted to a handler
 * on the main looper, since a Toast needs a Looper thread.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 可在任何线程调用
	 */
	public static void showSafeTost(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
