/*
 * Lazily builds one shared BitmapUtils image loader. Its disk cache is the "pics" folder under the
 * app's cache directory.
 */
package net.mirerex.cheyouyou.utils;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelper {
    private static BitmapUtils bitmapUtils;

    /**
     * Created on the first call and returned unchanged after that, so every caller shares one
     * loader and one cache.
     */
    public static BitmapUtils getBitmapUtils() {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(UIUtils.getContext(), getCachePath(), 0.3f);
        }
        return bitmapUtils;
    }

    private static String getCachePath() {
        return UIUtils.getContext().getCacheDir() + "/pics";
    }
}
