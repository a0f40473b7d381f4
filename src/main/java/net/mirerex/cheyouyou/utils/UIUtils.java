/*
 * Static shortcuts to the application object, so code outside activities can reach a context,
 * resources and strings; the car brand list is whatever YouYouApplication currently holds.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;

import net.mirerex.cheyouyou.activity.YouYouApplication;
import net.mirerex.cheyouyou.domain.CarBrandModel;

public class UIUtils {

	public static Context getContext() {
		return YouYouApplication.getApplication();
	}

	public static Resources getResource() {
		return getContext().getResources();
	}

	public static String getString(int resId) {
		return getResource().getString(resId);
	}

	public static List<CarBrandModel> getCarBrandList() {
		return YouYouApplication.getCarBrandList();
	}
}
