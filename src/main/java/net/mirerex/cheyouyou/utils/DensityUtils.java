/*
 * Converts dp to pixels with the display density, truncating: 20dp at density 1.5 gives 30, and
 * 10.5dp gives 15.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

	public static int dp2px(Context context, float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
				context.getResources().getDisplayMetrics());
	}
}
