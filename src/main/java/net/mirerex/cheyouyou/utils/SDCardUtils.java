/*
 * Checks external storage, counted as enabled only in the mounted state, which excludes read-only
 * mounts; size is free blocks times block size, and the Long getters need API 18.
 */
package net.mirerex.cheyouyou.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtils {

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡的剩余可用空间（字节）
	 */
	public static long getSDCardAllSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
