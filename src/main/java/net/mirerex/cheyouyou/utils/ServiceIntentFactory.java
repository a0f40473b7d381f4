/*
 * Maps a 1-based service item id to an Intent for one of nine activities. Each Intent is created
 * on first request and cached in a static SparseArray keyed by id minus one, so repeated calls
 * return the same Intent object.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Intent;
import android.util.SparseArray;

import net.mirerex.cheyouyou.activity.CarCheckRemindActivity;
import net.mirerex.cheyouyou.activity.CarNumberQueryActivity;
import net.mirerex.cheyouyou.activity.DrivingLicenseExpireActivity;
import net.mirerex.cheyouyou.activity.InsuranceExpireRemindActivity;
import net.mirerex.cheyouyou.activity.MaintainAppointmentActivity;
import net.mirerex.cheyouyou.activity.MaintainRemindActivity;
import net.mirerex.cheyouyou.activity.NavigationSearchActivity;
import net.mirerex.cheyouyou.activity.NearbyGasStationActivity;
import net.mirerex.cheyouyou.activity.PeccancyQueryActivity;

/**
 * 根据点击的item的index，返回相应的intent
 */
public class ServiceIntentFactory {
	
	/**
	 * Created lazily on the first call and kept for the life of the process.
	 */
	private static SparseArray<Intent> mServiceIntens;
	/**
	 * Holds only the latest lookup; the value returned always comes from the cache.
	 */
	private static Intent intent;

	/**
	 * 获取Intent
	 * @param serviceId item的id
	 * @return 对应的Intent，已缓存
	 */
	public static Intent getServiceIntent(int serviceId) {
		if (mServiceIntens == null) {
			mServiceIntens = new SparseArray<Intent>();
		}
		// Ids 1 to 9 map to positions 0 to 8; for example, id 4 gives position 3 and
		// PeccancyQueryActivity. Any other id matches no case, so null is cached and returned.
		int position = serviceId - 1;
		intent = mServiceIntens.get(position);
		if (intent == null) {
			switch (position) {
			case 0:
				intent = new Intent(UIUtils.getContext(), MaintainAppointmentActivity.class);
				break;
			case 1:
				intent = new Intent(UIUtils.getContext(), NavigationSearchActivity.class);
				break;
			case 2:
				intent = new Intent(UIUtils.getContext(), NearbyGasStationActivity.class);
				break;
			case 3:
				intent = new Intent(UIUtils.getContext(), PeccancyQueryActivity.class);
				break;
			case 4:
				intent = new Intent(UIUtils.getContext(), CarNumberQueryActivity.class);
				break;
			case 5:
				intent = new Intent(UIUtils.getContext(), MaintainRemindActivity.class);
				break;
			case 6:
				intent = new Intent(UIUtils.getContext(), CarCheckRemindActivity.class);
				break;
			case 7:
				intent = new Intent(UIUtils.getContext(), DrivingLicenseExpireActivity.class);
				break;
			case 8:
				intent = new Intent(UIUtils.getContext(), InsuranceExpireRemindActivity.class);
				break;
			}
			// Callers share this cached instance, so extras or flags set on it carry over to later
			// calls with the same id.
			mServiceIntens.put(position, intent);
		}
		return mServiceIntens.get(position);
	}
}
